/*
 * Robolectric tests that drive the More tab of HomeActivity against the test backend: menu rows,
 * the profile screen and log-out. openMore builds the activity, stores controller and home and
 * selects tab 3; openProfile also waits until the profile stats arrive. topFragment reads the top
 * of the More page's child stack, and save waits for the title to return to More as the sign that
 * the profile closed. Sign-in state is checked through AuthStore and the backend's token check.
 * canLogIn posts to the login endpoint with its own client, apart from the app.
 */
package net.mivanor.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import backend.Backend;
import net.mivanor.AppTest;
import net.mivanor.R;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.home.fragments.more.AddChildFragment;
import net.mivanor.activities.home.fragments.more.MoreChildFragment;
import net.mivanor.activities.home.fragments.more.MorePageFragment;
import net.mivanor.activities.home.fragments.more.MyProfileFragment;
import net.mivanor.activities.home.fragments.more.ViewAllChildrenFragment;
import net.mivanor.activities.login.LoginActivity;
import net.mivanor.activities.splash.SplashActivity;
import net.mivanor.network.ApiFactory;
import net.mivanor.network.ApiService;
import net.mivanor.utilities.AuthStore;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 18-20: the More menu, my profile, log out; reached from HomeActivity's More tab. */
public class MoreTest extends AppTest {

    /**
     * Kept so leaveBeforeTheAnswer can end the activity while a profile request is pending.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /** Job 18: each row opens its screen or hands its link or mail over; separators do nothing. */
    @Test
    public void menuRowsOpenScreensAndHandOverLinksAndMail() {
        signIn("ann@example.com");
        openMore();
        // Position 0 neither starts anything nor replaces the menu fragment.
        clickRow(0);
        assertNull(nextStartedActivity());
        assertTrue(topFragment() instanceof MoreChildFragment);

        clickRow("My profile");
        assertTrue(topFragment() instanceof MyProfileFragment);
        back();
        clickRow("Add a child");
        assertTrue(topFragment() instanceof AddChildFragment);
        back();
        clickRow("View all children");
        assertTrue(topFragment() instanceof ViewAllChildrenFragment);
        assertEquals("View all children", title());
        // Back pops the child screen and the title follows the stack back to More.
        back();
        assertEquals("More", title());

        clickRow("Leave a review");
        // viewed also asserts that the row started an ACTION_VIEW intent.
        assertEquals("market://details?id=net.mivanor", viewed());
        clickRow("FAQ");
        assertEquals("https://www.mivanor.example.com/faq", viewed());
        clickRow("Follow us on Twitter");
        assertEquals("https://www.mivanor.example.com/twitter", viewed());
        clickRow("Like us on Facebook");
        assertEquals("https://www.mivanor.example.com/facebook/mivanorapp", viewed());

        clickRow("Email us");
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser; the real SENDTO intent sits in its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode undoes any percent-encoding in the mailto data string before comparing.
        assertEquals("mailto:support@mivanor.example.com", Uri.decode(mail.getDataString()));
        assertArrayEquals(new String[]{"support@mivanor.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Mivanor feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Job 19: the profile shows getMe (names, e-mail, since, counts in plurals) and saves edited fields. */
    @Test
    public void profileShowsStatsAndSavesEdits() throws Exception {
        Backend.Login me = signIn("ann@example.com");
        ApiService api = ApiFactory.getApiService(app);
        String child = backend.createChild(me.userId, "Tom", "Carer");
        // One event carrying a photo plus two memos give counts of one and two, so singular and
        // plural forms are both checked.
        MultipartBody.Part photo = MultipartBody.Part.createFormData("image", "a.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
        api.createEvent("Food", "Lunch", System.currentTimeMillis(), System.currentTimeMillis(), "", child,
                photo, null, null, null, null, null).execute();
        api.createMemo("", System.currentTimeMillis(), System.currentTimeMillis(), "one").execute();
        api.createMemo("", System.currentTimeMillis(), System.currentTimeMillis(), "two").execute();

        openProfile();
        assertEquals("Ann", text(R.id.firstName));
        assertEquals("Carer", text(R.id.lastName));
        assertEquals("ann@example.com", text(R.id.email));
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date()), text(R.id.member_since));
        assertEquals("1 note", text(R.id.total_notes));
        assertEquals("1 photo", text(R.id.total_photos));
        // No video was uploaded, and zero takes the plural form.
        assertEquals("0 videos", text(R.id.total_videos));
        assertEquals("2 memos", text(R.id.total_memos));

        type(R.id.firstName, "Jo");
        type(R.id.lastName, "Li");
        type(R.id.email, "anna@example.com");
        save();
        // A saved e-mail change must also update the stored sign-in e-mail.
        assertEquals("anna@example.com", AuthStore.getInstance(app).getEmail());
        assertTrue("empty password leaves it unchanged", canLogIn("anna@example.com", "secret1"));
        clickRow("My profile");
        waitFor("profile again", () -> "Li".equals(text(R.id.lastName)));
        assertEquals("Jo", text(R.id.firstName));
    }

    /** A one-letter name, a short or an unconfirmed password is refused and not sent; a confirmed one is saved. */
    @Test
    public void nameAndPasswordRules() throws Exception {
        signIn("ann@example.com");
        openProfile();
        // Baseline request count; none of the refused saves below may add a request, as checked
        // after the third one.
        int requests = backend.requestCount();

        type(R.id.firstName, "J");
        home.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals("The first name must be at least 2 characters long.", dialogMessage());
        type(R.id.firstName, "Jo");

        type(R.id.password, "abc");
        type(R.id.passwordConfirm, "abc");
        home.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals("The password must be at least 6 characters long.", dialogMessage());
        // A refused password clears both password fields.
        assertEquals("", text(R.id.password));
        assertEquals("", text(R.id.passwordConfirm));

        type(R.id.password, "newpass1");
        type(R.id.passwordConfirm, "newpass2");
        home.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals("The passwords do not match.", dialogMessage());
        assertEquals(requests, backend.requestCount());

        type(R.id.password, "newpass1");
        type(R.id.passwordConfirm, "newpass1");
        save();
        assertTrue(canLogIn("ann@example.com", "newpass1"));
        // The old password must stop working once the new one is saved.
        assertFalse(canLogIn("ann@example.com", "secret1"));
    }

    /** A photo picked and cropped (cropper replacement) is uploaded with the save and shown again from the server. */
    @Test
    public void profileEditWithNewPhotoSavesAndShowsAgain() throws Exception {
        signIn("ann@example.com");
        // Storage permissions are granted up front so that tapping the avatar goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        openProfile();
        home.findViewById(R.id.avatar).performClick();
        ShadowActivity.IntentForResult pick = startedForResult();
        // The picker is wrapped in a chooser whose inner intent is GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Answers the pick with a file URI to a red test picture.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(redPicture())));
        // crop answers the cropping request that the pick result started.
        crop(home, startedForResult().intent);
        ImageView avatar = home.findViewById(R.id.avatar);
        // The cropped avatar is shown locally at 200 pixels wide before anything is saved.
        assertEquals(200, avatar.getDrawable().getIntrinsicWidth());

        save();
        clickRow("My profile");
        ImageView shown = home.findViewById(R.id.avatar);
        waitFor("server photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso batches completions
            // Waits until the image is a real bitmap not created from the placeholder resource,
            // meaning the server copy has loaded.
            return shown.getDrawable() instanceof BitmapDrawable
                    && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.avatar_parent;
        });
        Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Centre pixel must be strongly red (red above 200, green below 60); the hex value is the
        // failure message.
        assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xff) > 200 && (pixel >> 8 & 0xff) < 60);
    }

    /** After a failed profile load (maintenance, then back) the filled-in form still saves. */
    @Test
    public void profileSavesAfterItsLoadFailed() {
        signIn("ann@example.com");
        openMore();
        backend.setMaintenance(true);
        clickRow("My profile");
        // During maintenance the profile load is answered with the maintenance screen instead.
        waitFor("maintenance screen", () -> topFragment() instanceof MaintenanceFragment);
        backend.setMaintenance(false);
        // Back leaves the maintenance screen and returns to the profile form, whose load never
        // completed.
        back();
        type(R.id.firstName, "Jo");
        type(R.id.lastName, "Li");
        type(R.id.email, "ann@example.com");
        save();
        clickRow("My profile");
        waitFor("profile again", () -> "Li".equals(text(R.id.lastName)));
    }

    /** Home is gone before the profile's load or save is answered: nothing is filled, the new e-mail is stored. */
    @Test
    public void profileAnswersAfterHomeIsGone() throws Exception {
        signIn("ann@example.com");
        openMore();
        // Home is destroyed before the profile load is answered; reaching the next line means that
        // late answer caused no failure.
        leaveBeforeTheAnswer(controller, () -> clickRow("My profile"));

        // A fresh activity is built, and the profile is opened again for the save case.
        openProfile();
        type(R.id.email, "anna@example.com");
        leaveBeforeTheAnswer(controller, () -> home.findViewById(R.id.buttonSave).performClick());
        // The stored e-mail is updated even though the activity that sent the save is gone.
        assertEquals("anna@example.com", AuthStore.getInstance(app).getEmail());
    }

    /** Job 20: log-out revokes the token on the server, clears it, shows login; the next start shows login. */
    @Test
    public void logoutRevokesTokenAndShowsLogin() {
        Backend.Login me = signIn("ann@example.com");
        openMore();
        home.findViewById(R.id.buttonLogout).performClick();
        assertLoginShown();
        // The server no longer accepts the old token after log-out.
        assertFalse(backend.isTokenValid(me.token));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper by 1.6 seconds so the splash screen's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** A 401 (a token the server no longer knows) does what log-out does. */
    @Test
    public void unauthorizedProfileLoadShowsLogin() {
        signIn("ann@example.com");
        // A token the server does not know makes the profile load get a 401.
        AuthStore.getInstance(app).setToken("revoked");
        openMore();
        clickRow("My profile");
        assertLoginShown();
    }

    /** 503 during log-out shows the maintenance screen; its retry repeats the log-out. */
    @Test
    public void maintenanceDuringLogoutIsRetried() {
        Backend.Login me = signIn("ann@example.com");
        openMore();
        backend.setMaintenance(true);
        home.findViewById(R.id.buttonLogout).performClick();
        waitFor("maintenance screen", () -> topFragment() instanceof MaintenanceFragment);
        // Maintenance blocked the log-out request, so the token is still valid on the server.
        assertTrue(backend.isTokenValid(me.token));

        backend.setMaintenance(false);
        home.findViewById(R.id.buttonRetry).performClick();
        assertLoginShown();
        assertFalse(backend.isTokenValid(me.token));
        assertFalse(topFragment() instanceof MaintenanceFragment);
    }

    // ---- helpers -----------------------------------------------------------------------------------

    private void openMore() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        assertEquals("More", title());
    }

    private void openProfile() {
        openMore();
        clickRow("My profile");
        // A filled-in notes count means the profile load has been answered.
        waitFor("profile", () -> text(R.id.total_notes).length() > 0);
    }

    private void save() {
        home.findViewById(R.id.buttonSave).performClick();
        // The title returns to More only after the save succeeds and the profile screen closes.
        waitFor("saved and closed", () -> "More".equals(title()));
    }

    private void clickRow(String rowTitle) {
        RecyclerView menu = home.findViewById(R.id.menu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // each row is scrolled to and laid out first.
            menu.scrollToPosition(i);
            idle();
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            // Only rows that are TextViews can match; contentEquals compares the text as a
            // CharSequence, styled or not.
            if (row instanceof TextView && rowTitle.contentEquals(((TextView) row).getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        // Fails the test when no row has that title.
        throw new AssertionError("no row " + rowTitle);
    }

    private void clickRow(int position) {
        RecyclerView menu = home.findViewById(R.id.menu);
        // Nothing is scrolled, so the row at this position must already be laid out.
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private Fragment topFragment() {
        // Searches the activity's fragments for the More page; it returns null when none is
        // present.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MorePageFragment) {
                return f.getChildFragmentManager().findFragmentById(R.id.page_container);
            }
        }
        return null;
    }

    private void back() {
        home.onBackPressed();
        idle();
    }

    private String title() {
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    private String viewed() {
        Intent i = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) home.findViewById(id)).setText(value);
    }

    private ShadowActivity.IntentForResult startedForResult() {
        // Waits until the activity has started something for a result, then takes that request.
        waitFor("activity for result", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private void assertLoginShown() {
        waitFor("login", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Log-out, whether chosen or forced by a 401, must also clear the stored token.
        assertNull(AuthStore.getInstance(app).getToken());
    }

    private static boolean canLogIn(String email, String password) throws Exception {
        // Posts the e-mail and password as a form straight to the backend's login endpoint; any
        // 2xx answer counts as success, and the response is closed afterwards.
        Request request = new Request.Builder().url(Backend.BASE_URL + "/api/auth/login")
                .post(new FormBody.Builder().add("email", email).add("password", password).build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful();
        }
    }
}
