package com.jalmezo.callscreen.callflash.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmezo.callscreen.callflash.FlashApplication;

/**
 * The app's one SQLite database. Tables:
 * default_theme (id = 1 only; type, path, iconid, data_icon_url, data_url, data_id, name),
 * animation (_id, type, path unique, name) - the user's own themes (types 5, 6),
 * download (data_id key, name, type, data_url, data_icon_url, path),
 * contacts (number key, name, sort_letters, theme_name, theme_path, theme_type, theme_data_id),
 * caller_id (number key = digits only, name, type_label, report_count, belong_area, country).
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String T_DEFAULT = "default_theme";
    public static final String T_ANIMATION = "animation";
    public static final String T_DOWNLOAD = "download";
    public static final String T_CONTACTS = "contacts";
    public static final String T_CALLER = "caller_id";

    private static DbHelper sInstance;
    private final Context context;

    private DbHelper(Context context) {
        super(context, "callflash.db", null, 1);
        this.context = context;
    }

    /** The helper of the current application (made anew when the application instance changes). */
    public static synchronized DbHelper get() {
        Context app = FlashApplication.getInstance();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new DbHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_DEFAULT + " (id INTEGER PRIMARY KEY, type INTEGER, path TEXT, iconid INTEGER,"
                + " data_icon_url TEXT, data_url TEXT, data_id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE " + T_ANIMATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " path TEXT UNIQUE, name TEXT)");
        db.execSQL("CREATE TABLE " + T_DOWNLOAD + " (data_id TEXT PRIMARY KEY, name TEXT, type INTEGER, data_url TEXT,"
                + " data_icon_url TEXT, path TEXT)");
        db.execSQL("CREATE TABLE " + T_CONTACTS + " (number TEXT PRIMARY KEY, name TEXT, sort_letters TEXT,"
                + " theme_name TEXT, theme_path TEXT, theme_type INTEGER, theme_data_id TEXT)");
        db.execSQL("CREATE TABLE " + T_CALLER + " (number TEXT PRIMARY KEY, name TEXT, type_label TEXT,"
                + " report_count TEXT, belong_area TEXT, country TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String t : new String[]{T_DEFAULT, T_ANIMATION, T_DOWNLOAD, T_CONTACTS, T_CALLER}) {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }

    /** Text of a column by name, null when absent. */
    public static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    /** Integer of a column by name, 0 when absent. */
    public static int num(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }
}
