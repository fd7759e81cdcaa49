/*
 * Receives Firebase push messages and token refreshes. A message is only logged when at least one
 * activity exists and the last recorded lifecycle state is resumed. Otherwise its data map is read
 * and shown as a notification. Message texts pile up newest-first in a static list shared across
 * calls, and one notification id is reused and turned into an inbox summary until clearMessages
 * empties the list. New tokens are handed to RegistrationIntentService.
 */
package net.mivanor.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.mivanor.R;
import net.mivanor.utilities.ActivityHelper;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = MyFcmListenerService.class.getSimpleName();
    private static final String ARG_PUSH_TITLE = "title";
    private static final String ARG_PUSH_MESSAGE = "message";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static, so texts survive across service instances for the life of the process; only
     * clearMessages empties it.
     */
    private static List<String> messages = new ArrayList<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Both conditions must hold to skip the notification: a nonzero activity count and a
        // resumed last state.
        if (ActivityHelper.getInstance().getActiveActivities() != 0 && ActivityHelper.getInstance().isLastStateActive()) {
            Log.d(TAG, "onMessageReceived: active");
        } else {
            Log.d(TAG, "onMessageReceived: inactive");
            parseIncomingPush(remoteMessage.getData());
        }
    }

    private void parseIncomingPush(Map<String, String> data) {
        String title = data.get(ARG_PUSH_TITLE);
        String message = data.get(ARG_PUSH_MESSAGE);
        Log.d(TAG, "parseIncomingPush: " + title + ", " + message);
        // A push without a message key is dropped, while a null title is passed on.
        if (message != null) {
            showNotificationMessage(title, message);
        }
    }

    private void showNotificationMessage(String title, String message) {
        // Inserted at index 0, so the list runs newest first.
        messages.add(0, message);

        PendingIntent intent = getNotificationPendingItem();
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // With two or more stored texts, the title switches to the count template instead of the
        // push's own title.
        @SuppressLint("RestrictedApi") Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setContentTitle(messages.size() > 1 ? getString(R.string.notifications_title_template, messages.size()) : title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(intent);

        if (messages.size() > 1) {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            // The bound i <= 5 caps the inbox at six lines, the six newest texts.
            for (int i = 0; i < messages.size() && i <= 5; i++) {
                inboxStyle.addLine(messages.get(i));
            }

            // The summary counts the messages past the six lines: with 8 messages it reports 2
            // more.
            if (messages.size() > 6) {
                // Text past the six shown lines is counted, e.g. 9 stored texts give a summary of
                // 3.
                String text = getString(R.string.summary_text_template, messages.size() - 6);
                inboxStyle.setSummaryText(text);
            }
            notificationBuilder.setStyle(inboxStyle);
        } else {
            notificationBuilder.setStyle(new Notification.BigTextStyle());
        }

        Notification notif = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing NOTIFICATION_ID replaces the earlier notification instead of adding another.
        notificationManager.notify(NOTIFICATION_ID, notif);
        icon.recycle();
    }

    private PendingIntent getNotificationPendingItem() {
        Intent resultIntent = new Intent(this, NotificationHandleReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent, routed to
        // NotificationHandleReceiver rather than straight to an activity.
        return PendingIntent.getBroadcast(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Empties the stored texts, so the next push starts a fresh single-message notification.
     */
    public static void clearMessages() {
        messages.clear();
    }

    @Override
    public void onNewToken(String token) {
        // Each refreshed token goes to RegistrationIntentService, which drops null tokens and
        // skips tokens already saved.
        RegistrationIntentService.sendToken(this, token);
    }
}
