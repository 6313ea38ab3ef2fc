/*
 * Callback with three outcomes of an update check: a newer version with its content, already up to
 * date, or the check failed.
 */
package com.jalmezo.callscreen.callflash.module.update;

public interface UpdateCallBack {
    void onUpdate(String content);

    void onNoUpdate();

    void onFailure();
}
