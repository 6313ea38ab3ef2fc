package com.jalmezo.callscreen.callflash.module.animationdb;

import android.database.Cursor;
import android.net.Uri;

import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.db.DbHelper;
import com.jalmezo.callscreen.callflash.utils.LogE;

import java.io.File;
import java.util.ArrayList;

/** The user's own themes (types 5 video, 6 image): table animation. */
public class AnimationManager {

    /** Every stored theme, oldest first. */
    public static ArrayList<HomeInfo> getAll() {
        ArrayList<HomeInfo> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = DbHelper.get().getReadableDatabase().query(DbHelper.T_ANIMATION, null, null, null, null, null, "_id");
            while (c.moveToNext()) {
                HomeInfo h = new HomeInfo();
                h.setType(DbHelper.num(c, "type"));
                h.setPath(DbHelper.str(c, "path"));
                h.setName(DbHelper.str(c, "name"));
                h.setDownloaded(true);
                list.add(h);
            }
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "AnimationManager.getAll: " + e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /** Deletes the theme stored under path and its file; callback (deleted, null). */
    public static void deleteData(String path, DbCallBack callBack) {
        boolean deleted = false;
        try {
            deleted = DbHelper.get().getWritableDatabase().delete(DbHelper.T_ANIMATION, "path=?",
                    new String[]{path}) > 0;
            if (deleted) {
                String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
                if (file != null && new File(file).delete() && LogE.isLog) LogE.e("wbb", "deleted file " + file);
            }
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "AnimationManager.deleteData: " + e);
        }
        if (callBack != null) callBack.onResult(deleted, null);
    }
}
