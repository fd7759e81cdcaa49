/*
 * Checks that the Retry button on the maintenance and no-connection screens sends the failed
 * request again, first for a password reset and then for a log-in. Each test makes the backend
 * answer in maintenance mode or removes the active network. It then fires the request, waits for
 * the error screen, restores the condition and presses Retry. The backend's request count shows
 * whether each attempt actually sent a request.
 */
package net.mivanor.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.mivanor.R;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.base.NoConnectionFragment;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.login.fragments.ForgotPasswordFragment;
import net.mivanor.activities.login.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: a 503 shows the maintenance screen, no network the no-connection screen; Retry repeats the request. */
public class RetryTest extends LoginScreenTest {

    @Test
    public void maintenanceThenRetryRepeatsTheReset() {
        backend.createUser("ann@example.com", "secret1", "Ann", "Carer", "mother");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.buttonForgotPassword);
        ((TextView) activity.findViewById(R.id.forgotEmail)).setText("ann@example.com");

        // With maintenance on, the reset still reaches the backend and counts as the first
        // request; its answer brings up the maintenance screen.
        backend.setMaintenance(true);
        click(R.id.buttonSubmit);
        waitFor("the maintenance screen", () -> shown() instanceof MaintenanceFragment);

        backend.setMaintenance(false);
        click(R.id.buttonRetry);
        // This is checked straight after the click, because Retry puts the reset form back before
        // the repeated request is answered.
        assertTrue(shown() instanceof ForgotPasswordFragment);
        // The count is two: the request refused during maintenance plus its repeat.
        waitFor("the repeated request", () -> backend.requestCount() == 2);
        waitFor("the success dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing();
        });
        assertEquals("We sent you an email with a link to reset your password.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    @Test
    public void noConnectionOrMaintenanceThenRetryRepeatsTheLogIn() {
        backend.createUser("ann@example.com", "secret1", "Ann", "Carer", "mother");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared, so the same one can be put back later
        // to go online again.
        NetworkInfo network = cm.getActiveNetworkInfo();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((TextView) activity.findViewById(R.id.loginPassword)).setText("secret1");

        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.buttonLogin);
        assertTrue(shown() instanceof NoConnectionFragment);
        // Offline, the log-in stops before any request leaves, so the count stays at zero.
        assertEquals(0, backend.requestCount());
        click(R.id.buttonRetry);
        // Retry runs the same offline check again rather than sending anything.
        assertTrue(shown() instanceof NoConnectionFragment); // still offline: the screen comes back

        shadowOf(cm).setActiveNetworkInfo(network);
        backend.setMaintenance(true);
        click(R.id.buttonRetry);
        waitFor("the maintenance screen", () -> shown() instanceof MaintenanceFragment);
        // Only now, with a network restored, does the first request go out.
        assertEquals(1, backend.requestCount());

        backend.setMaintenance(false);
        click(R.id.buttonRetry);
        assertTrue(shown() instanceof LoginFragment);
        waitFor("home", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The second request is the repeat sent once maintenance ended.
        assertEquals(2, backend.requestCount());
    }
}
