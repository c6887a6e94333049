/*
 * Reports the active network as -1 when none is connected, 2 for Wi-Fi and 1 for any other
 * connected type.
 */
package com.sytanix.changsha.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
    /** -1 no network, 1 mobile, 2 Wi-Fi. */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every connected type other than Wi-Fi, not only mobile, yields 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }
}
