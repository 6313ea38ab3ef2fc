/*
 * Callback reporting whether a contacts-table write finished without error.
 */
package com.jalmezo.callscreen.callflash.module.contacticon;

public interface ContactsDbCallBack {
    void success(boolean success);
}
