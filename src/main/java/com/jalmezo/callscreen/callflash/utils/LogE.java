/*
 * Logs at error level, printing a null message as "null"; callers check isLog first.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.util.Log;

public class LogE {
    public static boolean isLog = true;

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
