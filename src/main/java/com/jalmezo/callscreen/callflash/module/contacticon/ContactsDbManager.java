/*
 * Reads and deletes rows of the contacts table, where each row ties a phone number to a contact
 * name, sort letters and an assigned theme. getContactsDbAll and deleteContactsDb answer
 * synchronously through callbacks. themes and find are shared with QueryContactsHandler to map
 * numbers to stored themes, first by exact key, then by PhoneNumberUtils.compare. sortLetter gives
 * the one-letter group key used when no stored letters exist.
 */
package com.jalmezo.callscreen.callflash.module.contacticon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;

import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;
import com.jalmezo.callscreen.callflash.db.DbHelper;
import com.jalmezo.callscreen.callflash.utils.LogE;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The contacts store (table contacts): number -> contact name, sort letters and theme. */
public class ContactsDbManager {

    /** Every stored contact, sorted by sort letters then name. */
    public static void getContactsDbAll(ContactsCallBack callBack) {
        ArrayList<PersonaliseContact> list = new ArrayList<>();
        Cursor c = null;
        try {
            // The order comes from SQL on the stored sort_letters column; a row whose letter is
            // filled in by the fallback below keeps its SQL position.
            c = DbHelper.get().getReadableDatabase().query(DbHelper.T_CONTACTS, null, null, null, null, null,
                    "sort_letters, name");
            while (c.moveToNext()) {
                PersonaliseContact p = new PersonaliseContact();
                p.setName(DbHelper.str(c, "name"));
                p.setNumber(DbHelper.str(c, "number"));
                String letters = DbHelper.str(c, "sort_letters");
                // A null or empty stored value falls back to the name's first letter: "anna" gives
                // "A", and "9Lives" gives "#".
                p.setSortLetters(letters != null && !letters.isEmpty() ? letters : sortLetter(p.getName()));
                p.setThemtname(DbHelper.str(c, "theme_name"));
                list.add(p);
            }
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "getContactsDbAll: " + e);
        } finally {
            if (c != null) c.close();
        }
        // On an error the list holds only the rows read so far, but it is never null.
        callBack.success(list);
    }

    /** Deletes the stored entries of these contacts' numbers. */
    public static void deleteContactsDb(List<PersonaliseContact> list, ContactsDbCallBack callBack) {
        // All deletes share one transaction: if any throws, endTransaction rolls all of them back
        // and ok becomes false.
        boolean ok = true;
        SQLiteDatabase db = DbHelper.get().getWritableDatabase();
        db.beginTransaction();
        try {
            for (PersonaliseContact p : list) {
                // Contacts without a number are skipped. Deletion matches the exact stored string,
                // so a row stored in another format of the same number stays.
                if (p.getNumber() != null) db.delete(DbHelper.T_CONTACTS, "number=?", new String[]{p.getNumber()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ok = false;
            if (LogE.isLog) LogE.e("wbb", "deleteContactsDb: " + e);
        } finally {
            db.endTransaction();
        }
        // A null list throws inside the try and ends as ok false; callBack itself must be
        // non-null.
        callBack.success(ok);
    }

    /** The theme assigned to this number (PhoneNumberUtils.compare), null if none. */
    public static HomeInfo getContactTheme(String number) {
        // Reads the whole table on every call, then matches through find.
        return find(themes(), number);
    }

    /** Stored number -> its theme. */
    static Map<String, HomeInfo> themes() {
        // LinkedHashMap keeps cursor order, so in find's compare loop the earliest matching row
        // wins.
        Map<String, HomeInfo> map = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = DbHelper.get().getReadableDatabase().query(DbHelper.T_CONTACTS, null, null, null, null, null, null);
            while (c.moveToNext()) {
                HomeInfo h = new HomeInfo();
                h.setType(DbHelper.num(c, "theme_type"));
                h.setPath(DbHelper.str(c, "theme_path"));
                h.setName(DbHelper.str(c, "theme_name"));
                h.setDataId(DbHelper.str(c, "theme_data_id"));
                // Every stored theme is reported as downloaded without checking its file.
                h.setDownloaded(true);
                // If two rows have the same number, put keeps the later row's theme.
                map.put(DbHelper.str(c, "number"), h);
            }
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "contact themes: " + e);
        } finally {
            if (c != null) c.close();
        }
        return map;
    }

    static HomeInfo find(Map<String, HomeInfo> themes, String number) {
        // A null or empty number never matches, even if a null key exists in the map.
        if (number == null || number.isEmpty()) return null;
        // Fast path for an identically formatted number.
        HomeInfo exact = themes.get(number);
        if (exact != null) return exact;
        for (Map.Entry<String, HomeInfo> e : themes.entrySet()) {
            // Fallback that tolerates formatting: "555-1234" and "5551234" compare equal. Null
            // keys are skipped, since compare would be given null.
            if (e.getKey() != null && PhoneNumberUtils.compare(number, e.getKey())) return e.getValue();
        }
        return null;
    }

    /** Upper-case first letter when A-Z, else "#". */
    static String sortLetter(String s) {
        if (s == null || s.isEmpty()) return "#";
        // Locale.ENGLISH keeps upper-casing independent of the device locale; for example, "i"
        // stays "I" even on a Turkish device.
        String first = s.substring(0, 1).toUpperCase(Locale.ENGLISH);
        // Digits and non-Latin letters fall into "#": "9" gives "#", and "é" upper-cases to "É",
        // which also gives "#".
        return first.matches("[A-Z]") ? first : "#";
    }
}
