/*
 * Starts a phone call from an activity, choosing a direct call or the dialer by whether CALL_PHONE
 * is granted.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

public class DialUtils {

    /** Calls the number directly when CALL_PHONE is granted, else opens the dialer with it. */
    public static void callPhone(Activity activity, String number) {
        // A null activity or number does nothing.
        if (activity == null || number == null) return;
        boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        // For example number 123 becomes the uri tel:123.
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Any failure to start is caught and printed; the caller gets no result.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
