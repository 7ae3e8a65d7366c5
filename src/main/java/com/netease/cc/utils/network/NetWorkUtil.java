/*
 * Checks whether the device has a connected network. A null Context or missing ConnectivityManager
 * counts as offline.
 */
package com.netease.cc.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class NetWorkUtil {

    private NetWorkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that exists but is not connected, for example while it is still
        // connecting, also counts as unavailable.
        return info != null && info.isConnected();
    }
}
