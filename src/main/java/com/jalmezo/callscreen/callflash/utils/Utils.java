/*
 * Static helpers that work from a context. They read and switch the resource locale, read the
 * debuggable flag and the version name, check for a camera flash and the device maker, open the
 * store page, sanitize file names and pass the network check on to CheckNet. The methods share no
 * state. isSupportLED gets the application through FlashApplication.getInstance(), so that
 * instance has to exist before it is called, while every other method acts on the context it is
 * given.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalmezo.callscreen.callflash.FlashApplication;

import java.util.Locale;

public class Utils {
    /** Makers whose systems need the screen kept open for the call screen. */
    private static final String[] SPECIAL_DEVICES = {"vivo", "oppo", "realme", "oneplus"};

    private static Locale currentLocale(Configuration config) {
        // API 24 added a locale list, whose first entry is the primary locale; older versions fall
        // back to the deprecated single field.
        return Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
    }

    public static boolean isArabic(Context context) {
        Locale locale = currentLocale(context.getResources().getConfiguration());
        // Only the language code is compared, so Arabic in any region matches.
        return locale != null && "ar".equals(locale.getLanguage());
    }

    /** Applies the language to the context's resources; empty means the system language. */
    @SuppressWarnings("deprecation")
    public static void switchLanguage(Context context, String language) {
        Resources res = context.getResources();
        // The change is made on a copy and only takes effect when updateConfiguration applies it.
        Configuration config = new Configuration(res.getConfiguration());
        Locale locale = TextUtils.isEmpty(language)
                ? currentLocale(Resources.getSystem().getConfiguration()) : new Locale(language);
        config.setLocale(locale);
        // Only strings and resources loaded from this Resources object after the call see the new
        // locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static boolean isApkDebugable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string, not null.
            return "";
        }
    }

    public static boolean isSupportLED() {
        return FlashApplication.getInstance().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean judgeIsSpecialDevice() {
        // Locale.ROOT keeps the device locale from changing how letters are lower-cased. A null
        // manufacturer becomes empty and matches no entry.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String s : SPECIAL_DEVICES) {
            if (maker.contains(s)) return true;
        }
        return false;
    }

    /** Opens the app's store page, in the market app if there is one, else in the browser. */
    public static void showMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // This flag is needed when the context is not an activity, such as the application or a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused with a web address, so the new-task flag carries over.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // If no app can open either address, the failure is only printed.
                e2.printStackTrace();
            }
        }
    }

    /** Replaces characters that are not allowed in a file name with '_'. */
    public static String filenameFilter(String name) {
        // Each match becomes one '_', so "a/b:c" gives "a_b_c"; null stays null.
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static boolean CheckNetworkConnection(Context context) {
        return CheckNet.isNetworkAvailable(context);
    }
}
