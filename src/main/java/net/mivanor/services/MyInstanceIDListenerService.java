/*
 * Receives token refresh callbacks but takes no action on them.
 */
package net.mivanor.services;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
    }
}
