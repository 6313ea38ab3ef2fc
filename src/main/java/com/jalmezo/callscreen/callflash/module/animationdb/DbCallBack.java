/*
 * Callback reporting whether storing or reading the default theme succeeded, along with the theme
 * involved.
 */
package com.jalmezo.callscreen.callflash.module.animationdb;

import com.jalmezo.callscreen.callflash.bean.HomeInfo;

public interface DbCallBack {
    void onResult(boolean isSuccess, HomeInfo homeInfo);
}
