/*
 * Wraps the two TelecomManager call controls behind an API-level and ANSWER_PHONE_CALLS check;
 * when either fails, both methods do nothing and endCall reports false. A successful endCall also
 * sets PhoneStateReceiver.declined, which the receiver reads at the next idle state to label the
 * hang-up and then clears.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;

import com.jalmezo.callscreen.callflash.receiver.PhoneStateReceiver;

/** Ends or answers the current call through TelecomManager. */
public class CallUtils {

    /**
     * Returns null rather than throwing when the permission is missing, so both callers
     * null-check.
     */
    private static TelecomManager telecom(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)
                != PackageManager.PERMISSION_GRANTED) {
            if (LogE.isLog) LogE.e("wbb", "CallUtils: ANSWER_PHONE_CALLS not granted");
            return null;
        }
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public static boolean endCall(Context context) {
        // TelecomManager.endCall exists from API 28; older versions just report false.
        if (Build.VERSION.SDK_INT < 28) return false;
        TelecomManager tm = telecom(context);
        try {
            if (tm == null || !tm.endCall()) return false;
            // Declined by the user: the call's end opens the hang-up screen as such.
            PhoneStateReceiver.declined = true;
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static void acceptRingingCall(Context context) {
        if (Build.VERSION.SDK_INT < 26) return;
        TelecomManager tm = telecom(context);
        try {
            if (tm != null) tm.acceptRingingCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
