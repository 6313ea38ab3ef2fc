/*
 * Resolves a phone number to a contact display name through the contacts provider and answers
 * synchronously through NameCallBack. There are three outcomes: onFailure when permission is
 * missing or the query throws; onSuccess(null) for a blank or unknown number; and onSuccess(name)
 * for a match.
 */
package com.jalmezo.callscreen.callflash.module.contacticon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;

/** Looks up the contact name of a phone number. */
public class ContactNameMananger {

    public static void loadContactName(String number, NameCallBack callBack) {
        Context context = FlashApplication.getInstance();
        // Permission is checked before the number, so a blank number without permission still
        // reports failure, not null.
        if (!PermissionUtil.checkSelfPermissionContacts(context)) {
            callBack.onFailure();
            return;
        }
        if (number == null || number.trim().isEmpty()) {
            callBack.onSuccess(null);
            return;
        }
        String name = null;
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            c = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null, null, null);
            // If several contacts match, the first row's name wins.
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "loadContactName: " + e);
            // Returning here skips the onSuccess below, so exactly one callback fires; finally
            // still closes the cursor.
            callBack.onFailure();
            return;
        } finally {
            if (c != null) c.close();
        }
        callBack.onSuccess(name);
    }
}
