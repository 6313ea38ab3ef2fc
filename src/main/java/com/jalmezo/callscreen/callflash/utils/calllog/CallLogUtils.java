package com.jalmezo.callscreen.callflash.utils.calllog;

import android.text.TextUtils;

public class CallLogUtils {

    /** True for a hidden number: empty, without digits, or a negative private-number code ("-1", "-2"). */
    public static boolean isUnkonwnNumber(String number) {
        if (TextUtils.isEmpty(number)) return true;
        String n = number.trim();
        // The number is trimmed first, so " -1 " counts. "Private" has no digit and is unknown
        // too.
        if (n.matches("-\\d+")) return true;
        return !n.matches(".*\\d.*");
    }
}
