/*
 * Returns ConnectivityManager.TYPE_WIFI or TYPE_MOBILE for a connected active network, else -1.
 */
package com.norralin.acrelapplication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current network type: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 when there is
 * no connection.
 */
public class NetUtil {

    @SuppressWarnings("deprecation")
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network falls through to -1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityManager.TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityManager.TYPE_MOBILE;
            }
        }
        // A connected network of another type, such as ethernet, also gives -1.
        return -1;
    }
}
