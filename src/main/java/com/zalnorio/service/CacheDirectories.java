/*
 * Holds one static cache directory and builds absolute paths under it for voice and logger
 * subfolders, plus hashed file names; setCacheDir must run before any path getter, which would
 * otherwise dereference a null field.
 */
package com.zalnorio.service;

import android.content.Context;

import java.io.File;

public class CacheDirectories {
    private static File cacheDir;
    public static void setCacheDir(Context context) {
        // Android returns null here when shared storage is unavailable, which leaves the getters
        // to fail.
        cacheDir = context.getExternalCacheDir();
    }

    public static String getCachePath(){
        return cacheDir.getAbsolutePath();
    }
    public static String getVoicePath(){
        return new File(cacheDir, voiceDirName).getAbsolutePath();
    }

    public static String toSafeName(String s) {
        return com.zalnorio.utils.HashUtils.hash(s);
    }
    private static final String imgDirName = "img";

    public static String getImgDirName() {
        return imgDirName;
    }

    public static final String loggerDirName = "logger";

    public static String getLoggerPath() {
        return new File(cacheDir, loggerDirName).getAbsolutePath();
    }

    private static final String voiceDirName = "voice";
}
