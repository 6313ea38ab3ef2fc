/*
 * Receives the result of an asynchronous contacts-provider query and builds one PersonaliseContact
 * per phone row. Each contact is tagged with the theme already stored for its number, loaded once
 * per result through ContactsDbManager.themes and matched with ContactsDbManager.find. isselect is
 * set when that stored theme's path equals the path given to the constructor. The finished list
 * goes to ContactsCallBack, and is empty when the cursor is null.
 */
package com.jalmezo.callscreen.callflash.module.contacticon;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;

import java.util.ArrayList;
import java.util.Map;

/** Turns the phone rows of the contacts provider into PersonaliseContacts; isselect = has this theme. */
public class QueryContactsHandler extends AsyncQueryHandler {
    /**
     * Path of the theme being assigned; when null, no contact is marked selected.
     */
    private final String themePath;
    private final ContactsCallBack callBack;

    public QueryContactsHandler(ContentResolver cr, String themePath, ContactsCallBack callBack) {
        super(cr);
        this.themePath = themePath;
        this.callBack = callBack;
    }

    /**
     * AsyncQueryHandler runs the query in the background and delivers the result here on the
     * handler's thread; token and cookie are not read.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        ArrayList<PersonaliseContact> list = new ArrayList<>();
        if (cursor != null) {
            try {
                Map<String, HomeInfo> themes = ContactsDbManager.themes();
                // getColumnIndex returns -1 for a column the query did not project, and the reads
                // below then treat that value as null.
                int iName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int iNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // The provider's sort_key column is preferred for grouping when present; otherwise
                // the name is used.
                int iSort = cursor.getColumnIndex("sort_key");
                while (cursor.moveToNext()) {
                    String number = iNumber < 0 ? null : cursor.getString(iNumber);
                    // Rows without a usable number are dropped, since themes are stored and
                    // matched by number.
                    if (number == null || number.trim().isEmpty()) continue;
                    String name = iName < 0 ? null : cursor.getString(iName);
                    String sortKey = iSort < 0 ? null : cursor.getString(iSort);
                    PersonaliseContact p = new PersonaliseContact();
                    p.setName(name);
                    p.setNumber(number);
                    // Example: sort key "Zhang" gives "Z"; a null sort key with the name "bob"
                    // gives "B"; both null gives "#".
                    p.setSortLetters(ContactsDbManager.sortLetter(sortKey != null && !sortKey.isEmpty() ? sortKey : name));
                    HomeInfo theme = ContactsDbManager.find(themes, number);
                    if (theme != null) p.setThemtname(theme.getName());
                    // A contact holding a different theme still shows that theme's name but stays
                    // unselected.
                    p.isselect = theme != null && themePath != null && themePath.equals(theme.getPath());
                    list.add(p);
                }
            } finally {
                // The cursor is owned here and closed even if building the list throws.
                cursor.close();
            }
        }
        callBack.success(list);
    }
}
