/*
 * Image helpers for profile pictures: an asynchronous file copy, decoding a file into a square
 * bitmap of a given size, and masking a bitmap to a circle. decodeScaledBitmap and toCircleBitmap
 * fit together, because the circle mask draws its source unscaled from the top-left corner and so
 * expects it already size by size.
 */
package com.zalnorio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static final int PROFILE_IMAGE_SIZE = 316;
    public static final int PROFILE_THUMB_SIZE = 102;
    public static final String PROFILE_FILE_NAME = "profile.png";
    public static final String PROFILE_OLD_FILE_NAME = "profile_old.png";
    public static final String QINIU_BASE_URL = "http://cdn.example/";

    public static void copyFile(final String inputPath, final String outputPath) {
        // The copy runs on a new background thread and the method returns at once. The caller gets
        // no completion signal, and I/O failures are only printed. The target file is truncated,
        // not appended to.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream inputStream = null;
                BufferedOutputStream outputStream = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(inputPath));
                    outputStream = new BufferedOutputStream(
                            new FileOutputStream(outputPath, false));

                    // Data moves in 1024-byte chunks. read returns -1 at end of file, and only the
                    // len bytes actually read are written from each chunk.
                    byte[] buf = new byte[1024];

                    int len = inputStream.read(buf);
                    while (len != -1) {
                        outputStream.write(buf, 0, len);
                        len = inputStream.read(buf);
                    }
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }).start();
    }

    public static Bitmap decodeScaledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha, so it takes half the memory of
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The image is stretched to size by size without keeping its aspect ratio, and filter
        // false skips bilinear filtering. If the file cannot be decoded, decodeFile returns null
        // and this call throws.
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap, int size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // ARGB_8888 is needed so the corners outside the circle can stay transparent.
        Bitmap surface =
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(surface);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps bitmap pixels only where the circle is opaque. For size 102 the circle is
        // centred at (51, 51) with radius 51, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn unscaled at the origin, so any part beyond size by size is cut off.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return surface;
    }
}
