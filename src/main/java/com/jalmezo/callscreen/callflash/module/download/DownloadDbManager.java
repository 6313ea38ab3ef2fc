/*
 * Stores and reads records of downloaded themes in the download table, looked up by dataId. Writes
 * use CONFLICT_REPLACE and report through a DbCallBack on the calling thread. Reads return the
 * stored file path directly. Failures are logged and surface as a false flag or a null path.
 */
package com.jalmezo.callscreen.callflash.module.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.callscreen.callflash.bean.DownloadInfo;
import com.jalmezo.callscreen.callflash.db.DbHelper;
import com.jalmezo.callscreen.callflash.utils.LogE;

/** Writes the download store (table download). */
public class DownloadDbManager {

    /** Inserts or replaces the record of info.dataId; callback (ok, info). */
    public static void addDownloadedData(DownloadInfo info, DbCallBack callBack) {
        boolean ok = false;
        // A record without a dataId is never written, since getDownloadedPath could not find it;
        // the callback then gets false.
        if (info != null && info.getDataId() != null && !info.getDataId().isEmpty()) {
            try {
                ContentValues v = new ContentValues();
                v.put("data_id", info.getDataId());
                v.put("name", info.getName());
                v.put("type", info.getType());
                v.put("data_url", info.getDataUrl());
                v.put("data_icon_url", info.getDataIconUrl());
                v.put("path", info.getPath());
                // CONFLICT_REPLACE swaps out a row that clashes with a table constraint instead of
                // failing. A return of -1 means the write failed.
                ok = DbHelper.get().getWritableDatabase().insertWithOnConflict(DbHelper.T_DOWNLOAD, null, v,
                        SQLiteDatabase.CONFLICT_REPLACE) != -1;
            } catch (Exception e) {
                if (LogE.isLog) LogE.e("wbb", "addDownloadedData: " + e);
            }
        }
        // The callback is optional here; when present it always receives the passed info, even on
        // failure.
        if (callBack != null) callBack.onResult(ok, info);
    }

    /** Path of the downloaded file of theme dataId, null when not downloaded. */
    public static String getDownloadedPath(String dataId) {
        // A blank dataId returns null without querying.
        if (dataId == null || dataId.isEmpty()) return null;
        Cursor c = null;
        try {
            c = DbHelper.get().getReadableDatabase().query(DbHelper.T_DOWNLOAD, new String[]{"path"}, "data_id=?",
                    new String[]{dataId}, null, null, null);
            // If several rows share the dataId, the first row returned is used.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "getDownloadedPath: " + e);
            return null;
        } finally {
            if (c != null) c.close();
        }
    }
}
