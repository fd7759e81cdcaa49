/*
 * Robolectric tests of the login activity's create-account form. The roles come from the server
 * into a BetterSpinner, the fields are filled and submitted, and results are checked through the
 * welcome screen, the stored login, the profile fetched back through the API and the backend's
 * user and request counts. openForm starts the activity into screen and activity, which later
 * clicks and recreations use, and most tests call it first. Several tests recreate the activity
 * while a request is pending to check that its answer reaches the right screen.
 */
package net.mivanor.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import net.mivanor.R;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.login.fragments.CreateAccountFragment;
import net.mivanor.activities.login.fragments.WelcomeFragment;
import net.mivanor.model.api.ProfileData;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AuthStore;
import net.mivanor.widgets.BetterSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Job 3: create an account with a role from the server and a cropped photo, then welcome and home. */
public class CreateAccountTest extends LoginScreenTest {

    /**
     * Kept so tests can recreate the activity. activity is reassigned after each recreate, because
     * the old instance no longer holds the form.
     */
    private ActivityController<LoginActivity> screen;

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String alert() {
        // Returns the message of the latest dialog only if it is a showing alert, and null
        // otherwise, so a comparison fails when no alert is up.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing()
                ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Opens the create-account screen and waits for the server's roles. */
    private BetterSpinner openForm() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = screen.get();
        click(R.id.buttonCreateAccount);
        assertTrue(shown() instanceof CreateAccountFragment);
        BetterSpinner role = activity.findViewById(R.id.role);
        // The role spinner has no adapter until the roles answer has arrived.
        waitFor("the roles", () -> role.getAdapter() != null);
        return role;
    }

    private void fill(String first, String email, String password) {
        // The last name is always the same. Each address and password is typed into its confirm
        // field as well, so both match unless a test overwrites one.
        type(R.id.firstName, first);
        type(R.id.lastName, "Carer");
        type(R.id.email, email);
        type(R.id.emailConfirm, email);
        type(R.id.password, password);
        type(R.id.passwordConfirm, password);
    }

    @Test
    public void createAccountWithPhotoThenWelcomeThenHome() throws Exception {
        BetterSpinner role = openForm();
        click(R.id.role);
        // The third role is shown as Grandparent and is stored as grandparent, as the profile
        // check after sign-up confirms.
        assertEquals("Grandparent", role.getAdapter().getItem(2).toString());
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals("Grandparent", role.getText().toString());
        fill("Ann", "ann@example.com", "secret1");

        // a 300x200 picture, picked and cropped square by the crop screen
        File picked = redPicture();
        // Both storage permissions are granted before the avatar tap, so a chooser intent is
        // started, as the next assertion expects.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.avatar);
        ShadowActivity screen = shadowOf(activity);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // Returns the picked file as the chooser's result. The next intent started for a result is
        // the crop screen, which crop answers.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(activity, screen.getNextStartedActivityForResult().intent);

        click(R.id.buttonSubmit);
        waitFor("the welcome screen", () -> shown() instanceof WelcomeFragment);
        // An empty back stack means Back cannot return to the form.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        AuthStore auth = AuthStore.getInstance(app);
        assertTrue(backend.isTokenValid(auth.getToken()));
        assertEquals("ann@example.com", auth.getEmail());

        // The profile is fetched through the app's own API service with the stored login, which
        // shows that the token works and that the role and image were saved.
        ProfileData me = ApiFactory.getApiService(app).getMe().execute().body().getData();
        assertEquals(auth.getUserId(), me.getId());
        assertEquals("grandparent", me.getRole());
        try (InputStream in = new URL(me.getImage()).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // 200 by 200 is a square cut to the shorter side of the 300 by 200 picture.
            assertEquals(200, uploaded.getWidth());
            assertEquals(200, uploaded.getHeight());
        }

        // the drawn window shows the welcome screen, with nothing left on top of it
        View decor = activity.getWindow().getDecorView();
        // Draws the whole window and the welcome view separately, then compares the welcome view's
        // area of the window with the view alone. Any view still drawn over it would change those
        // pixels.
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(window));
        View welcome = shown().getView();
        Bitmap alone = Bitmap.createBitmap(welcome.getWidth(), welcome.getHeight(), Bitmap.Config.ARGB_8888);
        welcome.draw(new Canvas(alone));
        int[] at = new int[2];
        welcome.getLocationInWindow(at);
        assertTrue(Bitmap.createBitmap(window, at[0], at[1], alone.getWidth(), alone.getHeight()).sameAs(alone));

        click(R.id.buttonGetStarted);
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badFieldsAreRefusedAndServerErrorsAreShown() {
        // An account already exists for the address used in the last submission, so the server
        // refuses that one.
        backend.createUser("ann@example.com", "secret1", "Ann", "Carer", "mother");
        openForm();
        fill("J", "bob@example.com", "secret1");
        click(R.id.buttonSubmit);
        // Each submission below breaks one rule at a time, in this order: first name, role, email
        // match, password match. Each is refused with an alert and no request.
        assertEquals("The first name must be at least 2 characters long.", alert());
        fill("Jo", "bob@example.com", "secret1");
        type(R.id.lastName, "Li");
        click(R.id.buttonSubmit);
        assertEquals("Please choose your role.", alert());
        click(R.id.role);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        type(R.id.emailConfirm, "rob@example.com");
        click(R.id.buttonSubmit);
        assertEquals("The email addresses do not match.", alert());
        fill("Bob", "bob@example.com", "secret1");
        type(R.id.passwordConfirm, "secret2");
        click(R.id.buttonSubmit);
        assertEquals("The passwords do not match.", alert());
        // A password mismatch also empties the password field.
        assertEquals("", ((TextView) activity.findViewById(R.id.password)).getText().toString());
        assertEquals(1, backend.requestCount()); // the roles only

        fill("Bob", "ann@example.com", "secret1");
        click(R.id.buttonSubmit);
        waitFor("the server's answer", () -> "An account with this e-mail already exists.".equals(alert()));
        // Still one user, and the form stays on screen after the server's refusal.
        assertEquals(1, backend.userCount());
        assertTrue(shown() instanceof CreateAccountFragment);
    }

    @Test
    public void maintenanceThenRetryRepeatsTheCreation() {
        openForm();
        click(R.id.role);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        fill("Ann", "ann@example.com", "secret1");
        backend.setMaintenance(true);
        click(R.id.buttonSubmit);
        waitFor("the maintenance screen", () -> shown() instanceof MaintenanceFragment);
        // No user exists while maintenance is on, so the account is only created by the retry.
        assertEquals(0, backend.userCount());

        // the form comes back with the role still chosen, and the request is sent again
        backend.setMaintenance(false);
        click(R.id.buttonRetry);
        waitFor("the welcome screen", () -> shown() instanceof WelcomeFragment);
        assertEquals(1, backend.userCount());
    }

    @Test
    public void roleChosenBeforeTwoTurnsOfTheScreenIsSent() throws Exception {
        openForm();
        click(R.id.role);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        fill("Ann", "ann@example.com", "secret1");
        // The activity is recreated twice in a row, and the chosen role must survive both
        // recreations to be sent.
        activity = screen.recreate().get();
        activity = screen.recreate().get();

        click(R.id.buttonSubmit);
        waitFor("the welcome screen", () -> shown() instanceof WelcomeFragment);
        assertEquals("grandparent", ApiFactory.getApiService(app).getMe().execute().body().getData().getRole());
    }

    @Test
    public void rolesAnsweredAfterATurnOfTheScreenAreAskedAgain() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = screen.get();
        activity.findViewById(R.id.buttonCreateAccount).performClick();
        // the roles are asked for; their answer waits for the looper, which runs after the turn
        activity.getSupportFragmentManager().executePendingTransactions();
        activity = screen.recreate().get();

        BetterSpinner role = activity.findViewById(R.id.role);
        waitFor("the roles", () -> role.getAdapter() != null);
        // Two requests: the one whose answer came after the recreate, and the repeat made by the
        // new form.
        assertEquals(2, backend.requestCount());
    }

    @Test
    public void failureAnsweredAfterATurnOfTheScreenIsShownOnlyForTheNewRequest() {
        openForm();
        click(R.id.role);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        fill("Ann", "ann@example.com", "secret1");
        // With the backend stopped, the submission from the old activity fails, and idle delivers
        // that failure only after the recreate.
        backend.stop();
        activity.findViewById(R.id.buttonSubmit).performClick(); // answered once the looper runs
        activity = screen.recreate().get();
        idle();

        // The second submission, from the new screen, is the one whose failure must produce the
        // alert, with the form still shown.
        click(R.id.buttonSubmit);
        waitFor("the failure", () -> alert() != null);
        assertTrue(shown() instanceof CreateAccountFragment);
    }
}
