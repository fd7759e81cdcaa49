package net.mivanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.Backend;
import butterknife.internal.DebouncingOnClickListener;
import net.mivanor.network.ApiFactory;
import net.mivanor.services.MyFcmListenerService;
import net.mivanor.services.MyGcmListenerService;
import net.mivanor.utilities.ActivityHelper;
import net.mivanor.utilities.AuthStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the app under Robolectric against the in-memory backend of stubs/host: every test starts with an empty
 * backend and a fresh app (the app's process-wide singletons are dropped, as a new process would have them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ShadowPlayServices.class)
public abstract class AppTest {

    protected Backend backend;
    protected Application app;

    @Before
    public void startAppAndBackend() throws Exception {
        // Process-wide singletons are dropped, so their first use in this test builds them again
        // from this test's app.
        clearStatic(AuthStore.class, "sInstance");
        clearStatic(ApiFactory.class, "service");
        // FileProvider keeps the folders it met first, those of the app that an earlier test ran
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // ButterKnife ignores clicks until a looper turn that an earlier test may never have run.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // ActivityHelper keeps its state across tests in the same process, so it is reset by hand.
        ActivityHelper.getInstance().clear();
        ActivityHelper.getInstance().lastStateActive = false;
        MyFcmListenerService.clearMessages();
        MyGcmListenerService.clearMessages();
        // Play services count as absent unless a test sets this flag.
        ShadowPlayServices.present = false;
        backend = Backend.shared();
        // Every test starts with an empty backend.
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Picasso.get() takes its context from this provider, so the provider is created by hand
        // for each new app.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // Earlier tests' Firebase instances are dropped first; otherwise the init provider would
        // find them and not set up this app's instance.
        FirebaseApp.clearInstancesForTest();
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
    }

    /** Play services as the host reports them (not there), unless a test says that they are present. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {

        public static boolean present;

        @RealObject
        private GoogleApiAvailability real;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // When present is false, the real method is called directly, not through this shadow,
            // which would call itself.
            return present ? ConnectionResult.SUCCESS
                    : reflector(Host.class, real).isGooglePlayServicesAvailable(context);
        }

        @ForType(GoogleApiAvailability.class)
        interface Host {
            @Direct
            int isGooglePlayServicesAvailable(Context context);
        }
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // Sets a static field to null. A wrong name throws NoSuchFieldException, which fails the
        // setup.
        f.set(null, null);
    }

    /** Creates a user on the backend and stores its credentials as a log-in does. */
    protected Backend.Login signIn(String email) {
        Backend.Login login = backend.createUser(email, "secret1", "Ann", "Carer", "mother");
        use(login);
        return login;
    }

    /** Stores a user's credentials as a log-in does. */
    protected void use(Backend.Login login) {
        AuthStore auth = AuthStore.getInstance(app);
        auth.setToken(login.token);
        auth.setUserId(login.userId);
        auth.setEmail(login.email);
    }

    /** Lets the main looper run until the condition holds (network callbacks arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 30 s. Each round first runs every task queued on the main looper, then
        // checks the condition.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets background network threads move on before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a request, destroys the activity before the backend answers, then lets the answer reach the app. */
    protected void leaveBeforeTheAnswer(ActivityController<?> activity, Runnable request) {
        // The backend is expected to hold its answer while its lock is held here, so the destroy
        // happens first.
        synchronized (backend) { // the backend answers once the activity is gone
            request.run();
            activity.pause().stop().destroy();
            idle();
        }
        ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(2000);
        idle();
    }

    protected static void click(View v) {
        assertNotNull(v);
        // idle() runs whatever the click posted to the main looper.
        v.performClick();
        idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown view with this text under root, or null. */
    protected static View findText(View root, String text) {
        // A hidden view, and everything under it, is skipped; isShown also checks the ancestors.
        if (root == null || !root.isShown()) {
            return null;
        }
        // Depth-first, so the first match in child order wins. Only the characters are compared,
        // so spans make no difference.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the latest dialog (the app's alerts are AppCompat dialogs). */
    protected static String dialogMessage() {
        // Throws NullPointerException when no dialog has been shown. Returns null when the dialog
        // has no message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A 300x200 red PNG in the cache, as a picture picked from the gallery. */
    protected File redPicture() throws IOException {
        // Each call overwrites the same file.
        File file = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the crop screen the host started, taps "Crop" and hands the crop back to the host. */
    protected static void crop(Activity host, Intent crop) {
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The Crop button is found by child index in the crop screen's layout, so a layout change
        // breaks this.
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick(); // "Crop"
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The original crop intent is passed back, so the host's onActivityResult sees the request
        // it made.
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();
    }

    /** Calls the backend's API as another client of this user would; returns the answer (status 200). */
    protected static String api(Backend.Login login, String method, String path, String type, String body)
            throws IOException {
        // The path is relative to the backend's /api/.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE_URL + "/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + login.token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails, with the path as the message.
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter reads the whole body as one token; an empty body throws
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Invites an e-mail address to a child through the API, as the app does. */
    protected static void invite(Backend.Login from, String childId, String email) throws IOException {
        // The JSON is built by concatenation, so childId and email must contain no quotes or
        // backslashes.
        api(from, "POST", "invites", "application/json",
                "{\"child_id\":\"" + childId + "\",\"invites\":[{\"emails\":[\"" + email + "\"]}]}");
    }
}
