/*
 * Answers whether a network is connected, and whether that network is mobile data, from the
 * ConnectivityManager's active NetworkInfo; a missing manager or no active network reads as false.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("deprecation")
public class CheckNet {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True when the active network is mobile data. */
    public static boolean isTraffic(Context context) {
        NetworkInfo info = activeInfo(context);
        // Wi-Fi, ethernet and other types give false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
