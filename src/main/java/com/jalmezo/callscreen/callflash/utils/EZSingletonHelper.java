/*
 * Works out the international calling code for the device's region and caches it in a static
 * field; initContryCode reloads it from the application, while getCurrentCode loads it only on
 * first use. Both are synchronized on the class, so one load at a time sets the cache.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.bean.CountryCodeBean;

import java.util.Locale;

/** The calling code of the user's country (SIM, then network, then locale). */
public class EZSingletonHelper {
    private static CountryCodeBean current;

    public static synchronized void initContryCode() {
        current = load(FlashApplication.getInstance());
    }

    public static synchronized CountryCodeBean getCurrentCode(Context context) {
        if (current == null) current = load(context);
        return current;
    }

    private static CountryCodeBean load(Context context) {
        String region = null;
        TelephonyManager tm = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            region = tm.getSimCountryIso();
            if (TextUtils.isEmpty(region)) region = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(region)) region = Locale.getDefault().getCountry();
        // The phone number library expects upper-case region codes such as "US".
        region = region == null ? "" : region.toUpperCase(Locale.ROOT);
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        CountryCodeBean bean = new CountryCodeBean();
        // An unknown region yields 0, stored as an empty string; for region "US" the code is 1,
        // stored as "1".
        bean.setCountry_code(code == 0 ? "" : String.valueOf(code));
        if (LogE.isLog) LogE.e("wbb", "country: " + region + " code: " + bean.getCountry_code());
        return bean;
    }
}
