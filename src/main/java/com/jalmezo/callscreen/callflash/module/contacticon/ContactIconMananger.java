/*
 * Looks up a phone number in the contacts provider and decodes that contact's photo, handing it
 * synchronously to the IconCallBack. A blank number, missing permission, unknown number, contact
 * without a photo or any error all yield a null bitmap. No separate failure path exists.
 */
package com.jalmezo.callscreen.callflash.module.contacticon;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;

import java.io.InputStream;

/** Loads the contact photo of a phone number. */
public class ContactIconMananger {

    public static void loadContactIcon(String number, IconCallBack callBack) {
        Bitmap bitmap = null;
        Context context = FlashApplication.getInstance();
        // A blank number or a missing contacts permission skips the query entirely; the callback
        // still fires, with null.
        if (number != null && !number.trim().isEmpty() && PermissionUtil.checkSelfPermissionContacts(context)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor c = null;
            InputStream in = null;
            try {
                // Uri.encode stops characters such as '#' or '/' in the number from being read as
                // URI syntax in the lookup path.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                c = resolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    // Only the first matching contact is used when several share the number.
                    Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0));
                    in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact);
                    // decodeStream can also return null when the stored data is not a decodable
                    // image.
                    if (in != null) bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                if (LogE.isLog) LogE.e("wbb", "loadContactIcon: " + e);
            } finally {
                // Both the cursor and the stream are closed here whether the lookup succeeded or
                // threw.
                if (c != null) c.close();
                try {
                    if (in != null) in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // callBack must be non-null; it is called exactly once, on the calling thread.
        callBack.onSuccess(bitmap);
    }
}
