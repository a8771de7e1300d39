/*
 * Writes an in-memory bitmap to a JPEG file in the image cache folder and returns the absolute
 * path, or logs the failure and returns null; the output stream is closed on both paths.
 */
package com.zalnorio.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps made by the app (e.g. a downscaled image before upload) to files.
 */
public class ImageSaver {
    /**
     * Quality on Bitmap.compress's 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Saves the bitmap as a JPEG with a new name in FileUtils.getImageCacheDir() and returns the
     * file's path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File file = new File(FileUtils.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } finally {
            // out is still null when opening the file failed, and closeQuietly skips it.
            IoUtils.closeQuietly(out);
        }
    }
}
