/*
 * Callback receiving a contact list; the callers in this package always pass a non-null list,
 * empty on error.
 */
package com.jalmezo.callscreen.callflash.module.contacticon;

import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;

import java.util.ArrayList;

public interface ContactsCallBack {
    void success(ArrayList<PersonaliseContact> list);
}
