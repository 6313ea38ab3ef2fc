package com.jalmezo.callscreen.callflash.service;

import android.service.notification.NotificationListenerService;

import com.jalmezo.callscreen.callflash.utils.LogE;

/**
 * Notification listener whose access the app asks for before Android 10; being bound keeps the
 * app's process running for incoming calls.
 */
public class NLService extends NotificationListenerService {

    /**
     * No notification is read or acted on; a connection is only logged.
     */
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        if (LogE.isLog) LogE.e("wbb", "NLService connected");
    }
}
