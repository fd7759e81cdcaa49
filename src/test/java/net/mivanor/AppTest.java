package net.mivanor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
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

/**
 * Runs the app under Robolectric against the in-memory backend of stubs/host: every test starts with an empty
 * backend and a fresh app (the app's process-wide singletons are dropped, as a new process would have them).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected Application app;

    @Before
    public void startAppAndBackend() throws Exception {
        clearStatic(AuthStore.class, "sInstance");
        clearStatic(ApiFactory.class, "service");
        // ButterKnife ignores clicks until a looper turn that an earlier test may never have run.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        ActivityHelper.getInstance().clear();
        ActivityHelper.getInstance().lastStateActive = false;
        MyFcmListenerService.clearMessages();
        MyGcmListenerService.clearMessages();
        backend = Backend.shared();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(PicassoProvider.class).create();
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Creates a user on the backend and stores its credentials as a log-in does. */
    protected Backend.Login signIn(String email) {
        Backend.Login login = backend.createUser(email, "secret1", "Ann", "Carer", "mother");
        AuthStore auth = AuthStore.getInstance(app);
        auth.setToken(login.token);
        auth.setUserId(login.userId);
        auth.setEmail(login.email);
        return login;
    }

    /** Lets the main looper run until the condition holds (network callbacks arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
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
}
