/*
 * Blurs bitmaps and writes them to disk as PNG. The blur prefers RenderScript on API 18 and above
 * and falls back to the CPU FastBlur otherwise, or when RenderScript throws. Saving replaces any
 * file already at the path and creates missing parent directories. The boolean result is true only
 * if writing completed without an exception.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap blurBitmap(Context context, Bitmap bmp, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                bmp = jp.wasabeef.glide.transformations.internal.RSBlur.blur(context, bmp, radius);
            } catch (RSRuntimeException e) {
                bmp = jp.wasabeef.glide.transformations.internal.FastBlur.blur(bmp, radius, true);
            }
        } else {
            bmp = jp.wasabeef.glide.transformations.internal.FastBlur.blur(bmp, radius, true);
        }
        return bmp;
    }

    public static boolean saveBitmap(Bitmap photo, String path) {
        FileOutputStream out = null;
        boolean isSave = false;
        try {
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
            File parentFile = (new File(path)).getParentFile();
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // This flag is set only after flush and close both succeed; any IOException leaves it
            // false.
            isSave = true;
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            // Closing again here covers the case where an exception skipped the close inside the
            // try block.
            IoUtils.closeQuietly(out);
        }
        return isSave;
    }

}
