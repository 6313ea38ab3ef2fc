package com.jalmezo.callscreen.callflash.module.search;

import com.jalmezo.callscreen.callflash.bean.CallLogBean;

public interface SearchNumberDataCallBack {
    /** callLogBean is null when nothing was found. */
    void dataCallBack(CallLogBean callLogBean);
}
