/*
 * Reads and writes the app's settings as typed values in one private SharedPreferences file, each
 * under its own key constant. Every getter supplies a default used until its setter has run, and
 * every setter writes through apply, so later reads see the change at once while the disk write
 * happens in the background. All methods but the language pair reach the file through the
 * application instance.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmezo.callscreen.callflash.FlashApplication;

/** App settings in the "callflash" SharedPreferences. */
public class AppPreferences {
    private static final String NAME = "callflash";
    private static final String APPLY_AD_CACHE_TIME = "apply_interstitial_ad_cache_time";
    private static final String FIRST_ENTER_MAIN = "first_enter_main";
    private static final String FIRST_SHOW_PER_DIALOG = "first_show_per_dialog";
    private static final String LAST_DAYS = "last_days";
    private static final String VERSION = "version";
    private static final String UPDATE_TIME = "update_time";
    private static final String SHOW_RATE = "show_rate";
    private static final String LANGUAGE = "language";
    private static final String ONLY_WIFI = "only_wifi_auto_download";
    private static final String CALL_SCREEN = "call_screen";
    private static final String CALL_ID = "call_id";
    private static final String HANGUP_DIALOG = "hangup_dialog";
    private static final String LED_FLASH = "led_flash";

    /**
     * Shared by every setting except the language, which goes through the Context overload.
     */
    private static SharedPreferences sp() {
        return sp(FlashApplication.getInstance());
    }

    private static SharedPreferences sp(Context context) {
        // Going through the application context means a passed activity is not kept; the system
        // caches one instance per file name, so all callers share the same object and see each
        // other's edits.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 means no cache time has been stored yet.
     */
    public static long getApplyInterstitialAdCacheTime() {
        return sp().getLong(APPLY_AD_CACHE_TIME, 0L);
    }

    public static void setApplyInterstitialAdCacheTime(long time) {
        sp().edit().putLong(APPLY_AD_CACHE_TIME, time).apply();
    }

    /**
     * Defaults to true until setFirstEnterMain(false) is stored, so a fresh install counts as the
     * first entry.
     */
    public static boolean getFirstEnterMain() {
        return sp().getBoolean(FIRST_ENTER_MAIN, true);
    }

    public static void setFirstEnterMain(boolean first) {
        sp().edit().putBoolean(FIRST_ENTER_MAIN, first).apply();
    }

    public static boolean getFirstShowPerDialog() {
        return sp().getBoolean(FIRST_SHOW_PER_DIALOG, true);
    }

    public static void setFirstShowPerDialog(boolean first) {
        sp().edit().putBoolean(FIRST_SHOW_PER_DIALOG, first).apply();
    }

    /** First-use time in ms, 0 when none is stored. */
    public static long getLastDays() {
        return sp().getLong(LAST_DAYS, 0L);
    }

    public static void setLastDays(long time) {
        sp().edit().putLong(LAST_DAYS, time).apply();
    }

    /** The version stored by setNewVersion, null on a first launch. */
    public static String getLastVersion() {
        return sp().getString(VERSION, null);
    }

    public static void setNewVersion(String version) {
        sp().edit().putString(VERSION, version).apply();
    }

    /** The time stored by setUpdateTime, 0 when none. */
    public static long getLastUpdateTime() {
        return sp().getLong(UPDATE_TIME, 0L);
    }

    /**
     * Stores the current wall-clock time in milliseconds rather than a passed value.
     */
    public static void setUpdateTime() {
        sp().edit().putLong(UPDATE_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean getShowRate() {
        return sp().getBoolean(SHOW_RATE, true);
    }

    public static void setShowRate(boolean show) {
        sp().edit().putBoolean(SHOW_RATE, show).apply();
    }

    /** The chosen language code, "" for the system language. */
    public static String getSwitchLanguage(Context context) {
        return sp(context).getString(LANGUAGE, "");
    }

    public static void setSwitchLanguage(Context context, String language) {
        sp(context).edit().putString(LANGUAGE, language).apply();
    }

    /**
     * Defaults to true until a choice is stored.
     */
    public static boolean isOnlyWifiAutoDownload() {
        return sp().getBoolean(ONLY_WIFI, true);
    }

    public static void setOnlyWifiAutoDownload(boolean onlyWifi) {
        sp().edit().putBoolean(ONLY_WIFI, onlyWifi).apply();
    }

    /**
     * Read by PhoneStateReceiver on every ringing and idle state; the default of true turns the
     * call screen on after install.
     */
    public static boolean isOpenCallScreen() {
        return sp().getBoolean(CALL_SCREEN, true);
    }

    public static void setCallScreen(boolean open) {
        sp().edit().putBoolean(CALL_SCREEN, open).apply();
    }

    public static boolean isOpenCallId() {
        return sp().getBoolean(CALL_ID, true);
    }

    public static void setOpenCallId(boolean open) {
        sp().edit().putBoolean(CALL_ID, open).apply();
    }

    /**
     * Checked together with isOpenCallScreen when a call ends; both must be true for
     * HangupActivity to open.
     */
    public static boolean isOpenHangupDialog() {
        return sp().getBoolean(HANGUP_DIALOG, true);
    }

    public static void setOpenHangupDialog(boolean open) {
        sp().edit().putBoolean(HANGUP_DIALOG, open).apply();
    }

    /**
     * The only switch in this file that defaults to false.
     */
    public static boolean isOpenLEDFlash() {
        return sp().getBoolean(LED_FLASH, false);
    }

    public static void setLEDFlash(boolean open) {
        sp().edit().putBoolean(LED_FLASH, open).apply();
    }
}
