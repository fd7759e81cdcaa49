/*
 * Drives the home screen's Home and More tabs to add children by invite code or by form, and to
 * edit, list, disconnect and delete them. Each test checks the result both on screen and in the
 * data the test backend stores. A test signs a user in and starts a fresh HomeActivity through
 * home(), which keeps its controller in a shared field and waits until the first load's progress
 * dialog is gone. The helpers take the current screen to be the last child fragment of the visible
 * tab page, and lay out lists at a fixed size so their rows exist. They also fetch the user's
 * children over the backend API to compare with what the app saved.
 */
package net.mivanor.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.io.File;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import net.mivanor.AppTest;
import net.mivanor.R;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.home.fragments.home.DashboardChildFragment;
import net.mivanor.activities.home.fragments.more.EditChildFragment;
import net.mivanor.activities.home.fragments.more.MoreChildFragment;
import net.mivanor.activities.home.fragments.more.ViewAllChildrenFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 13-15: a child added with an invite code, added or edited (names, sex, photo, daily e-mail), deleted or
 * disconnected, and all children listed; driven from the home screen's Home and More tabs.
 */
public class ChildrenTest extends AppTest {

    /**
     * Controller of the latest activity built by home(); each call replaces it, so
     * leaveBeforeTheAnswer gets the activity that sends the pending request.
     */
    private ActivityController<HomeActivity> controller;

    /** Job 13: a second carer types the first carer's invite code on the empty dashboard and sees the child. */
    @Test
    public void inviteCodeFromTheEmptyDashboardAddsTheChild() throws Exception {
        Backend.Login ann = signIn("ann@example.com");
        String childId = backend.createChild(ann.userId, "Mia", "Smith");
        invite(ann, childId, "bob@example.com");
        // The new user's login is passed to use before home() starts, so the screen that follows
        // is theirs and starts with no children.
        use(backend.createUser("bob@example.com", "secret1", "Bob", "Carer", "father"));

        HomeActivity home = home();
        click(view(home, R.id.buttonAddChild));
        ((EditText) view(home, R.id.inviteCode)).setText(backend.inviteCodes(childId).get(0));
        Thread.sleep(2000); // the user types; the dashboard reuses a load younger than 2 s
        click(view(home, R.id.buttonSubmit));
        waitAnswered();

        assertTrue(top(home) instanceof DashboardChildFragment);
        assertEquals("Mia Smith", text(row(view(home, R.id.dashboard), 0), R.id.name));
        // Using the code removes it from the backend.
        assertTrue(backend.inviteCodes(childId).isEmpty());
    }

    /** Job 14: More, add a child, a new one with a photo and a daily e-mail at 18:30; back at the menu. */
    @Test
    public void addAChildWithPhotoAndDailyEmailFromMore() throws Exception {
        Backend.Login ann = signIn("ann@example.com");
        HomeActivity home = home();
        more(home, "Add a child");
        click(view(home, R.id.buttonAddChild));
        // On the add screen, the add-child button leads on to the blank edit form for a new child.
        assertTrue(top(home) instanceof EditChildFragment);
        ((EditText) view(home, R.id.firstName)).setText("Mia");
        ((EditText) view(home, R.id.lastName)).setText("Smith");
        click(view(home, R.id.rbGirl));
        pickPhoto(home);
        click(view(home, R.id.checkEmailEnabled));
        pickTime(home, 18, 30);
        // Times are shown on a 12-hour clock, so 18:30 reads as 6:30 PM.
        assertEquals("6:30 PM", text(top(home).getView(), R.id.timeToEmail));
        click(view(home, R.id.buttonSave));
        waitAnswered();

        // After saving, the app returns to the More tab's child menu rather than staying on the
        // form.
        assertTrue(top(home) instanceof MoreChildFragment);
        JsonObject child = children(ann).get(0).getAsJsonObject();
        assertEquals("Mia", child.get("first_name").getAsString());
        assertEquals("girl", child.get("sex").getAsString());
        assertFalse(child.get("image").isJsonNull());
        assertTrue(child.get("enabled").getAsBoolean());
        // The sleep notification is on although the test never set it, so a new child gets it
        // switched on.
        assertTrue(child.getAsJsonObject("notifications").get("sleep").getAsBoolean());
        // The time is stored as four digits of hour and minute, 18:30 giving "1830", next to the
        // enabled flag.
        assertEquals("{\"enabled\":true,\"time\":\"1830\"}", child.get("dailyEmail").toString());
    }

    /** Job 15: More, view all children lists them; tapping one opens its edit screen; the list drops a deleted one. */
    @Test
    public void viewAllChildrenOpensOneToEdit() {
        Backend.Login ann = signIn("ann@example.com");
        backend.createChild(ann.userId, "Mia", "Smith");
        backend.createChild(ann.userId, "Leo", "Smith");
        HomeActivity home = home();
        more(home, "View all children");
        waitAnswered();

        RecyclerView list = view(home, R.id.children);
        // The second child created is in row 1 here.
        assertEquals("Leo Smith", text(row(list, 1), R.id.name));
        click(row(list, 1));
        waitAnswered();
        assertTrue(top(home) instanceof EditChildFragment);
        // The edit screen's title is the child's full name.
        assertEquals("Leo Smith", home.getSupportActionBar().getTitle());
        assertEquals("Leo", ((EditText) view(home, R.id.firstName)).getText().toString());

        // For the primary carer this button deletes the child; confirming returns to the list,
        // which is loaded again without that child.
        click(view(home, R.id.buttonDisconnect));
        confirm();
        waitFor("back to the list", () -> top(home) instanceof ViewAllChildrenFragment);
        waitAnswered();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mia Smith", text(row(list, 0), R.id.name));
    }

    /** The daily e-mail time set from the dashboard's edit comes back on the next edit; a name change saves. */
    @Test
    public void dailyEmailTimeRoundTripsAndANameChangeSaves() throws Exception {
        Backend.Login ann = signIn("ann@example.com");
        backend.createChild(ann.userId, "Mia", "Smith");
        HomeActivity home = home();
        editFromDashboard(home);
        // A child created without the daily e-mail opens with its box unchecked.
        assertFalse(((CheckBox) view(home, R.id.checkEmailEnabled)).isChecked());
        click(view(home, R.id.checkEmailEnabled));
        pickTime(home, 18, 30);
        Locale locale = Locale.getDefault();
        // The stored time must still read "1830" while the default locale writes numbers with
        // other digits, so the value sent cannot follow the locale's digits.
        Locale.setDefault(new Locale("ar", "EG")); // a locale with its own digits
        try {
            click(view(home, R.id.buttonSave));
            waitAnswered();
        } finally {
            // The previous default locale is restored in finally, so a failing save cannot leave
            // later code running under the other locale.
            Locale.setDefault(locale);
        }
        assertEquals("1830", children(ann).get(0).getAsJsonObject().getAsJsonObject("dailyEmail").get("time").getAsString());

        editFromDashboard(home);
        // The second visit shows the saved values: the box is checked and the time is displayed
        // again as 6:30 PM.
        assertTrue(((CheckBox) view(home, R.id.checkEmailEnabled)).isChecked());
        assertEquals("6:30 PM", text(top(home).getView(), R.id.timeToEmail));
        ((EditText) view(home, R.id.firstName)).setText("Mila");
        click(view(home, R.id.buttonSave));
        waitAnswered();

        JsonObject child = children(ann).get(0).getAsJsonObject();
        assertEquals("Mila", child.get("first_name").getAsString());
        // Saving a name change keeps the e-mail time unchanged.
        assertEquals("1830", child.getAsJsonObject("dailyEmail").get("time").getAsString());
    }

    /** Wrong invite codes and incomplete children are refused with the app's messages. */
    @Test
    public void validationMessages() {
        signIn("ann@example.com");
        HomeActivity home = home();
        more(home, "Add a child");
        // This is the request count before any input; it must stay the same while the checks below
        // refuse input on the device.
        int requests = backend.requestCount();
        ((EditText) view(home, R.id.inviteCode)).setText("ABC12");
        click(view(home, R.id.buttonSubmit));
        // "ABC12" has five characters, fewer than the seven required, so it is refused without a
        // request.
        assertEquals("An invite code has 7 to 14 characters.", alertText());
        click(view(home, R.id.buttonAddChild));
        ((EditText) view(home, R.id.firstName)).setText("M");
        ((EditText) view(home, R.id.lastName)).setText("Smith");
        click(view(home, R.id.buttonSave));
        // A one-letter first name is below the two-letter minimum.
        assertEquals("The first name must be at least 2 characters long.", alertText());
        ((EditText) view(home, R.id.firstName)).setText("Mia");
        click(view(home, R.id.buttonSave));
        // Once the names are valid, the missing sex choice is the next refusal.
        assertEquals("Please choose boy or girl.", alertText());
        assertEquals(requests, backend.requestCount());
        assertTrue(top(home) instanceof EditChildFragment);

        // Back leaves the edit form for the add screen with the invite field; idle runs the pop
        // first.
        home.onBackPressed();
        idle();
        ((EditText) view(home, R.id.inviteCode)).setText("ZZZZZZZZ");
        click(view(home, R.id.buttonSubmit));
        waitAnswered();
        assertEquals("This invite code is not valid.", alertText());
    }

    /** Another carer's disconnect hides the child from that carer only; the primary carer's delete removes it. */
    @Test
    public void disconnectRemovesTheChildForOneCarerDeleteForAll() throws Exception {
        Backend.Login ann = signIn("ann@example.com");
        String childId = backend.createChild(ann.userId, "Mia", "Smith");
        invite(ann, childId, "bob@example.com");
        Backend.Login bob = backend.createUser("bob@example.com", "secret1", "Bob", "Carer", "father");
        // The second carer accepts the invite directly over the API, not through the screens.
        api(bob, "POST", "invites/accept", "application/x-www-form-urlencoded",
                "code=" + backend.inviteCodes(childId).get(0));

        use(bob);
        HomeActivity home = home();
        editFromDashboard(home);
        // For a carer who is not the primary one, the button reads Disconnect.
        assertEquals("Disconnect", text(top(home).getView(), R.id.buttonDisconnect));
        click(view(home, R.id.buttonDisconnect));
        assertEquals("You will no longer see Mia's day. Disconnect?", alertText());
        confirm();
        assertTrue(top(home) instanceof DashboardChildFragment);
        // Disconnect removes the child from this carer's list only; the primary carer still has
        // it.
        assertEquals(0, children(bob).size());
        assertEquals(1, children(ann).size());

        use(ann);
        home = home();
        editFromDashboard(home);
        // For the primary carer the same button reads Delete, and its warning covers every carer.
        assertEquals("Delete", text(top(home).getView(), R.id.buttonDisconnect));
        click(view(home, R.id.buttonDisconnect));
        assertEquals("Delete Mia Smith? All of Mia's notes will be removed for everyone.", alertText());
        confirm();
        assertEquals(0, children(ann).size());
    }

    /** 503 on loading the list or a child shows the maintenance screen; its retry closes it and loads again. */
    @Test
    public void maintenanceRetryReloadsTheListAndTheChild() {
        Backend.Login ann = signIn("ann@example.com");
        backend.createChild(ann.userId, "Mia", "Smith");
        HomeActivity home = home();
        backend.setMaintenance(true);
        more(home, "View all children");
        waitAnswered();
        // The list's load was answered with maintenance, and the maintenance screen took the top
        // of the tab.
        assertTrue(top(home) instanceof MaintenanceFragment);
        backend.setMaintenance(false);
        // Retry closes the maintenance screen, and the list loads again now that the backend
        // answers normally.
        click(view(home, R.id.buttonRetry));
        waitAnswered();
        assertTrue(top(home) instanceof ViewAllChildrenFragment);

        backend.setMaintenance(true);
        // Loading the tapped child fails in the same way and is retried in the same way.
        click(row(view(home, R.id.children), 0));
        waitAnswered();
        assertTrue(top(home) instanceof MaintenanceFragment);
        backend.setMaintenance(false);
        click(view(home, R.id.buttonRetry));
        waitAnswered();
        assertTrue(top(home) instanceof EditChildFragment);
        assertEquals("Mia", ((EditText) view(home, R.id.firstName)).getText().toString());
    }

    /** Home is gone before the answer to a child's or the list's load, or to an invite code that fails, comes in. */
    @Test
    public void answersAfterHomeIsGoneAreDropped() throws Exception {
        Backend.Login ann = signIn("ann@example.com");
        backend.createChild(ann.userId, "Mia", "Smith");
        HomeActivity list = home();
        // Each of the three runs gets its own HomeActivity: home() replaces controller, so
        // leaveBeforeTheAnswer receives the activity that sends the request. The test has no
        // asserts of its own.
        leaveBeforeTheAnswer(controller, () -> more(list, "View all children"));
        HomeActivity dashboard = home();
        leaveBeforeTheAnswer(controller, () -> click(row(view(dashboard, R.id.dashboard), 0).findViewById(R.id.buttonEdit)));

        HomeActivity invite = home();
        more(invite, "Add a child");
        ((EditText) view(invite, R.id.inviteCode)).setText("ABCDEFG");
        // The seven-character code passes the length check, so the click below does send a
        // request, and it fails with the backend stopped.
        backend.stop(); // the request fails
        leaveBeforeTheAnswer(controller, () -> view(invite, R.id.buttonSubmit).performClick());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private HomeActivity home() {
        // setup() takes the activity through creation to a resumed, visible state; the wait then
        // covers the dashboard's first load.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitAnswered();
        return controller.get();
    }

    /** Waits until the screen's waiting dialog is gone, i.e. the backend answered. */
    private static void waitAnswered() {
        // A missing dialog, an alert or a closed progress dialog all count as answered, so this
        // returns at once when nothing was loading.
        waitFor("the backend's answer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    /**
     * Asserts that the newest dialog is a showing alert and returns its message, so a screen that
     * answered without an alert fails here.
     */
    private static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses the positive button of the newest alert, runs the main looper so the click takes
     * effect, then waits for the request it sends.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitAnswered();
    }

    /** The top screen of the shown tab page. */
    private static Fragment top(HomeActivity home) {
        // The tab page whose menu is visible is taken as the shown page; its last child fragment,
        // the one added most recently, is the top screen. Returns null when no page has a visible
        // menu.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page.isMenuVisible()) {
                List<Fragment> screens = page.getChildFragmentManager().getFragments();
                return screens.get(screens.size() - 1);
            }
        }
        return null;
    }

    private static <T extends View> T view(HomeActivity home, int id) {
        // The generic findViewById casts to the view type the caller assigns; the assert turns a
        // wrong id or screen into a clear failure here.
        T v = top(home).getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured and laid out at a fixed 1080 by 2400 pixels so that it creates and
        // binds its rows. getChildAt then returns the row at that index among those laid out, or
        // null past the last one, which more() uses to end its loop.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.getChildAt(position);
    }

    /** Opens the More tab and taps the menu row with this title. */
    private static void more(HomeActivity home, String title) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        // Runs the main looper so the fourth tab, index 3, is shown before its menu is looked up.
        idle();
        RecyclerView menu = view(home, R.id.menu);
        for (int i = 0; row(menu, i) != null; i++) {
            TextView t = row(menu, i).findViewById(R.id.title);
            // contentEquals compares the String with the view's CharSequence text; rows without a
            // title view are skipped.
            if (t != null && title.contentEquals(t.getText())) {
                click(row(menu, i));
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static void editFromDashboard(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(0).select();
        // As in more(), the tab switch runs first, here for tab index 0, the Home dashboard; then
        // the edit button of the first child's row is tapped.
        idle();
        click(row(view(home, R.id.dashboard), 0).findViewById(R.id.buttonEdit));
        waitAnswered();
        assertTrue(top(home) instanceof EditChildFragment);
    }

    /** Taps the avatar, picks a PNG from the gallery and crops it on the cropper's screen. */
    private void pickPhoto(HomeActivity home) throws Exception {
        // Storage permission is granted first, so the avatar tap runs as it does for a user who
        // already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = redPicture();
        click(view(home, R.id.avatar));
        ShadowActivity shadow = shadowOf(home);
        // The avatar tap starts an activity for a result; its intent is answered with RESULT_OK
        // and the PNG's file Uri, as if that picture were chosen.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // Handling that result starts a second activity for a result, the cropper, and crop()
        // completes its intent.
        crop(home, shadow.getNextStartedActivityForResult().intent);
    }

    /** Taps the e-mail time and sets it on the picker's clock, then OK. */
    private static void pickTime(HomeActivity home, int hour, int minute) {
        click(view(home, R.id.timeToEmail));
        // The picker is a child fragment of the edit screen, found by its "TIME" tag. The time is
        // set on its clock view directly, then OK is pressed.
        TimePickerDialog picker = (TimePickerDialog) top(home).getChildFragmentManager().findFragmentByTag("TIME");
        Dialog d = picker.getDialog();
        ((RadialPickerLayout) d.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(hour, minute));
        click(d.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** The children the backend shows this user. */
    private static JsonArray children(Backend.Login login) throws Exception {
        // The backend answers GET children with an object whose "data" array holds one object per
        // child; Gson parses it so fields can be asserted.
        return new Gson().fromJson(api(login, "GET", "children", null, null), JsonObject.class).getAsJsonArray("data");
    }
}
