package com.jalmezo.callscreen.callflash.module.contacticon;

/**
 * Exactly one of these methods is called per lookup.
 */
public interface NameCallBack {
    /** name is null when the number is not a contact. */
    void onSuccess(String name);

    /** No contacts permission, or the lookup failed. */
    void onFailure();
}
