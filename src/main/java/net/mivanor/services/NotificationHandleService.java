/*
 * Handles a tap on the push notification. With activities active, it opens the home screen only
 * when the last tracked state is inactive; with none active, it opens the splash screen.
 */
package net.mivanor.services;

import android.app.IntentService;
import android.content.Intent;

import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.splash.SplashActivity;
import net.mivanor.utilities.ActivityHelper;

public class NotificationHandleService extends IntentService {

    private static final String TAG = NotificationHandleService.class.getSimpleName();

    public NotificationHandleService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (ActivityHelper.getInstance().getActiveActivities() > 0) {

            if (!ActivityHelper.getInstance().isLastStateActive()) {

                HomeActivity.show(getApplicationContext());
            }

        } else {

            SplashActivity.show(this);
        }
    }
}
