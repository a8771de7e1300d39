/*
 * Locates on-disk log files for sharing and returns null instead of a missing or empty file, so
 * callers need only one check. The app log location comes from Logger; the SDK log is the most
 * recently modified non-empty file in a fixed folder on external storage.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the log files the settings screen shares. Both look at the disk, so callers run them off
 * the main thread. null means there is nothing to share.
 */
public class ShareFileUtils {

    /**
     * The app's own log written by Logger, if it exists and holds anything.
     */
    public static File getLogFile(Context context) {
        File file = Logger.getLogFile();
        if (file == null || !file.isFile() || file.length() == 0) {
            return null;
        }
        return file;
    }

    /**
     * The newest file in the IM SDK's log folder, "log" under the SDK storage root that App sets
     * (external storage / package name / "nim").
     */
    public static File getYunxinLogFile(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + context.getPackageName() + File.separator + "nim" + File.separator + "log");
        // listFiles gives null when the folder is missing or unreadable, which ends as no file.
        File[] files = dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                // Folders and empty files are skipped; on equal modification times the first one
                // listed wins.
                if (file.isFile() && file.length() > 0
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }
}
