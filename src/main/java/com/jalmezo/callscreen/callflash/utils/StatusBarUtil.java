/*
 * Turns an activity's status bar white with dark icons on API 23 and later; a null activity or an
 * older version is left untouched.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** White status bar with dark icons (API 23+). */
    @SuppressWarnings("deprecation")
    public static void statusBarLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 23) return;
        Window window = activity.getWindow();
        // The translucent flag has to be cleared, or the window ignores setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        // OR-ing keeps the system UI flags already set on the decor view and adds the one that
        // turns the icons dark.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
