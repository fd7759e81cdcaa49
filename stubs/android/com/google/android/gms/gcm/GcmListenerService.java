// Stand-in for GcmListenerService of legacy Google Cloud Messaging (play-services-gcm), which no registry
// serves. Written from MyGcmListenerService's calls.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives push messages: an incoming com.google.android.c2dm.intent.RECEIVE intent's extras go
 * to {@link #onMessageReceived(String, Bundle)}, with the "from" extra as the sender.
 */
public abstract class GcmListenerService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Called with the message's sender and its data. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every RECEIVE reaches onMessageReceived; the library sends deleted-message and send
        // events to other callbacks.
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
