/*
 * Receives push messages and, unless an activity is active and its last tracked state is active,
 * turns each one that carries a message into a system notification. Shown messages pile up in a
 * static list, newest first, which persists across calls until clearMessages empties it. While
 * more than one is stored, the notification shows a count title and an inbox of the latest lines.
 * Every notification uses the same id, so each new one replaces the last, and tapping it starts
 * NotificationHandleService.
 */
package net.mivanor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.utilities.ActivityHelper;
import net.mivanor.utilities.Utils;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = MyGcmListenerService.class.getSimpleName();

    private static final int    NOTIFICATION_ID = 1;

    private static final String ARG_PUSH_MESSAGE           = "message";
    private static final String ARG_PUSH_TITLE             = "title";
    private static final String ARG_PUSH_CONTENT_AVAILABLE = "content-available";

    /**
     * Static, so it outlives each service instance; it only shrinks through clearMessages.
     */
    private static List<String> messages = new ArrayList<>();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        Log.d(TAG, "onMessageReceived: " + Utils.getBundleAsString(data));

        boolean isActive = ActivityHelper.getInstance().getActiveActivities() != 0;
        // False whenever no activity is active, so the check below reduces to "not
        // lastStateActive".
        boolean lastStateActive = isActive && ActivityHelper.getInstance().isLastStateActive();

        // Pushes that arrive while the app is active and in the foreground are only logged, not
        // stored or shown.
        if (!isActive || !lastStateActive) {

            Log.d(TAG, "onMessageReceived: inactive");
            parseIncomingPush(data);

        } else {

            Log.d(TAG, "onMessageReceived: active");

        }
    }

    private void parseIncomingPush(Bundle data) {

        String title       = data.getString(ARG_PUSH_TITLE);
        String message     = data.getString(ARG_PUSH_MESSAGE);

        Log.d(TAG, "parseIncomingPush: " + title + ", " + message);

        // Pushes without a message key are only logged; a null title is passed on as is.
        if (message != null) showNotificationMessage(title, message);
    }

    private void showNotificationMessage(String title, String message) {

        // Inserting at index 0 keeps the newest message first, so the inbox lines run newest to
        // oldest.
        messages.add(0, message);

        PendingIntent pending = getNotificationPendingItem();
        Bitmap appBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // With two or more stored messages, the title comes from the template filled with the
        // count instead of the push title; the content text is always the newest message.
        Notification.Builder builder = new Notification.Builder(this)
                                             .setContentTitle(messages.size() > 1 ? getString(R.string.notifications_title_template, messages.size()) : title)
                                             .setContentText(message)
                                             .setSmallIcon(R.drawable.ic_notification)
                                             .setLargeIcon(appBitmap)
                                             .setAutoCancel(true)
                                             .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                             .setContentIntent(pending);

        if (messages.size() > 1) {

            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

            // Adds at most six lines, indexes 0 to 5; the summary counts the messages past them.
            for (int i = 0; i < messages.size() && i <= 5; i++) inboxStyle.addLine(messages.get(i));

            // For example, 8 stored messages give a summary count of 2.
            if (messages.size() > 6) inboxStyle.setSummaryText(getString(R.string.summary_text_template, messages.size() - 6));

            builder.setStyle(inboxStyle);

        } else {

            // A single stored message gets the expandable big text style instead of an inbox.
            builder.setStyle(new Notification.BigTextStyle());
        }

        Notification notification = builder.build();

        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);

        appBitmap.recycle();
    }

    private PendingIntent getNotificationPendingItem() {

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent each time,
        // updated in place.
        return PendingIntent.getService(this, 0, new Intent(this, NotificationHandleService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * After this, the next push starts a fresh single-message notification.
     */
    public static void clearMessages() {

        messages.clear();
    }
}
