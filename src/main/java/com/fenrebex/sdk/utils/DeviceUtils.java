/*
 * Tells whether the device is on Wi-Fi, on another network or not connected, from
 * ConnectivityManager's active network, using the context found by AppContext.
 */
package com.fenrebex.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    // 1 on Wi-Fi, 2 on any other connected network, 0 when not connected or unknown.
    public static int getNetworkType() {
        Context context = AppContext.get();
        // With no running Application there is nothing to ask, so the result is 0.
        if (context == null) return 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not yet connected counts as 0.
            if (info == null || !info.isConnected()) return 0;
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (SecurityException e) {
            return 0;
        }
    }
}
