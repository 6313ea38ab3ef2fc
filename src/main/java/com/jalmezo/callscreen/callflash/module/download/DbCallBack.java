/*
 * Callback reporting whether a download record was stored, along with the record involved.
 */
package com.jalmezo.callscreen.callflash.module.download;

import com.jalmezo.callscreen.callflash.bean.DownloadInfo;

public interface DbCallBack {
    void onResult(boolean isSuccess, DownloadInfo info);
}
