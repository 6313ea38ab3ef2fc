/*
 * Sends named events to Firebase Analytics through one lazily created instance, made with
 * double-checked locking on a volatile field. Each event carries no parameters, and any exception
 * while logging is printed and swallowed.
 */
package com.jalmezo.callscreen.callflash.utils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmezo.callscreen.callflash.FlashApplication;

/** Analytics events. */
public class FirebaseUtils {
    private static volatile FirebaseUtils instance;

    private FirebaseUtils() {
    }

    public static FirebaseUtils getInstance() {
        if (instance == null) {
            synchronized (FirebaseUtils.class) {
                if (instance == null) instance = new FirebaseUtils();
            }
        }
        return instance;
    }

    public void logEvent(String name) {
        try {
            FirebaseAnalytics.getInstance(FlashApplication.getInstance()).logEvent(name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
