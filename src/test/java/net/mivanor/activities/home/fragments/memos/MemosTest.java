/*
 * Robolectric tests of the Memos tab on the home screen, run against the backend fixture. Two
 * users are linked through a shared child, memos are written straight through the API, and the UI
 * is then driven by clicks on rows, an action sheet and alert dialogs. Each result is checked
 * twice: on screen, and by reading the memos back from the server. connectAnnAndBob must run
 * before writeMemo, and openMemos must run before any helper that reads page, because top, rows
 * and sheet all go through that fragment.
 */
package net.mivanor.activities.home.fragments.memos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import backend.Backend;
import net.mivanor.AppTest;
import net.mivanor.R;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-17: the Memos tab lists, writes, edits and deletes memos between two connected carers. */
public class MemosTest extends AppTest {

    /**
     * Set by connectAnnAndBob. writeMemo always addresses bob, whichever of the two logins is the
     * author.
     */
    private Backend.Login ann, bob;
    /**
     * Set by openMemos. It stays null until then, so top, rows and sheet would throw on its child
     * fragment manager or view.
     */
    private MemosPageFragment page;

    // ---- job 16 ----

    @Test
    public void listShowsMemoAndItsAuthorDeletesItAfterAsking() throws Exception {
        connectAnnAndBob();
        writeMemo(ann, "Pick up at five");
        openMemos(ann);
        View row = rows().getChildAt(0);
        // The date cell must match the server's own displayDay text for the memo, so the expected
        // value is read back through the API rather than formatted locally.
        assertEquals(memos(ann).get(0).getAsJsonObject().get("displayDay").getAsString(), text(row, R.id.date));
        assertEquals("To: Bob Dad", text(row, R.id.sentTo));
        assertEquals("Pick up at five", text(row, R.id.comments));
        assertEquals("From: Ann Carer", text(row, R.id.author));

        // The author is offered two actions, which openActions joins with a space. Index 1 is
        // therefore Delete, and answer then confirms it with OK.
        assertEquals("Edit Delete", openActions(row));
        chooseAction(1);
        assertEquals("Delete this memo?", answer("OK"));
        // The server count and the empty placeholder are waited for separately, because the list
        // can only show empty after the delete has reached the server and the list has loaded
        // again.
        waitFor("memo deleted", () -> backend.memoCount() == 0);
        waitFor("empty list", () -> page.getView().findViewById(R.id.empty_memos).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeClosedBeforeTheMemosArriveIsLeftAlone() throws Exception {
        connectAnnAndBob();
        writeMemo(ann, "Pick up at five");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("dashboard", () -> ((RecyclerView) home.get().findViewById(R.id.dashboard)).getChildCount() == 1);
        // The count is taken after the dashboard has loaded, so the single extra request checked
        // below can only be the memo fetch started by the tab.
        int requests = backend.requestCount();
        // Tab index 2 is the Memos tab, the same index openMemos selects.
        leaveBeforeTheAnswer(home, () -> ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(2).select());
        assertEquals(requests + 1, backend.requestCount()); // the memos were asked for
    }

    // ---- job 17 ----

    @Test
    public void writesMemoToConnectedUserWithDateAndText() throws Exception {
        connectAnnAndBob();
        openMemos(ann);
        click(page.getView().findViewById(R.id.buttonAddMemo));
        EditMemoFragment edit = (EditMemoFragment) top();
        RecyclerView users = edit.getView().findViewById(R.id.users);
        // Both the adapter count and the laid-out child count must reach two, because getChildAt
        // only returns rows that have been laid out.
        waitFor("users", () -> users.getAdapter().getItemCount() == 2 && users.getChildCount() == 2);
        View content = edit.getView().findViewById(R.id.layoutContent);
        assertEquals("Ann Carer", text(users.getChildAt(0), R.id.name));
        assertTrue(checked(users.getChildAt(0)));            // preselected, yet no date and no text
        assertEquals(View.GONE, content.getVisibility());   // until a recipient is checked
        // Row 0 is the current user. Unchecking it leaves the content hidden, and only checking
        // the second row reveals the date and text fields.
        click(users.getChildAt(0));
        assertEquals(View.GONE, content.getVisibility());
        click(users.getChildAt(1));                         // Bob
        assertEquals(View.VISIBLE, content.getVisibility());
        click(users.getChildAt(0));                         // Ann again, who is never sent

        TextView date = edit.getView().findViewById(R.id.memoDate);
        click(date);
        // The date picker is a child fragment of the edit screen tagged DATE. Selecting a day and
        // pressing its OK button fills the memoDate field.
        DatePickerDialog picker = (DatePickerDialog) edit.getChildFragmentManager().findFragmentByTag("DATE");
        picker.onDayOfMonthSelected(2030, Calendar.MARCH, 14);
        click(picker.getView().findViewById(R.id.mdtp_ok));
        // getDateInstance with no style uses the default locale's medium format, the same text the
        // field is compared against.
        String day = DateFormat.getDateInstance().format(new GregorianCalendar(2030, Calendar.MARCH, 14).getTime());
        assertEquals(day, date.getText().toString());

        ((EditText) edit.getView().findViewById(R.id.editMemo)).setText("Swimming on Friday");
        click(edit.getView().findViewById(R.id.buttonSave));
        waitFor("saved", () -> backend.memoCount() == 1);
        JsonObject saved = memos(bob).get(0).getAsJsonObject();
        // The users array holds only bob's id, although the current user's row was checked again
        // before saving.
        assertEquals("[\"" + bob.userId + "\"]", saved.get("users").toString());
        assertEquals("Swimming on Friday", saved.get("comments").getAsString());
        // start is read back as seconds, so it is multiplied by 1000 to build a Date before being
        // formatted as the picked day.
        assertEquals(day, DateFormat.getDateInstance().format(new Date(saved.get("start").getAsLong() * 1000)));
        waitFor("another?", () -> alert() != null);
        // Declining the offer to add another memo must bring the list fragment back on top.
        assertEquals("The memo was saved. Would you like to add another memo?", answer("No, thanks"));
        waitFor("back to the list", () -> top() instanceof MemosChildFragment);
    }

    // ---- rules ----

    @Test
    public void onlyTheAuthorMayEditOrDelete() throws Exception {
        connectAnnAndBob();
        writeMemo(ann, "Pick up at five");
        openMemos(bob);
        View row = rows().getChildAt(0);
        assertEquals("From: Ann Carer", text(row, R.id.author));
        // Someone who is not the author is offered a single action, so index 0 is Delete here, and
        // OK confirms it.
        assertEquals("Delete", openActions(row));
        chooseAction(0);
        answer("OK");
        // The refusal appears as a second alert after the confirmation, and the memo count stays
        // at one.
        waitFor("refused", () -> alert() != null && alert().isShowing());
        assertEquals("Only the author can change this memo.", message(alert()));
        assertEquals(1, backend.memoCount());
    }

    @Test
    public void authorsEditTakesEffectOnServerAndScreen() throws Exception {
        connectAnnAndBob();
        writeMemo(ann, "Pick up at five");
        openMemos(ann);
        openActions(rows().getChildAt(0));
        chooseAction(0);
        EditMemoFragment edit = (EditMemoFragment) top();
        assertEquals("Edit memo", edit.getFragmentTitle());
        RecyclerView users = edit.getView().findViewById(R.id.users);
        waitFor("users", () -> users.getChildCount() == 2);
        // When editing, the stored recipients are restored: the current user's row is unchecked
        // and the recipient's row is checked.
        assertTrue(!checked(users.getChildAt(0)) && checked(users.getChildAt(1)));
        EditText text = edit.getView().findViewById(R.id.editMemo);
        assertEquals("Pick up at five", text.getText().toString());

        text.setText("Pick up at six");
        Thread.sleep(2000); // the list reuses a load younger than 2 s
        click(edit.getView().findViewById(R.id.buttonSave));
        waitFor("back to the list", () -> top() instanceof MemosChildFragment);
        // An edit returns with a toast instead of the add-another alert that a new memo gets. The
        // server copy is then read back as the recipient.
        assertEquals("Memo saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Pick up at six", memos(bob).get(0).getAsJsonObject().get("comments").getAsString());
        // The row text is waited for on its own, because the list reload that shows the change can
        // finish after the screen has returned.
        waitFor("list updated", () -> "Pick up at six".equals(text(rows().getChildAt(0), R.id.comments)));
    }

    @Test
    public void maintenanceRetriesRepeatLoadingUsersSavingAndDeleting() throws Exception {
        connectAnnAndBob();
        writeMemo(ann, "Pick up at five");
        openMemos(ann);
        // Maintenance is switched on just before each of three actions: opening the add screen,
        // saving and deleting. retryAfterMaintenance then clears it and presses Retry, so each
        // action only completes if the retry repeats it.
        backend.setMaintenance(true);
        click(page.getView().findViewById(R.id.buttonAddMemo));
        retryAfterMaintenance();
        EditMemoFragment edit = (EditMemoFragment) top();
        RecyclerView users = edit.getView().findViewById(R.id.users);
        waitFor("users", () -> users.getChildCount() == 2);
        click(users.getChildAt(1));

        backend.setMaintenance(true);
        click(edit.getView().findViewById(R.id.buttonSave));
        retryAfterMaintenance();
        // Two memos now: the one from writeMemo and the one just saved.
        waitFor("saved", () -> backend.memoCount() == 2);
        waitFor("another?", () -> alert() != null);
        answer("No, thanks");
        waitFor("list", () -> top() instanceof MemosChildFragment);

        // Row 0 is deleted. Which memo it is does not matter, only that the count drops back to
        // one.
        openActions(rows().getChildAt(0));
        chooseAction(1);
        backend.setMaintenance(true);
        answer("OK");
        retryAfterMaintenance();
        waitFor("deleted", () -> backend.memoCount() == 1);
        // After the retried delete, the list is on top again rather than the maintenance screen.
        assertTrue(top() instanceof MemosChildFragment);
    }

    // ---- helpers ----

    /** Ann has a child; Bob is invited to it and accepts the code, as a client does. */
    private void connectAnnAndBob() throws IOException {
        ann = signIn("ann@example.com");
        bob = backend.createUser("bob@example.com", "secret1", "Bob", "Dad", "father");
        // createChild returns the child's id, which both the invite and the invite-code lookup
        // use.
        String child = backend.createChild(ann.userId, "Mia", "Carer");
        invite(ann, child, "bob@example.com");
        // bob accepts the child's first invite code through the form-encoded API, which links both
        // users through that child.
        api(bob, "POST", "invites/accept", "application/x-www-form-urlencoded", "code=" + backend.inviteCodes(child).get(0));
    }

    private void writeMemo(Backend.Login author, String text) throws IOException {
        long now = System.currentTimeMillis();
        // The text is URL-encoded as UTF-8 so that spaces and punctuation survive the form body.
        // start and end carry the same time.
        api(author, "POST", "memos", "application/x-www-form-urlencoded", "users=" + bob.userId + "&start=" + now
                + "&end=" + now + "&comments=" + URLEncoder.encode(text, "UTF-8"));
    }

    private JsonArray memos(Backend.Login user) throws IOException {
        // The GET response is parsed as an object, and its data array is returned. Tests read
        // element 0 when one memo exists.
        return new Gson().fromJson(api(user, "GET", "memos", null, null), JsonObject.class).getAsJsonArray("data");
    }

    /** Starts home logged in as the user and selects the Memos tab; waits for the list. */
    private void openMemos(Backend.Login user) {
        use(user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        // The page is found by type among the activity's fragments after the tab is selected. If
        // none matches, page keeps its earlier value.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemosPageFragment) page = (MemosPageFragment) f;
        }
        // Loading counts as done once the empty placeholder is visible or at least one row has
        // been laid out.
        waitFor("memos loaded", () -> page.getView().findViewById(R.id.empty_memos).getVisibility() == View.VISIBLE
                || rows().getChildCount() > 0);
    }

    private Fragment top() {
        // Whatever page_container shows: the list, the edit form or the maintenance screen.
        return page.getChildFragmentManager().findFragmentById(R.id.page_container);
    }

    private RecyclerView rows() {
        return page.getView().findViewById(R.id.memos);
    }

    /** Taps the row's Edit; returns the titles of the action sheet. */
    private String openActions(View row) {
        // Taps the row's buttonEdit, then joins the text of each laid-out item in the sheet's
        // selection list. For example, the items Edit and Delete give "Edit Delete".
        click(row.findViewById(R.id.buttonEdit));
        RecyclerView items = sheet().getView().findViewById(R.id.selection);
        String titles = "";
        for (int i = 0; i < items.getChildCount(); i++) {
            titles += (i > 0 ? " " : "") + text(items.getChildAt(i), R.id.item);
        }
        return titles;
    }

    private void chooseAction(int index) {
        click(((RecyclerView) sheet().getView().findViewById(R.id.selection)).getChildAt(index));
    }

    private Fragment sheet() {
        // Looks the sheet up by its MEMO_ACTIONS tag among the page's child fragments, so the
        // result is null if the sheet is not shown.
        return page.getChildFragmentManager().findFragmentByTag("MEMO_ACTIONS");
    }

    private void retryAfterMaintenance() {
        waitFor("maintenance screen", () -> top() instanceof MaintenanceFragment);
        // Maintenance is turned off before Retry so the repeated request can succeed. The final
        // wait ends once another screen has replaced the maintenance screen.
        backend.setMaintenance(false);
        click(top().getView().findViewById(R.id.buttonRetry));
        waitFor("maintenance screen closed", () -> !(top() instanceof MaintenanceFragment));
    }

    /** The latest alert shown, or null. */
    private static AlertDialog alert() {
        // Walks the shown dialogs from newest to oldest, so a later dialog of another type does
        // not hide the latest alert.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog) {
                return (AlertDialog) ShadowDialog.getShownDialogs().get(i);
            }
        }
        return null;
    }

    /** Presses the latest alert's button that has this text; returns the alert's message. */
    private static String answer(String button) {
        AlertDialog dialog = alert();
        // The message is read before any click, because pressing a button dismisses the alert.
        // Only the positive and negative buttons are compared. If neither matches, nothing is
        // pressed and the message is still returned. dialog must not be null.
        String message = message(dialog);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (button.equals(dialog.getButton(which).getText().toString())) click(dialog.getButton(which));
        }
        return message;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean checked(View userRow) {
        // Each user row holds a CheckBox with the id check.
        return ((android.widget.CheckBox) userRow.findViewById(R.id.check)).isChecked();
    }
}
