/*
 * Robolectric tests that drive HomeActivity against the test backend to check a child's day list
 * and history list. Each test seeds notes through seed, opens a list from the dashboard row
 * through open, then taps rows, dialogs and toolbar items. It checks both the rendered views and
 * what the server returns. seed fills me and childId on its first call and open replaces
 * controller and home, so a test seeds before it opens. The last three tests destroy the activity
 * while a request is pending and check that the screen's fragment ends up detached.
 */
package net.mivanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import backend.Backend;
import net.mivanor.AppTest;
import net.mivanor.R;
import net.mivanor.activities.editnote.EditNoteActivity;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.preview.MediaPreviewActivity;
import net.mivanor.model.api.event.Event;
import net.mivanor.network.ApiFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: a child's day ("view notes") and history, both opened from the dashboard. */
public class DayAndHistoryTest extends AppTest {

    /**
     * Set by open or directly in a test so that leaveBeforeTheAnswer can end this activity while a
     * request is still in flight.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Stays null until the first seed call; seed uses that null to sign in and create the child
     * only once per test.
     */
    private Backend.Login me;
    private String childId;

    @Test
    public void dayShowsItsNotesAndOpensPreviewAndEdit() throws Exception {
        // Today at 9:00 local time with one image; the returned id is kept so the editor's extras
        // can be checked against it.
        String lunch = seed(at(0, 9, 0), "Food", "Lunch", "ate well", 1);
        seed(at(-1, 13, 0), "Sleep", "Nap", "yesterday nap", 0);
        // Exactly one row is expected because the note seeded for yesterday must not appear in
        // today's list.
        RecyclerView day = open(R.id.buttonViewNotes, R.id.day_data, 1);

        View row = day.getChildAt(0);
        assertEquals("Lunch", text(row, R.id.subtype));
        // The time text matches because at builds 9:00 in the same default zone the row is
        // formatted in.
        assertEquals("9:00 AM", text(row, R.id.date));
        assertEquals("ate well", text(row, R.id.note));
        assertEquals("Ann C.", text(row, R.id.nameParent));
        // One image was seeded, so only the first image slot is shown and the second stays hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutImage1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layoutImage2).getVisibility());

        row.findViewById(R.id.image_1).performClick();
        assertEquals(MediaPreviewActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        idle();
        row.findViewById(R.id.buttonEdit).performClick();
        // In the action dialog, entry 0 opens the editor; the delete tests use entry 1.
        chooseAction(0);
        Intent edit = nextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        // The extras are checked with contains because each carries a whole note or child, which
        // must include the seeded id or name.
        assertTrue(edit.getStringExtra("extra.note").contains(lunch));
        assertTrue(edit.getStringExtra("extra.child").contains("Mia"));
    }

    @Test
    public void historyListsEachDayWithItsImagesAndOpensThatDay() throws Exception {
        seed(at(0, 9, 0), "Food", "Lunch", "ate well", 2);
        seed(at(-1, 13, 0), "Sleep", "Nap", "yesterday nap", 0);
        // Two rows are expected, one for each day that has notes, with today first.
        RecyclerView history = open(R.id.buttonHistory, R.id.history, 2);
        assertEquals("Mia's history", home.getSupportActionBar().getTitle().toString());

        RecyclerView todayImages = history.getChildAt(0).findViewById(R.id.images);
        assertEquals(dayText(0), text(history.getChildAt(0), R.id.day));
        // Today's note has two images, so its inner grid holds two items; yesterday's note has
        // none, so its grid is hidden.
        assertEquals(2, todayImages.getAdapter().getItemCount());
        assertEquals(dayText(-1), text(history.getChildAt(1), R.id.day));
        assertEquals(View.GONE, history.getChildAt(1).findViewById(R.id.images).getVisibility());

        history.getChildAt(1).findViewById(R.id.clickView).performClick();
        // Tapping yesterday's row opens that day's list, which holds only the nap.
        RecyclerView day = waitForList(R.id.day_data, 1);
        assertEquals("yesterday nap", text(day.getChildAt(0), R.id.note));

        // Back on the history it reloads and binds its rows again: the grid spacing is still added once.
        home.onBackPressed();
        waitForLoad();
        // todayImages is the grid captured before the day was opened, so a second spacing
        // decoration would raise this count to 2.
        assertEquals(1, todayImages.getItemDecorationCount());
        history.getChildAt(0).findViewById(R.id.clickView).performClick();
        waitForLoad();
        assertEquals("ate well", text(waitForList(R.id.day_data, 1).getChildAt(0), R.id.note));
    }

    @Test
    public void dayFromDashboardRequestsTheWholeDayAndNoMore() throws Exception {
        // These four instants straddle today's bounds: one second before midnight, exactly
        // midnight, one second before the next midnight, and the next midnight. Only the middle
        // two belong to today.
        seed(at(0, 0, 0) - 1000, "Sleep", "Night", "late yesterday", 0);
        seed(at(0, 0, 0), "Diaper", "Wet", "first second", 0);
        seed(at(1, 0, 0) - 1000, "Sleep", "Night", "last second", 0);
        seed(at(1, 0, 0), "Food", "Breakfast", "tomorrow", 0);
        RecyclerView day = open(R.id.buttonViewNotes, R.id.day_data, 2);
        idle();
        // The adapter count is checked as well as the laid-out rows, so the outside notes cannot
        // be hidden off screen.
        assertEquals(2, day.getAdapter().getItemCount());
        // Newest first: 23:59:59 comes before 00:00:00.
        assertEquals("last second", text(day.getChildAt(0), R.id.note));
        assertEquals("first second", text(day.getChildAt(1), R.id.note));
    }

    @Test
    public void replyAndDeleteTakeEffectOnServerAndScreen() throws Exception {
        seed(at(0, 9, 0), "Food", "Lunch", "ate well", 0);
        // The 9:00 note sorts above the 8:00 note, so row 0 is lunch and row 1 is the play note.
        seed(at(0, 8, 0), "Play", "Indoor", "blocks", 0);
        RecyclerView day = open(R.id.buttonViewNotes, R.id.day_data, 2);

        day.getChildAt(0).findViewById(R.id.buttonComment).performClick();
        idle();
        ((EditText) home.findViewById(R.id.editComment)).setText("well done");
        home.findViewById(R.id.buttonSend).performClick();
        // The row's comment count updates only after the reply request is answered, so this polls
        // instead of idling once.
        waitFor("reply shown", () -> "1 comment".equals(text(day.getChildAt(0), R.id.textComment)));
        View comment = ((RecyclerView) day.getChildAt(0).findViewById(R.id.comments)).getChildAt(0);
        assertEquals("well done", text(comment, R.id.reply));
        assertEquals("Ann Carer", text(comment, R.id.author));
        // After sending, the comment entry panel is hidden again.
        assertEquals(View.GONE, home.findViewById(R.id.layoutAddComment).getVisibility());
        Event onServer = serverEvents().get(0);
        assertEquals("well done", onServer.getReplies().get(0).getReply());

        // Delete asks first; cancel keeps the note, OK deletes it on the server and from the list.
        idle();
        day.getChildAt(1).findViewById(R.id.buttonEdit).performClick();
        chooseAction(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the confirmation must leave both notes on the server.
        assertEquals(2, backend.eventCount());
        day.getChildAt(1).findViewById(R.id.buttonEdit).performClick();
        chooseAction(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("note removed", () -> day.getAdapter().getItemCount() == 1);
        assertEquals(1, backend.eventCount());
        // The remaining server note is lunch, which proves the deleted row 1 was the 8:00 note.
        assertEquals("ate well", serverEvents().get(0).getComments());
        idle();
        assertEquals("ate well", text(day.getChildAt(0), R.id.note));
    }

    @Test
    public void shareHandsTheServersTextToSmsAndRetriesAfterMaintenance() throws Exception {
        String lunch = seed(at(0, 9, 0), "Food", "Lunch", "ate well", 0);
        seed(at(0, 7, 0), "Food", "Breakfast", "porridge", 0);
        open(R.id.buttonViewNotes, R.id.day_data, 2);
        // The expected SMS body is fetched straight from the share endpoint using the lunch note's
        // id.
        String serverText = ApiFactory.getApiService(app).shareDay(lunch).execute().body().getData().getMessage();

        // With maintenance on, the share request is answered with the maintenance screen instead
        // of a message.
        backend.setMaintenance(true);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_share_day, 0);
        waitFor("maintenance screen", () -> home.findViewById(R.id.buttonRetry) != null);
        backend.setMaintenance(false);
        // Retry must repeat the share request, which now succeeds and hands its text to an SMS
        // app.
        home.findViewById(R.id.buttonRetry).performClick();
        waitFor("sms app", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent sms = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // SENDTO with a bare smsto: and no number leaves the recipient to the user.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(serverText, sms.getStringExtra("sms_body"));
        idle();
        // A successful retry removes the maintenance screen.
        assertNull(home.findViewById(R.id.buttonRetry));
    }

    @Test
    public void historyClosedBeforeItsLoadFailsIsLeftAlone() throws Exception {
        seed(at(0, 9, 0), "Food", "Lunch", "ate well", 0);
        // The activity is built here rather than through open, because the history tap has to
        // happen inside leaveBeforeTheAnswer.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        View button = waitForList(R.id.dashboard, 1).getChildAt(0).findViewById(R.id.buttonHistory);
        backend.stop(); // the history's request fails
        // A one-element array lets the lambda hand back the fragment, since a lambda cannot assign
        // a local variable.
        Fragment[] history = new Fragment[1];
        leaveBeforeTheAnswer(controller, () -> {
            button.performClick();
            history[0] = top();
        });
        // A null context means the fragment was detached and not left attached to a destroyed
        // activity.
        assertNull(history[0].getContext());
    }

    @Test
    public void dayClosedWhileAReplyIsSentIsLeftAlone() throws Exception {
        seed(at(0, 9, 0), "Food", "Lunch", "ate well", 0);
        open(R.id.buttonViewNotes, R.id.day_data, 1).getChildAt(0).findViewById(R.id.buttonComment).performClick();
        idle();
        ((EditText) home.findViewById(R.id.editComment)).setText("well done");
        Fragment day = top();
        leaveBeforeTheAnswer(controller, () -> home.findViewById(R.id.buttonSend).performClick());
        assertNull(day.getContext());
        // The reply still reaches the server even though the screen that sent it is gone.
        assertEquals("well done", serverEvents().get(0).getReplies().get(0).getReply());
    }

    @Test
    public void dayClosedWhileItsShareIsMadeIsLeftAlone() throws Exception {
        seed(at(0, 9, 0), "Food", "Lunch", "ate well", 0);
        open(R.id.buttonViewNotes, R.id.day_data, 1);
        Fragment day = top();
        leaveBeforeTheAnswer(controller,
                () -> ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share_day, 0));
        assertNull(day.getContext());
        // No SMS intent may be started for a day screen that is already closed.
        assertNull(nextStartedActivity());
    }

    /** Logs in (once), adds a note to Mia and gives it images through the app's API; returns its id. */
    private String seed(long startMs, String type, String subtype, String comments, int images) throws Exception {
        if (me == null) {
            me = signIn("ann@example.com");
            childId = backend.createChild(me.userId, "Mia", "Carer");
        }
        String id = backend.addEvent(childId, me.userId, type, subtype, startMs, comments);
        if (images > 0) {
            // updateEvent always takes three image parts, so unused slots stay null; images above
            // 3 would overflow this array.
            MultipartBody.Part[] parts = new MultipartBody.Part[3];
            for (int i = 0; i < images; i++) {
                // Parts are named image, image1, image2 for indexes 0, 1 and 2; each carries three
                // dummy bytes as JPEG.
                parts[i] = MultipartBody.Part.createFormData(i == 0 ? "image" : "image" + i, "p" + i + ".jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
            }
            assertTrue(ApiFactory.getApiService(app).updateEvent(id, type, subtype, startMs, startMs, comments,
                    parts[0], parts[1], parts[2], null, null, null).execute().isSuccessful());
        }
        return id;
    }

    /** Starts home logged in, taps the child's action on the dashboard and waits for the list it opens. */
    private RecyclerView open(int action, int listId, int rows) {
        // Each call builds a new activity and overwrites controller and home.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // The dashboard is expected to show one row, for the single seeded child.
        RecyclerView dashboard = waitForList(R.id.dashboard, 1);
        dashboard.getChildAt(0).findViewById(action).performClick();
        return waitForList(listId, rows);
    }

    /** The screen on top of the home page, once a pending opening has run. */
    private Fragment top() {
        // The first fragment of the activity is taken as the current page; its child manager holds
        // the stack shown in page_container.
        FragmentManager page = home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        // Runs any committed but pending replace so findFragmentById returns the newly opened
        // screen.
        page.executePendingTransactions();
        return page.findFragmentById(R.id.page_container);
    }

    private RecyclerView waitForList(int listId, int rows) {
        waitFor("list with " + rows + " rows", () -> {
            RecyclerView list = home.findViewById(listId);
            // getChildCount counts only laid-out rows, so the list must be visible and its row
            // count must match exactly.
            return list != null && list.isShown() && list.getChildCount() == rows;
        });
        return home.findViewById(listId);
    }

    /** Waits until the loading dialog shown by a request is gone. */
    private void waitForLoad() {
        idle();
        waitFor("load", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing dialog, or one that is no longer showing, counts as finished loading.
            return d == null || !d.isShowing();
        });
    }

    private void chooseAction(int index) {
        idle();
        // The action choices are a list in the most recent dialog; callers pass 0 to edit or 1 to
        // delete.
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.selection);
        actions.getChildAt(index).performClick();
        idle();
    }

    private List<Event> serverEvents() throws Exception {
        // Null filters ask for the child's events without a time range.
        return ApiFactory.getApiService(app).getEvents(childId, null, null).execute().body().getData().getEvents();
    }

    private static String dayText(int dayOffset) {
        // Noon keeps the instant well inside the offset day; the US pattern gives weekday, month
        // name, day and year.
        return new java.text.SimpleDateFormat("EEEE, MMMM d, yyyy", java.util.Locale.US).format(at(dayOffset, 12, 0));
    }

    /**
     * Local-time instant relative to today, with seconds and milliseconds zeroed; at(-1, 13, 0) is
     * yesterday at 13:00:00.000, and at(1, 0, 0) - 1000 is today at 23:59:59.
     */
    private static long at(int dayOffset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
