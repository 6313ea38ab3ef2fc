/*
 * Caches caller-ID results in the caller_id table, keyed by the phone number stripped to its
 * digits, so differently formatted forms of one number share a row. SearchNumberManager calls save
 * after a server lookup finds a record. searchLocalNumber reads it back synchronously through the
 * callback.
 */
package com.jalmezo.callscreen.callflash.module.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.callscreen.callflash.bean.CallLogBean;
import com.jalmezo.callscreen.callflash.db.DbHelper;
import com.jalmezo.callscreen.callflash.utils.LogE;

/** Local caller-ID store (table caller_id, keyed by the number's digits). */
public class SearchLocalDb {

    /** The stored caller-ID record of this number, or null. */
    public static void searchLocalNumber(String number, SearchNumberDataCallBack callBack) {
        CallLogBean bean = null;
        // Example: "+1 (555) 123-4567" becomes "15551234567"; "555-123-4567" becomes "5551234567",
        // which is a different key.
        String key = digits(number);
        // A null number, or one with no digits, skips the query and reports null.
        if (!key.isEmpty()) {
            Cursor c = null;
            try {
                c = DbHelper.get().getReadableDatabase().query(DbHelper.T_CALLER, null, "number=?",
                        new String[]{key}, null, null, null);
                if (c.moveToFirst()) {
                    bean = new CallLogBean();
                    // The bean carries the number as the caller passed it, not the digits-only
                    // key.
                    bean.setNumber(number);
                    bean.setSearch_name(DbHelper.str(c, "name"));
                    bean.setType_label(DbHelper.str(c, "type_label"));
                    bean.setReport_count(DbHelper.str(c, "report_count"));
                    bean.setBelong_area(DbHelper.str(c, "belong_area"));
                    bean.setCountry(DbHelper.str(c, "country"));
                }
            } catch (Exception e) {
                if (LogE.isLog) LogE.e("wbb", "searchLocalNumber: " + e);
            } finally {
                if (c != null) c.close();
            }
        }
        // Called once, with null on a miss or an error.
        callBack.dataCallBack(bean);
    }

    /** Stores (or replaces) the caller-ID record of bean's number. */
    public static void save(CallLogBean bean) {
        // bean must be non-null; a null number gives an empty key and nothing is stored.
        String key = digits(bean.getNumber());
        if (key.isEmpty()) return;
        try {
            ContentValues v = new ContentValues();
            v.put("number", key);
            v.put("name", bean.getSearch_name());
            v.put("type_label", bean.getType_label());
            v.put("report_count", bean.getReport_count());
            v.put("belong_area", bean.getBelong_area());
            v.put("country", bean.getCountry());
            // The insert result is not checked, so a failed write is silent apart from a thrown
            // exception being logged.
            DbHelper.get().getWritableDatabase().insertWithOnConflict(DbHelper.T_CALLER, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "SearchLocalDb.save: " + e);
        }
    }

    private static String digits(String number) {
        // \D removes every non-digit, including '+', '#', '*' and spaces.
        return number == null ? "" : number.replaceAll("\\D", "");
    }
}
