/*
 * Looks up a phone number on the server from a pool thread and parses the JSON reply into a
 * CallLogBean. On the main thread it caches a found bean through SearchLocalDb.save, then hands
 * the bean to the callback. Any failure, whether a request error, an unparsable reply or a null
 * number, reaches the callback as null.
 */
package com.jalmezo.callscreen.callflash.module.search;

import android.os.Handler;
import android.os.Looper;

import com.jalmezo.callscreen.callflash.bean.CallLogBean;
import com.jalmezo.callscreen.callflash.module.HttpUtil;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.MyThreadPool;

import org.json.JSONObject;

import java.net.URLEncoder;

/** Caller-ID lookup on the server; a found record is kept in the local store. */
public class SearchNumberManager {

    /** Callback on main with the record, or null when unknown (404) or on failure. */
    public static void searchNumber(String countryCode, String simCode, int type, final String number, String token,
                                    String version, final SearchNumberDataCallBack callBack) {
        // countryCode takes precedence over simCode; if both are null, an empty country is sent.
        final String country = countryCode != null ? countryCode : (simCode != null ? simCode : "");
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CallLogBean bean = null;
                try {
                    // URLEncoder turns '+' into %2B and spaces into '+', so an international
                    // number survives the query string. A null number throws here and ends as a
                    // null result.
                    JSONObject o = new JSONObject(HttpUtil.get("/search?number=" + URLEncoder.encode(number, "UTF-8")
                            + "&country=" + URLEncoder.encode(country, "UTF-8")));
                    // A bean is built for any parseable reply, even one with no fields, and is
                    // therefore cached.
                    bean = new CallLogBean();
                    bean.setNumber(number);
                    // optString with a null fallback leaves missing keys null instead of turning
                    // them into empty strings.
                    bean.setSearch_name(o.optString("name", null));
                    bean.setType_label(o.optString("type_label", null));
                    bean.setReport_count(o.optString("report_count", null));
                    bean.setBelong_area(o.optString("belong_area", null));
                    bean.setCountry(o.optString("country", null));
                } catch (Exception e) {
                    if (LogE.isLog) LogE.e("wbb", "searchNumber: " + e);
                }
                final CallLogBean result = bean;
                // Save and callback run in sequence on the main thread, so the callback sees the
                // row already written.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) SearchLocalDb.save(result);
                        callBack.dataCallBack(result);
                    }
                });
            }
        });
    }
}
