package com.jalmezo.callscreen.callflash.cameralibrary.util;

import android.net.Uri;

import java.io.File;

public class FileUtil {

    /** Whether path (a file path or file:// URI) names an existing file. */
    public static boolean fileIsExists(String path) {
        if (path == null || path.isEmpty()) return false;
        try {
            String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
            return file != null && new File(file).isFile();
        } catch (Exception e) {
            return false;
        }
    }
}
