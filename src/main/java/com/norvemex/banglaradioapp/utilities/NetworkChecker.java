/*
 * Reports connectivity through a two-method callback, chosen synchronously from the active
 * network.
 */
package com.norvemex.banglaradioapp.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    /**
     * Exactly one of these methods is called per check.
     */
    public interface ConnectionCallback {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Calls back at once, on the caller's thread, with the state of the active network.
     */
    public static void checkConnection(Context context, ConnectionCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active, which counts as disconnected, as does a network that
        // exists but is not connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            callback.onConnected();
        } else {
            callback.onDisconnected();
        }
    }
}
