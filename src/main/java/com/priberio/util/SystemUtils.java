/*
 * Reports whether the device has a connected network, using the system ConnectivityManager.
 */
package com.priberio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetAviable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network, as when no network is up, counts as not connected.
        return info != null && info.isConnected();
    }
}
