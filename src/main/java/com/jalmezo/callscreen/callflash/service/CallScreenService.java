/*
 * Answers each call the system hands to the screening role with a default response, which neither
 * blocks, rejects nor silences it, after an optional log line.
 */
package com.jalmezo.callscreen.callflash.service;

import android.telecom.Call;
import android.telecom.CallScreeningService;

import androidx.annotation.RequiresApi;

import com.jalmezo.callscreen.callflash.utils.LogE;

/** Holder of the call-screening role: lets every call through. */
@RequiresApi(24)
public class CallScreenService extends CallScreeningService {

    @Override
    public void onScreenCall(Call.Details details) {
        if (LogE.isLog) LogE.e("wbb", "onScreenCall");
        respondToCall(details, new CallResponse.Builder().build());
    }
}
