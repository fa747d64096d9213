/*
 * Reports whether the device has an active, connected network, and answers false when the
 * connectivity service or the active network is absent.
 */
package com.branelix.subjectassessment.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class checkConnectivity {
    /**
     * True when a network is up.
     */
    public boolean check(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
