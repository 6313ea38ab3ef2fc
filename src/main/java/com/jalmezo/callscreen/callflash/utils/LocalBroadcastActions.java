/*
 * Builds each action from one package prefix plus its own name; PhoneStateReceiver sends
 * END_CALL_BROADCAST when a ringing call is answered or any call ends.
 */
package com.jalmezo.callscreen.callflash.utils;

/** Actions of the app's local broadcasts. */
public class LocalBroadcastActions {
    private static final String PREFIX = "com.jalmezo.callscreen.callflash.";
    public static final String DATA_UPDATE_BROADCAST = PREFIX + "DATA_UPDATE_BROADCAST";
    public static final String CONTACTS_DATA_UPDATE_BROADCAST = PREFIX + "CONTACTS_DATA_UPDATE_BROADCAST";
    public static final String END_CALL_BROADCAST = PREFIX + "END_CALL_BROADCAST";
}
