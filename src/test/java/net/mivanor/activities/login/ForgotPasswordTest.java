/*
 * Robolectric tests of the login activity's forgot-password screen. An address is typed and
 * submitted, the server's answer comes back as an alert, and its OK returns to the login screen.
 * An invalid address is refused with no request, an unknown one brings a titled refusal, and a
 * failure answered after the activity is recreated is checked against the new screen.
 */
package net.mivanor.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.mivanor.R;
import net.mivanor.activities.login.fragments.ForgotPasswordFragment;
import net.mivanor.activities.login.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: reset a forgotten password, then OK returns to the login screen. */
public class ForgotPasswordTest extends LoginScreenTest {

    private static AlertDialog alert() {
        // Returns the latest dialog only if it is a showing alert, otherwise null. This lets
        // waitFor keep checking until the answer arrives.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String text(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void resetRequestThenOkReturnsToLogin() {
        backend.createUser("ann@example.com", "secret1", "Ann", "Carer", "mother");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.buttonForgotPassword);
        assertTrue(shown() instanceof ForgotPasswordFragment);

        ((TextView) activity.findViewById(R.id.forgotEmail)).setText("ann@example.com");
        click(R.id.buttonSubmit);
        waitFor("the server's answer", () -> alert() != null);
        assertEquals("We sent you an email with a link to reset your password.", text(alert()));

        // OK must show the login screen and also empty the back stack, so the forgot-password
        // screen cannot be returned to.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown() instanceof LoginFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void badOrUnknownEmailIsRefused() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.buttonForgotPassword);

        ((TextView) activity.findViewById(R.id.forgotEmail)).setText("ann@");
        click(R.id.buttonSubmit);
        // An incomplete address is refused with an alert before any request is sent.
        assertEquals("Please enter the email address of your account.", text(alert()));
        assertEquals(0, backend.requestCount());

        ((TextView) activity.findViewById(R.id.forgotEmail)).setText("bob@example.com");
        click(R.id.buttonSubmit);
        // The unknown address reaches the server exactly once. Its refusal is matched by the start
        // of the message and then checked by its title.
        waitFor("the server's answer", () -> backend.requestCount() == 1 && alert() != null
                && text(alert()).startsWith("No account"));
        assertEquals("Unknown e-mail", ((TextView) alert().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertTrue(shown() instanceof ForgotPasswordFragment);
    }

    @Test
    public void failureAnsweredAfterATurnOfTheScreenIsShownOnlyForTheNewRequest() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = screen.get();
        click(R.id.buttonForgotPassword);
        ((TextView) activity.findViewById(R.id.forgotEmail)).setText("ann@example.com");
        // Stopping the backend makes the first request fail, and idle delivers that failure only
        // after the recreate.
        backend.stop();
        activity.findViewById(R.id.buttonSubmit).performClick(); // answered once the looper runs
        activity = screen.recreate().get();
        idle();

        // The new screen's own submission must bring up the alert, while the forgot-password
        // screen stays shown.
        click(R.id.buttonSubmit);
        waitFor("the failure", () -> alert() != null);
        assertTrue(shown() instanceof ForgotPasswordFragment);
    }
}
