/*
 * Watches the system's close-system-dialogs broadcast and maps its reason extra to the listener:
 * "homekey" to onHomePressed and "recentapps" to onHomeLongPressed. startWatch registers one
 * receiver on the application context and stopWatch unregisters it; a second start or stop does
 * nothing.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Reports presses of the Home and Recents keys while watching. */
public class HomeListener {
    private static final String REASON = "reason";
    private static final String HOME_KEY = "homekey";
    private static final String RECENT_APPS = "recentapps";

    private final Context context;
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeListener(Context context) {
        // Holding the application context keeps an activity from being retained; registration
        // lasts until stopWatch, whatever the caller's lifetime.
        this.context = context.getApplicationContext();
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The listener is read at each broadcast, so it may be set or changed after
                // startWatch; other reasons are ignored.
                if (listener == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) return;
                String reason = intent.getStringExtra(REASON);
                if (HOME_KEY.equals(reason)) {
                    listener.onHomePressed();
                } else if (RECENT_APPS.equals(reason)) {
                    listener.onHomeLongPressed();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Not exported on API 33 and up: apps cannot send to it, while the system broadcast still
        // arrives.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
        receiver = null;
    }
}
