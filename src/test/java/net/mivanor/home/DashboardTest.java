/*
 * Checks the home dashboard: one row per child the user is connected to, with the latest note and
 * the note count. It also checks the buttons and avatar chooser that open each child's screens,
 * the empty state, and the maintenance retry. startHome builds the activity and waits until the
 * list holds the expected number of rows. assertTopAndBack checks the screen an action opened and
 * goes back to the dashboard, so the same list serves the next action.
 */
package net.mivanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import backend.Backend;
import net.mivanor.AppTest;
import net.mivanor.R;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.home.fragments.home.ChildDayFragment;
import net.mivanor.activities.home.fragments.home.ConnectionsFragment;
import net.mivanor.activities.home.fragments.home.HistoryFragment;
import net.mivanor.activities.home.fragments.more.AddChildFragment;
import net.mivanor.activities.home.fragments.more.EditChildFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the dashboard lists the children the user is connected to, and its actions open their screens. */
public class DashboardTest extends AppTest {

    /**
     * A minute in milliseconds; 1440 of them make a day for the note times below.
     */
    private static final long MINUTE = 60000;
    /**
     * Activity under test; dashboard(), topChild() and the waits all read from it.
     */
    private HomeActivity home;

    @Test
    public void listsConnectedChildrenWithTheirDataAndOpensEachAction() throws IOException {
        Backend.Login ann = signIn("ann@example.com");
        Backend.Login bob = backend.createUser("bob@example.com", "secret1", "Bob", "Stone", "father");
        String mia = backend.createChild(ann.userId, "Mia", "Stone");
        // This note is two days old, so it is not among today's notes.
        backend.addEvent(mia, ann.userId, "Food", "Lunch", System.currentTimeMillis() - 2 * 1440 * MINUTE, "soup");
        backend.addEvent(mia, ann.userId, "Sleep", "Nap", System.currentTimeMillis() - MINUTE, "slept well");
        String leo = backend.createChild(bob.userId, "Leo", "Stone");
        backend.addEvent(leo, bob.userId, "Play", "Indoor", System.currentTimeMillis() - 3 * 1440 * MINUTE, null);
        // This child belongs to the other user and is not shared, so the dashboard must show two
        // rows, not three.
        backend.createChild(bob.userId, "Zoe", "Stone"); // not shared with Ann
        invite(bob, leo, "ann@example.com");
        // Accepting the other user's invite connects the signed-in user to that child as well.
        api(ann, "POST", "invites/accept", "application/x-www-form-urlencoded",
                "code=" + backend.inviteCodes(leo).get(0));

        RecyclerView list = startHome(2);
        assertEquals("Mia Stone", text(list, 0, R.id.name));
        // The nap is the newest note; its age reads "a few seconds" or "1 minute", depending on
        // how long the test took to get here.
        assertTrue(text(list, 0, R.id.latestNote), text(list, 0, R.id.latestNote)
                .matches("Latest: Sleep, Nap, \\d+:\\d\\d [AP]M, (a few seconds|1 minute) ago"));
        assertEquals("2 notes", text(list, 0, R.id.noteCount));
        assertEquals("Leo Stone", text(list, 1, R.id.name));
        // The time part is left open, and the age reads three days from the note's timestamp.
        assertTrue(text(list, 1, R.id.latestNote), text(list, 1, R.id.latestNote).matches("Latest: Play, Indoor, .*, 3 days ago"));
        assertEquals("1 note", text(list, 1, R.id.noteCount));

        // the avatar's chooser names the child and opens the chosen screen
        click(list.getChildAt(1).findViewById(R.id.avatar));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertNotNull(findText(chooser.getWindow().getDecorView(), "Leo Stone"));
        // The chooser row is the parent of the matching text; clicking it closes the chooser and
        // opens the child's connections.
        click((View) findText(chooser.getWindow().getDecorView(), "Connections").getParent()); // the row
        assertFalse(chooser.isShowing());
        assertTopAndBack(ConnectionsFragment.class, "Connections");

        click(list.getChildAt(0).findViewById(R.id.buttonViewNotes));
        waitFor("Mia's notes of today", () -> findText(home.findViewById(R.id.pager), "slept well") != null);
        // Only today's notes are listed, so the two-day-old note is absent.
        assertNull(findText(home.findViewById(R.id.pager), "soup"));
        assertTopAndBack(ChildDayFragment.class, "Home");
        click(list.getChildAt(1).findViewById(R.id.buttonHistory));
        assertTopAndBack(HistoryFragment.class, "Leo's history");
        click(list.getChildAt(0).findViewById(R.id.buttonEdit));
        assertTopAndBack(EditChildFragment.class, "Mia Stone");
        click(list.getChildAt(1).findViewById(R.id.buttonConnections));
        assertTopAndBack(ConnectionsFragment.class, "Connections");
    }

    @Test
    public void emptyDashboardOffersAddingAChild() {
        signIn("ann@example.com");
        startHome(0);
        View add = home.findViewById(R.id.buttonAddChild);
        assertTrue(add.isShown());
        // With no children the list is hidden and the add-child button is shown in its place.
        assertFalse(home.findViewById(R.id.dashboard).isShown());
        click(add);
        assertEquals(AddChildFragment.class, topChild().getClass());
        assertEquals("Add a child", String.valueOf(home.getSupportActionBar().getTitle()));
    }

    @Test
    public void maintenanceRetryLoadsTheDashboard() {
        Backend.Login ann = signIn("ann@example.com");
        backend.createChild(ann.userId, "Mia", "Stone");
        backend.setMaintenance(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the maintenance screen", () -> home.findViewById(R.id.buttonRetry) != null
                && home.findViewById(R.id.buttonRetry).isShown());
        // The maintenance screen keeps the Home title.
        assertEquals("Home", String.valueOf(home.getSupportActionBar().getTitle()));
        backend.setMaintenance(false);
        click(home.findViewById(R.id.buttonRetry));
        waitFor("the list after the retry", () -> dashboard().getChildCount() == 1);
        // After the retry the maintenance screen is removed from the view tree, not merely hidden.
        assertNull(home.findViewById(R.id.buttonRetry));
    }

    /** Starts home and waits until the dashboard shows the given number of children (or its empty state). */
    private RecyclerView startHome(int children) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // For zero children this waits on the empty view, since an empty list never gets rows to
        // count.
        waitFor("the dashboard", () -> children == 0 ? home.findViewById(R.id.empty_home).isShown()
                : dashboard().isShown() && dashboard().getChildCount() == children);
        return dashboard();
    }

    private RecyclerView dashboard() {
        return home.findViewById(R.id.dashboard);
    }

    /** The top screen of the Home page is the expected one with its title; back returns to the dashboard. */
    private void assertTopAndBack(Class<? extends Fragment> screen, String title) {
        assertEquals(screen, topChild().getClass());
        assertEquals(title, String.valueOf(home.getSupportActionBar().getTitle()));
        // Back pops the opened screen; idle runs the pop before the dashboard is checked again.
        home.onBackPressed();
        idle();
        assertTrue(dashboard().isShown());
        assertEquals("Home", String.valueOf(home.getSupportActionBar().getTitle()));
    }

    private Fragment topChild() {
        // The activity's first fragment is taken as the Home tab page; its current screen is the
        // one in page_container.
        Fragment page = home.getSupportFragmentManager().getFragments().get(0);
        return page.getChildFragmentManager().findFragmentById(R.id.page_container);
    }

    private static String text(RecyclerView list, int row, int id) {
        // String.valueOf turns the CharSequence into a String, so assertEquals compares text
        // rather than object types.
        return String.valueOf(((TextView) list.getChildAt(row).findViewById(id)).getText());
    }
}
