/*
 * Robolectric tests that check HomeActivity keeps the tab bar, pager, action-bar title and up
 * arrow consistent. assertShell reads all four after idling. Tab and page indexes differ: tab 2
 * shows page 1, tab 3 shows page 2, and tab 1 starts the note editor without changing page. The
 * Home tab keeps its child stack while another tab is shown.
 */
package net.mivanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.mivanor.AppTest;
import net.mivanor.AppTest.ShadowPlayServices;
import net.mivanor.R;
import net.mivanor.activities.editnote.EditNoteActivity;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.utilities.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Job 6: the home shell keeps tabs, pager and titles in step and walks back through a page's child stack. */
public class HomeShellTest extends AppTest {

    private HomeActivity home;

    @Test
    public void tabsTitlesAndBackThroughTheChildStack() {
        backend.createChild(signIn("ann@example.com").userId, "Mia", "Stone");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        ViewPager pager = home.findViewById(R.id.pager);
        // Waits for both the stored profile and the dashboard, since they come from separate
        // requests.
        waitFor("the profile and the dashboard", () -> "Ann".equals(new AppSettings(app).getFirstName())
                && findText(home.findViewById(R.id.dashboard), "Mia Stone") != null);
        assertEquals("Carer", new AppSettings(app).getLastName());
        assertEquals("mother", new AppSettings(app).getRole());
        // no Play services under Robolectric: no push token is sent
        assertTrue(backend.deviceTokens("ann@example.com").isEmpty());
        assertShell("Home", 0, 0, false);

        clickTab(tabs, 2);
        assertShell("Memos", 2, 1, false);
        // Moving the pager directly to page 2 must select tab 3, so the mapping holds in both
        // directions.
        pager.setCurrentItem(2);
        assertShell("More", 3, 2, false);
        clickTab(tabs, 1);
        // Tab 1 has no page: it only starts the editor and leaves title, tab and page as they
        // were.
        assertEquals(EditNoteActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertShell("More", 3, 2, false);
        clickTab(tabs, 0);
        assertShell("Home", 0, 0, false);

        click(findText(home.findViewById(R.id.dashboard), "Connections"));
        waitFor("the connections", () -> findText(home.findViewById(R.id.pager), "Invite by e-mail") != null);
        // Opening Connections pushes a screen onto the Home page's stack, which turns the up arrow
        // on.
        assertShell("Connections", 0, 0, true);
        click(findText(home.findViewById(R.id.pager), "Invite by e-mail"));
        assertShell("Invite a connection", 0, 0, true);
        // another tab shows its own title and no up arrow; back on Home finds the stack as it was
        clickTab(tabs, 3);
        assertShell("More", 3, 2, false);
        clickTab(tabs, 0);
        assertShell("Invite a connection", 0, 0, true);

        // The up arrow pops one level, just as back does.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertShell("Connections", 0, 0, true);
        home.onBackPressed();
        assertShell("Home", 0, 0, false);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // Back on the Home page's root finishes the activity.
        assertTrue(home.isFinishing());
    }

    /** Job 6 with Play services: home asks Firebase for the push token, which fails here without Google's server. */
    @Test
    public void withPlayServicesHomeAsksForThePushToken() {
        signIn("ann@example.com");
        // Set before the activity is built so that its startup takes the Play-services path.
        ShadowPlayServices.present = true;
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The failed token request is visible only through the activity's log tag, so the test
        // polls the log.
        waitFor("the token request's failure", () -> ShadowLog.getLogsForTag("HomeActivity").stream()
                .anyMatch(log -> log.msg.startsWith("Failed to get token")));
    }

    private void assertShell(String title, int tab, int page, boolean upArrow) {
        idle();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // String.valueOf turns a null title into "null", so a missing title fails the comparison.
        assertEquals(title, String.valueOf(home.getSupportActionBar().getTitle()));
        assertEquals(tab, tabs.getSelectedTabPosition());
        assertEquals(page, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        int options = home.getSupportActionBar().getDisplayOptions();
        assertEquals(upArrow, (options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    private static void clickTab(TabLayout tabs, int index) {
        // Clicks the tab's view so the change goes through the tab bar's own click handling.
        click(tabs.getTabAt(index).view);
    }
}
