/*
 * Handles a tap on the push notification. With no live activities it opens SplashActivity; with
 * live activities it opens HomeActivity only when the last recorded state is paused, and does
 * nothing when one is resumed.
 */
package net.mivanor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.splash.SplashActivity;
import net.mivanor.utilities.ActivityHelper;

public class NotificationHandleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ActivityHelper.getInstance().getActiveActivities() > 0) {
            if (!ActivityHelper.getInstance().isLastStateActive()) {
                HomeActivity.show(context);
            }
        } else {
            SplashActivity.show(context);
        }
    }
}
