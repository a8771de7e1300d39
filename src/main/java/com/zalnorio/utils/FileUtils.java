/*
 * getPath turns a Uri into a file path from its scheme alone or from one media-store query. The
 * directory getters build paths from CacheDirectories or the shared Pictures folder and create the
 * folders on the way. Paths are returned whether or not mkdirs succeeds.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalnorio.service.CacheDirectories;

import java.io.File;

/**
 * File locations of the app and paths of picked media. getPath = getPathFromUri, and
 * getCompressDir = getImageCacheDir (both are where compressed images go before upload).
 */
public class FileUtils {
    private static final String DOWNLOAD_DIR_NAME = "alice";

    /**
     * The file path behind a picked media Uri: a file Uri gives its path, a content Uri the
     * media store's data column. null when the provider knows no file for it.
     */
    public static String getPath(Context context, Uri uri) {
        // A null uri throws NullPointerException here; schemes other than file and content give
        // null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only DATA was asked for, so column 0 holds that path; the value may
                        // itself be null.
                        return cursor.getString(0);
                    }
                } finally {
                    // finally closes the cursor on the early return as well, and when there are no
                    // rows, which gives null.
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * The "img" folder of the app's cache directory, created if missing.
     */
    public static String getImageCacheDir() {
        File dir = new File(CacheDirectories.getCachePath(), CacheDirectories.getImgDirName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // No trailing separator, unlike getDownloadDirectory.
        return dir.getAbsolutePath();
    }

    public static String getCompressDir() {
        return getImageCacheDir();
    }

    /**
     * Where saved pictures go: the app's folder in the shared Pictures directory, created if
     * missing. It ends with a separator, so a file name can be appended directly.
     */
    public static String getDownloadDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                DOWNLOAD_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
