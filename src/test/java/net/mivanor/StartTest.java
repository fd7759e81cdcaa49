package net.mivanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.login.LoginActivity;
import net.mivanor.activities.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the splash waits 1.5 s, then opens login without a token and home with one. */
public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginWithoutTokenAndHomeWithOne() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        signIn("ann@example.com");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
