package net.mivanor.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, checked before each request.
 */
public class ConnectionHelper {

    /**
     * True when the active network is connected; false with no active network or no context
     * (a fragment that is no longer attached).
     */
    public static boolean isConnected(Context context) {
        // A null context counts as offline, so a detached fragment starts no request.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, for example in airplane mode. Connected means a network
        // is up, not that the server can be reached.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
