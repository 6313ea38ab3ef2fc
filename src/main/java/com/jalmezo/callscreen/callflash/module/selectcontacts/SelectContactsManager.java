/*
 * Rewrites the contacts table so the selected contacts in a list hold one theme, all in a single
 * transaction. It snapshots every stored number with its theme, then removes rows of unselected
 * contacts that still hold this theme. For each selected contact it then deletes every row whose
 * number compares equal and inserts a fresh row with the theme. PhoneNumberUtils.compare lets
 * differently formatted forms of a number collapse into one row. Any error rolls everything back
 * and reports false.
 */
package com.jalmezo.callscreen.callflash.module.selectcontacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;

import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;
import com.jalmezo.callscreen.callflash.db.DbHelper;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.utils.LogE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Assigns a theme to the chosen contacts in the contacts store. */
public class SelectContactsManager {

    /**
     * list holds every shown contact: the isselect ones get info (one entry per number), the others
     * lose their entry when it holds this same theme.
     */
    public static void addContactTheme(HomeInfo info, List<PersonaliseContact> list, SelectCallBack callBack) {
        boolean ok = true;
        SQLiteDatabase db = DbHelper.get().getWritableDatabase();
        db.beginTransaction();
        try {
            // In-memory snapshot, because number matching uses PhoneNumberUtils.compare, which SQL
            // cannot do; it is kept in step with each delete and insert below.
            ArrayList<String[]> rows = new ArrayList<>(); // number, theme_path, theme_data_id
            Cursor c = db.query(DbHelper.T_CONTACTS, new String[]{"number", "theme_path", "theme_data_id"},
                    null, null, null, null, null);
            try {
                while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            } finally {
                c.close();
            }
            for (PersonaliseContact p : list) {
                // The first pass handles deselection: only unselected contacts are considered.
                // Example: with info's dataId "loveing", an unselected 555-1234 stored with
                // "loveing" is deleted, while one stored with another dataId keeps its row.
                if (p.isselect || p.getNumber() == null) continue;
                for (Iterator<String[]> it = rows.iterator(); it.hasNext(); ) {
                    String[] r = it.next();
                    // Only path and dataId are rebuilt, which is all sameTheme compares.
                    HomeInfo stored = new HomeInfo();
                    stored.setPath(r[1]);
                    stored.setDataId(r[2]);
                    if (PhoneNumberUtils.compare(p.getNumber(), r[0]) && DefalutAnimationManager.sameTheme(info, stored)) {
                        // Deleting by the stored string removes exactly that row; it.remove keeps
                        // the snapshot matching the table.
                        db.delete(DbHelper.T_CONTACTS, "number=?", new String[]{r[0]});
                        it.remove();
                    }
                }
            }
            for (PersonaliseContact p : list) {
                // The second pass writes the theme for selected contacts; blank numbers are
                // skipped here as well as null ones.
                if (!p.isselect || p.getNumber() == null || p.getNumber().trim().isEmpty()) continue;
                for (Iterator<String[]> it = rows.iterator(); it.hasNext(); ) {
                    String[] r = it.next();
                    if (PhoneNumberUtils.compare(p.getNumber(), r[0])) {
                        // Clears any row for the same number in another format, so the contact
                        // ends with one row: a stored "555-1234" is removed when "5551234" is
                        // selected.
                        db.delete(DbHelper.T_CONTACTS, "number=?", new String[]{r[0]});
                        it.remove();
                    }
                }
                ContentValues v = new ContentValues();
                v.put("number", p.getNumber());
                v.put("name", p.getName());
                v.put("sort_letters", p.getSortLetters());
                v.put("theme_name", info.getName());
                v.put("theme_path", info.getPath());
                v.put("theme_type", info.getType());
                v.put("theme_data_id", info.getDataId());
                db.insertWithOnConflict(DbHelper.T_CONTACTS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
                // Adding the new row to the snapshot makes a later list entry with another form of
                // the same number replace it, rather than add a second row.
                rows.add(new String[]{p.getNumber(), info.getPath(), info.getDataId()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ok = false;
            if (LogE.isLog) LogE.e("wbb", "addContactTheme: " + e);
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back every delete and insert
            // made above.
            db.endTransaction();
        }
        // Called on the calling thread. A null info fails as soon as a selected contact is
        // written, and ends as false.
        callBack.onSuccess(ok);
    }
}
