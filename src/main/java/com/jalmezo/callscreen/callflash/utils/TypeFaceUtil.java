/*
 * Lazily creates one normal-weight sans-serif Typeface and returns that same instance on every
 * later call.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.graphics.Typeface;

public class TypeFaceUtil {
    /**
     * Null until the first call fills it.
     */
    private static Typeface robotoRegular;

    /** Roboto is Android's sans-serif family. */
    public static Typeface getRobotoRegular() {
        if (robotoRegular == null) robotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        return robotoRegular;
    }
}
