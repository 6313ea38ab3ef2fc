package com.jalmezo.callscreen.callflash.db;

import android.database.Cursor;

import com.jalmezo.callscreen.callflash.bean.DownloadInfo;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.utils.LogE;

/** Reads the download store (table download of DbHelper). */
public class DownloadDb {
    private static final DownloadDb INSTANCE = new DownloadDb();

    public static DownloadDb get() {
        return INSTANCE;
    }

    /** The stored record of this theme (by dataId), else a new one filled from the theme. */
    public DownloadInfo getDownloadInfo(HomeInfo homeInfo) {
        String dataId = homeInfo.getDataId();
        if (dataId != null && !dataId.isEmpty()) {
            Cursor c = null;
            try {
                c = DbHelper.get().getReadableDatabase().query(DbHelper.T_DOWNLOAD, null, "data_id=?",
                        new String[]{dataId}, null, null, null);
                if (c.moveToFirst()) {
                    DownloadInfo info = new DownloadInfo();
                    info.setDataId(dataId);
                    info.setName(DbHelper.str(c, "name"));
                    info.setType(DbHelper.num(c, "type"));
                    info.setDataUrl(DbHelper.str(c, "data_url"));
                    info.setDataIconUrl(DbHelper.str(c, "data_icon_url"));
                    info.setPath(DbHelper.str(c, "path"));
                    return info;
                }
            } catch (Exception e) {
                if (LogE.isLog) LogE.e("wbb", "getDownloadInfo: " + e);
            } finally {
                if (c != null) c.close();
            }
        }
        DownloadInfo info = new DownloadInfo();
        info.setDataId(dataId);
        info.setName(homeInfo.getName());
        info.setType(homeInfo.getType());
        info.setDataUrl(homeInfo.getDataUrl());
        info.setDataIconUrl(homeInfo.getDataIconUrl());
        info.setPath(homeInfo.getPath());
        return info;
    }
}
