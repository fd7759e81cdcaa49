// Stand-in for InstanceIDListenerService of legacy Google Cloud Messaging (play-services-gcm / iid), which
// no registry serves. Written from MyInstanceIDListenerService's calls.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The base of a service told when the instance token must be refreshed; nothing here sends that.
 */
public class InstanceIDListenerService extends Service {

    /** Called when the token should be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
