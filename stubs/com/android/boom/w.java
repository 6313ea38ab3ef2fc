// Stand-in for com.android.boom.w: unidentified outside code (obfuscated, origin unknown), called by MainActivity
// only in non-debuggable builds. What it did cannot be known, so this stand-in does nothing.
package com.android.boom;

import android.app.Activity;

public final class w {
    private w() {
    }

    /** Does nothing (unidentified outside code). */
    public static void a(Activity activity) {
    }
}
