/*
 * Checks for a newer app version. On a pool thread it fetches the server's version JSON and
 * compares its version string with the installed version name. It then posts exactly one of the
 * three callback methods to the main thread. compare ranks dot-separated versions numerically part
 * by part, so 1.10 outranks 1.9.
 */
package com.jalmezo.callscreen.callflash.module.update;

import android.os.Handler;
import android.os.Looper;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.module.HttpUtil;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.MyThreadPool;
import com.jalmezo.callscreen.callflash.utils.Utils;

import org.json.JSONObject;

/** Compares the server's version with the installed one. */
public class UpdateManager {

    public static void checkUpdate(final UpdateCallBack callBack) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Encoding the outcome in an int lets one main-thread post choose the callback
                // after the worker thread finishes.
                int state; // 1 update, 0 none, -1 failure
                String content = null;
                try {
                    JSONObject o = new JSONObject(HttpUtil.get("/version"));
                    // A missing content becomes an empty string, while a missing version makes
                    // getString throw and the outcome a failure.
                    content = o.optString("content", "");
                    // Only a strictly newer server version counts as an update; an equal or older
                    // one gives onNoUpdate.
                    state = compare(o.getString("version"), Utils.getVersionName(FlashApplication.getInstance())) > 0 ? 1 : 0;
                } catch (Exception e) {
                    if (LogE.isLog) LogE.e("wbb", "checkUpdate: " + e);
                    state = -1;
                }
                final int s = state;
                final String text = content;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (s == 1) callBack.onUpdate(text);
                        else if (s == 0) callBack.onNoUpdate();
                        else callBack.onFailure();
                    }
                });
            }
        });
    }

    /** Compares dot-separated version numbers (missing parts count as 0). */
    private static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        // Walks to the longer length. "1.2" vs "1.2.0" gives 0 because the missing third part
        // counts as 0, and "1.10" vs "1.9" gives 1 because 10 > 9.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = part(x, i) - part(y, i);
            // Only the sign is returned, so the caller's test is simply > 0.
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) return 0;
        // Cuts from the first non-digit onward: "3-beta" gives "3", and "rc1" gives "", which
        // counts as 0.
        String digits = parts[i].trim().replaceAll("\\D.*$", "");
        try {
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            // A digit run too large for a long also counts as 0.
            return 0;
        }
    }
}
