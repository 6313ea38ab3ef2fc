/*
 * Keeps one default theme as the single row with id 1 of the default_theme table. Writes replace
 * that row, reads rebuild a HomeInfo from it, and sameTheme matches two themes by dataId or path.
 * Results go to the DbCallBack synchronously on the calling thread. Database errors are logged and
 * become a false flag or a null theme instead of being thrown.
 */
package com.jalmezo.callscreen.callflash.module.animationdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.db.DbHelper;
import com.jalmezo.callscreen.callflash.utils.LogE;

/** The default theme: one row (id 1) of table default_theme. */
public class DefalutAnimationManager {

    /** Stores info as the default theme, replacing the previous one. */
    public static void addDefalutAnimatonInfo(HomeInfo info, DbCallBack callBack) {
        boolean ok = false;
        if (info != null) {
            try {
                ContentValues v = new ContentValues();
                // The fixed id together with CONFLICT_REPLACE keeps at most one row, so a second
                // save overwrites the first instead of adding a row.
                v.put("id", 1);
                v.put("type", info.getType());
                v.put("path", info.getPath());
                v.put("iconid", info.getIconid());
                v.put("data_icon_url", info.getDataIconUrl());
                v.put("data_url", info.getDataUrl());
                v.put("data_id", info.getDataId());
                v.put("name", info.getName());
                // insertWithOnConflict returns -1 on failure, so ok is true only when the row was
                // actually written.
                ok = DbHelper.get().getWritableDatabase().insertWithOnConflict(DbHelper.T_DEFAULT, null, v,
                        SQLiteDatabase.CONFLICT_REPLACE) != -1;
            } catch (Exception e) {
                if (LogE.isLog) LogE.e("wbb", "addDefalutAnimatonInfo: " + e);
            }
        }
        // Still called when info is null or the write threw, then with ok false; the caller always
        // gets back the same info it passed.
        if (callBack != null) callBack.onResult(ok, info);
    }

    /** (true, stored default) or (false, null). */
    public static void getDefalutAnimatonInfo(DbCallBack callBack) {
        HomeInfo info = read();
        // callBack must be non-null here; there is no null check as in addDefalutAnimatonInfo.
        callBack.onResult(info != null, info);
    }

    /** (true, info) when info is the same theme as the stored default, else (false, info). */
    public static void isDefalutAnimaton(HomeInfo info, DbCallBack callBack) {
        // The flag is false when no default is stored or info is null, because sameTheme rejects a
        // null on either side.
        callBack.onResult(sameTheme(read(), info), info);
    }

    /** Same theme: both dataIds non-empty and equal, or both paths non-null and equal. */
    public static boolean sameTheme(HomeInfo a, HomeInfo b) {
        if (a == null || b == null) return false;
        String ia = a.getDataId(), ib = b.getDataId();
        // An empty dataId never counts as a match, so blank ids fall through to the path test.
        // Example: "loveing" vs "loveing" matches even if the paths differ, while null vs "x" goes
        // on to compare paths.
        if (ia != null && !ia.isEmpty() && ia.equals(ib)) return true;
        // A null path on a gives false, so two themes lacking both a dataId and a path never
        // match.
        return a.getPath() != null && a.getPath().equals(b.getPath());
    }

    private static HomeInfo read() {
        Cursor c = null;
        try {
            c = DbHelper.get().getReadableDatabase().query(DbHelper.T_DEFAULT, null, "id=?", new String[]{"1"},
                    null, null, null);
            // No row yet means no default has been saved.
            if (!c.moveToFirst()) return null;
            HomeInfo h = new HomeInfo();
            h.setType(DbHelper.num(c, "type"));
            h.setPath(DbHelper.str(c, "path"));
            h.setIconid(DbHelper.num(c, "iconid"));
            h.setDataIconUrl(DbHelper.str(c, "data_icon_url"));
            h.setDataUrl(DbHelper.str(c, "data_url"));
            h.setDataId(DbHelper.str(c, "data_id"));
            h.setName(DbHelper.str(c, "name"));
            // A stored default is always reported as downloaded; the table has no column for that
            // flag.
            h.setDownloaded(true);
            return h;
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "getDefalutAnimatonInfo: " + e);
            return null;
        } finally {
            // Runs on every exit, including the early return and the catch.
            if (c != null) c.close();
        }
    }
}
