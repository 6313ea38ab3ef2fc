package com.jalmezo.callscreen.callflash.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalmezo.callscreen.callflash.activity.CallActivity;
import com.jalmezo.callscreen.callflash.activity.HangupActivity;
import com.jalmezo.callscreen.callflash.bean.CallLogBean;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.module.animationdb.DbCallBack;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.module.animationresource.AnimationResourceManager;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsDbManager;
import com.jalmezo.callscreen.callflash.module.search.SearchLocalDb;
import com.jalmezo.callscreen.callflash.module.search.SearchNumberDataCallBack;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;

/**
 * Follows the system's call state: a ringing call opens CallActivity with the theme to play, its answer closes it,
 * and the call's end closes it and opens HangupActivity. Each call's screens replace the last call's.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static so the call's state carries from one broadcast to the next, whichever receiver
     * instance gets it; the IDLE branch resets all four.
     */
    private static boolean ringing;
    private static boolean offHook;
    private static String number;
    /**
     * Set when the user declines the ringing call on CallActivity and CallUtils.endCall ends it.
     */
    public static boolean declined;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // From Android 9, with READ_CALL_LOG, RINGING comes twice (one without the number extra), in either
            // order: the screen opens once, with the number.
            if (Build.VERSION.SDK_INT >= 28 && !intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) return;
            // A RINGING without the number keeps the number already seen rather than clearing it.
            if (incoming != null) number = incoming;
            // Only the first RINGING of a call opens the screen; later ones can only fill in the
            // number.
            if (!ringing) {
                ringing = true;
                if (AppPreferences.isOpenCallScreen()) {
                    Intent call = new Intent(context, CallActivity.class);
                    // NEW_TASK is needed to start an activity from a receiver's context.
                    call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    call.putExtra("phone", number);
                    // A null number skips the contact lookup and goes straight to the default
                    // theme.
                    call.putExtra("data", themeFor(number));
                    context.startActivity(call);
                }
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Answered, here or elsewhere: the call screen closes as at the call's end.
            if (ringing) {
                // Sent only for a call that rang; an outgoing call goes OFFHOOK without ringing
                // and opens no screen.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocalBroadcastActions.END_CALL_BROADCAST));
            }
            // Read at IDLE to tell an answered call from one that was not.
            offHook = true;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Sent at every call end, even for a call that never rang, so an open call screen
            // always closes.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocalBroadcastActions.END_CALL_BROADCAST));
            // Only a call that rang gets the hang-up screen, and only with both settings on.
            if (ringing && AppPreferences.isOpenCallScreen() && AppPreferences.isOpenHangupDialog()) {
                Intent hangup = new Intent(context, HangupActivity.class);
                hangup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // offHook is checked first, so an answered call is "outHangup" whatever declined
                // holds; neither set gives "unAnswerHangup".
                hangup.putExtra("hanguptype", offHook ? "outHangup" : declined ? "initiativeHangup" : "unAnswerHangup");
                hangup.putExtra("Hangup", callLog(number));
                context.startActivity(hangup);
            }
            // Reset after use so the next call starts with none of this call's state.
            ringing = false;
            offHook = false;
            declined = false;
            number = null;
        }
    }

    /**
     * The theme of the number's contact, else the default theme, else the bundled one.
     */
    private static HomeInfo themeFor(String phone) {
        HomeInfo theme = phone == null ? null : ContactsDbManager.getContactTheme(phone);
        if (theme != null) return theme;
        // One-element array so the anonymous callback can set it; found[0] is read right after the
        // call, so only a callback run before getDefalutAnimatonInfo returns counts.
        final HomeInfo[] found = new HomeInfo[1];
        DefalutAnimationManager.getDefalutAnimatonInfo(new DbCallBack() {
            @Override
            public void onResult(boolean result, HomeInfo homeInfo) {
                found[0] = homeInfo;
            }
        });
        if (found[0] != null) return found[0];
        // Used when neither the contact nor the default theme gave one.
        return AnimationResourceManager.getAnimationResources().get(0);
    }

    /**
     * The number with what the caller-ID store knows of it.
     */
    private static CallLogBean callLog(final String phone) {
        final CallLogBean[] bean = {new CallLogBean()};
        bean[0].setNumber(phone);
        if (phone != null) {
            // As in themeFor, only a result delivered before searchLocalNumber returns replaces
            // the bare number; a null result keeps it.
            SearchLocalDb.searchLocalNumber(phone, new SearchNumberDataCallBack() {
                @Override
                public void dataCallBack(CallLogBean callLogBean) {
                    if (callLogBean != null) bean[0] = callLogBean;
                }
            });
        }
        return bean[0];
    }
}
