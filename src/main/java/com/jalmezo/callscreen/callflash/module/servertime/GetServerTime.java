/*
 * Fetches the server's time on a pool thread and only logs its offset from the device clock;
 * nothing is stored or returned.
 */
package com.jalmezo.callscreen.callflash.module.servertime;

import android.content.Context;

import com.jalmezo.callscreen.callflash.module.HttpUtil;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.MyThreadPool;

import org.json.JSONObject;

/** Asks the server for its time and logs the offset to the local clock. */
public class GetServerTime {

    public static void getServerTime(Context context) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A positive offset means the server is ahead: a server time of 1000500
                    // against a local 1000000 logs 500. A reply without a numeric "time" field
                    // throws and is logged.
                    long serverTime = new JSONObject(HttpUtil.get("/time")).getLong("time");
                    if (LogE.isLog) LogE.e("wbb", "server time offset ms: " + (serverTime - System.currentTimeMillis()));
                } catch (Exception e) {
                    if (LogE.isLog) LogE.e("wbb", "getServerTime: " + e);
                }
            }
        });
    }
}
