/*
 * Robolectric tests of the login activity's login form and of the keyboard helper attached to its
 * container. The login helper types into both fields and taps the button. Results are read from
 * the next started activity, the AuthStore credentials and the backend's request count, with
 * alerts read as "title: message". The keyboard test shortens the container's layout by hand and
 * fires the global-layout callback to stand for an opening keyboard.
 */
package net.mivanor.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import net.mivanor.R;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.ShowHideKeyboardHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: log in with e-mail and password; bad input and the server's errors are shown. */
public class LoginTest extends LoginScreenTest {

    private void login(String email, String password) {
        ((TextView) activity.findViewById(R.id.loginEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.loginPassword)).setText(password);
        click(R.id.buttonLogin);
    }

    /** "title: text" of the alert on screen, or null. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no alert is showing, so a string comparison against it fails instead of
        // reading a closed dialog.
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            return null;
        }
        TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView text = d.findViewById(android.R.id.message);
        return title.getText() + ": " + text.getText();
    }

    @Test
    public void logInStoresCredentialsAndOpensHome() {
        Backend.Login user = backend.createUser("ann@example.com", "secret1", "Ann", "Carer", "mother");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login("ann@example.com", "secret1");
        // Peeking leaves the intent in place, so nextStartedActivity can still read it below.
        waitFor("home", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        AuthStore auth = AuthStore.getInstance(app);
        assertTrue(backend.isTokenValid(auth.getToken()));
        assertEquals(user.userId, auth.getUserId());
        assertEquals("ann@example.com", auth.getEmail());
    }

    @Test
    public void badInputIsRefusedAndServerErrorsAreShown() {
        backend.createUser("ann@example.com", "secret1", "Ann", "Carer", "mother");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Both of these fail locally with no request: an address without a domain suffix, and a
        // password one character short of six.
        login("ann@example", "secret1");
        assertEquals("Something went wrong: Please enter a valid email address.", alert());
        login("ann@example.com", "12345");
        assertEquals("Something went wrong: The password must be at least 6 characters long.", alert());
        assertEquals(0, backend.requestCount());

        // This wrong password is the first request sent. The refusal must empty the password
        // field, store no token and start no activity.
        login("ann@example.com", "wrong-password");
        waitFor("server's answer", () -> backend.requestCount() == 1 && alert() != null
                && alert().startsWith("Login failed"));
        assertEquals("Login failed: Wrong e-mail or password.", alert());
        assertEquals("", ((TextView) activity.findViewById(R.id.loginPassword)).getText().toString());
        assertNull(AuthStore.getInstance(app).getToken());
        assertNull(nextStartedActivity());
    }

    @Test
    public void logInAnsweredAfterATurnOfTheScreenIsLeftToTheNewScreen() {
        backend.createUser("ann@example.com", "secret1", "Ann", "Carer", "mother");
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = screen.get();
        ((TextView) activity.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((TextView) activity.findViewById(R.id.loginPassword)).setText("secret1");
        // The request's answer is handled only after the recreate, when idle runs the looper.
        activity.findViewById(R.id.buttonLogin).performClick(); // answered once the looper runs
        activity = screen.recreate().get();
        idle();

        click(R.id.buttonLogin);
        waitFor("home", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // Two requests: the one answered after the recreate, and the new screen's own, which opens
        // home.
        assertEquals(2, backend.requestCount());
    }

    @Test
    public void keyboardShownToListenersThatRemoveThemselves() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View container = activity.findViewById(R.id.container);
        ShowHideKeyboardHelper keyboard = new ShowHideKeyboardHelper();
        // The helper watches the container's layout for size changes.
        keyboard.setListenerToRootView(container);
        List<String> told = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            keyboard.addSoftKeyboardListener(new ShowHideKeyboardHelper.OnSoftKeyboardListener() {
                @Override
                public void onKeyboardHide() {
                }

                @Override
                public void onKeyboardShow() {
                    // Each listener removes itself while being notified. Both must still be told,
                    // so a removal during dispatch must not skip the next listener.
                    told.add(name);
                    keyboard.removeSoftKeyboardListener(this);
                }
            });
        }
        // The keyboard opens: the screen's container is laid out 300 dp shorter.
        float dp = activity.getResources().getDisplayMetrics().density;
        // Shrinking the bottom by 300 dp stands for an opening keyboard. The dp value is converted
        // to pixels with the density, so at density 2 that is 600 px.
        container.layout(container.getLeft(), container.getTop(), container.getRight(),
                container.getBottom() - (int) (300 * dp));
        // Dispatching directly runs the global-layout listeners now, without waiting for a layout
        // pass.
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, told.size());
        // The activity hides its bottom buttons while the keyboard is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBottomButtons).getVisibility());
    }
}
