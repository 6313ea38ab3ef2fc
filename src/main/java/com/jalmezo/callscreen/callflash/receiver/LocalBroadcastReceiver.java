/*
 * Passes each broadcast it receives, unchanged, to the listener fixed at construction, so a caller
 * can react to an action without subclassing BroadcastReceiver.
 */
package com.jalmezo.callscreen.callflash.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each received (local) broadcast on to its listener. */
public class LocalBroadcastReceiver extends BroadcastReceiver {
    private final onCallListener listener;

    public interface onCallListener {
        void onBroadcastReceived(Intent intent);
    }

    public LocalBroadcastReceiver(onCallListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed; the broadcast is then dropped.
        if (listener != null) listener.onBroadcastReceived(intent);
    }
}
