/*
 * Tests the app's push handling under Robolectric by calling the listener services and jobs
 * directly, then checking what the notification manager holds, which activity a notification tap
 * starts, and what the backend recorded. The FCM test walks one listener through a single message,
 * a stacked pair, a tap with nothing running, a message with home in front and one with home
 * paused. The legacy test feeds a receive intent through the GCM service. The token test checks
 * that the registration job is enqueued, that it records the token, and that a second run sends
 * nothing.
 */
package net.mivanor.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import net.mivanor.AppTest;
import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.splash.SplashActivity;
import net.mivanor.utilities.ActivityHelper;
import net.mivanor.utilities.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 24 and 25: push messages shown and opened, and the push token registered with the backend. */
public class PushTest extends AppTest {

    @Test
    public void fcmMessagesStackAndTheTapOpensSplashOrHome() {
        // The same service instance receives every message in this test, so each later step sees
        // whatever the earlier steps left behind.
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.onMessageReceived(push("Mia", "Mia had lunch"));
        Notification first = shownNotification();
        assertEquals("Mia", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mia had lunch", first.extras.getString(Notification.EXTRA_TEXT));

        fcm.onMessageReceived(push("Mia", "Mia fell asleep"));
        // shownNotification fails unless exactly one notification is posted, so the second message
        // must replace the first rather than add another; its lines run newest first.
        Notification stacked = shownNotification();
        assertEquals("2 new messages", stacked.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new CharSequence[] {"Mia fell asleep", "Mia had lunch"},
                stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // Nothing of the app runs: the tap starts it from the splash.
        tap(stacked);
        assertEquals(SplashActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // Home open in front: the message is not posted, and opening home cleared the stack.
        signIn("ann@example.com");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Emptying the manager first means the check below only sees what this new message would
        // post.
        notificationManager().cancelAll();
        fcm.onMessageReceived(push("Mia", "Mia woke up"));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        // Home in the background: the message shows alone and the tap brings home back.
        home.pause();
        fcm.onMessageReceived(push("Mia", "Mia is playing"));
        Notification alone = shownNotification();
        assertEquals("Mia", alone.extras.getString(Notification.EXTRA_TITLE));
        tap(alone);
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void legacyGcmMessageIsShownAndItsTapOpensTheApp() {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("title", "Leo").putExtra("message", "Leo had a nap");
        // startCommand(0, 1) goes through GcmListenerService.onStartCommand, which removes the
        // "from" extra and hands the other extras to the listener.
        Robolectric.buildService(MyGcmListenerService.class, receive).create().startCommand(0, 1);
        Notification shown = shownNotification();
        assertEquals("Leo had a nap", shown.extras.getString(Notification.EXTRA_TEXT));

        // The content intent is replayed into NotificationHandleService.onHandleIntent directly,
        // unlike tap(), which goes through NotificationHandleReceiver.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(NotificationHandleService.class, tap).create().get().onHandleIntent(tap);
        assertEquals(SplashActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenReachesTheBackendOnce() {
        signIn("ann@example.com");
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.onNewToken("token-1");
        // The device runs the job that onNewToken enqueued.
        boolean enqueued = false;
        // Every pending job is scanned instead of one job id, so the check holds whatever id the
        // job was scheduled under.
        for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            enqueued |= pending.getService().getClassName().equals(RegistrationIntentService.class.getName());
        }
        assertTrue(enqueued);
        RegistrationIntentService job = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // The test runs the job by hand and passes the token as the "arg.token" extra.
        Intent work = new Intent().putExtra("arg.token", "token-1");
        job.onHandleWork(work);
        assertEquals(Collections.singletonList("token-1"), backend.deviceTokens("ann@example.com"));
        assertEquals("token-1", new AppSettings(app).getSavedToken());

        // Counting backend requests around a second run with the same token checks that a token
        // already saved is not sent again.
        int requests = backend.requestCount();
        job.onHandleWork(work);
        assertEquals(requests, backend.requestCount());
    }

    private static RemoteMessage push(String title, String message) {
        return new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("title", title).addData("message", message).build();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shownNotification() {
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    private void tap(Notification notification) {
        PendingIntent pending = notification.contentIntent;
        // The PendingIntent's saved intent goes to a new NotificationHandleReceiver, as if the
        // system had fired it when the user tapped.
        new NotificationHandleReceiver().onReceive(app, shadowOf(pending).getSavedIntent());
    }
}
