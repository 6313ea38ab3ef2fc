/*
 * Callback reporting whether assigning a theme to contacts completed without error.
 */
package com.jalmezo.callscreen.callflash.module.selectcontacts;

public interface SelectCallBack {
    void onSuccess(boolean isSuccess);
}
