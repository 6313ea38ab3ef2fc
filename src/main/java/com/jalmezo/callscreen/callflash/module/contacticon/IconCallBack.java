package com.jalmezo.callscreen.callflash.module.contacticon;

import android.graphics.Bitmap;

/**
 * Called once per loadContactIcon, on the caller's thread.
 */
public interface IconCallBack {
    /** bitmap is null when the number has no contact photo. */
    void onSuccess(Bitmap bitmap);
}
