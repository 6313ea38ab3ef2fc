/*
 * Formats a Date as 24-hour hours and minutes in the device's default locale, building a new
 * formatter per call.
 */
package com.jalmezo.callscreen.callflash.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Time of day, e.g. "14:05". */
    public static String getFormatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }
}
