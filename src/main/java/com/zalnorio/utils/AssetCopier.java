/*
 * Copies bundled assets into the app's internal files directory. copyAssetDirectory walks an asset
 * path recursively: it creates a matching directory for each entry that lists children and copies
 * each leaf as a file. copyAssetFile copies one named asset and logs whether it was copied or
 * already present. Both skip a target that exists with non-zero length. Both print the stack trace
 * of an IOException instead of throwing it.
 */
package com.zalnorio.utils;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    public static void copyAssetDirectory(Activity activity, String filename) {
        AssetManager assetManager = activity.getResources().getAssets();
        String[] assets = null;

        try {
            assets = assetManager.list(filename);
            // A path with children is treated as a directory, and an empty listing as a file.
            if (assets.length > 0) {
                File directoryFile = new File(activity.getFilesDir().getAbsolutePath() + File.separator + filename);
                // Creates the mirror directory under getFilesDir before recursing, so child files
                // have a parent to be written into.
                directoryFile.mkdirs();

                for (String asset : assets) {
                    String path = filename + File.separator + asset;
                    // Recurses with the path relative to the asset root, so a nested file keeps
                    // its folder layout under getFilesDir.
                    copyAssetDirectory(activity, path);
                }
            } else {
                File f = new File(activity.getFilesDir().getAbsolutePath() + File.separator + filename);

                // Copies only when the target is missing or zero bytes. A file left empty by an
                // earlier attempt is copied again, but a non-empty one is never refreshed.
                if (!f.exists() || f.length() == 0) {
                    InputStream in = activity.getResources().getAssets().open(filename);
                    OutputStream out = new FileOutputStream(f);

                    // Streams in 1024-byte chunks until read returns -1.
                    byte buf[] = new byte[1024];
                    int len;

                    while ((len = in.read(buf)) != -1)
                        out.write(buf, 0, len);

                    out.flush();

                    in.close();

                    out.close();
                }
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void copyAssetFile(Activity activity, String filename) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = activity.getResources().getAssets().open(filename);
            // The target keeps the same relative name under getFilesDir, so any parent directory
            // in filename must already exist there.
            File f = new File(activity.getFilesDir().getAbsolutePath() + File.separator + filename);

            // Same skip rule as copyAssetDirectory: the copy happens only when the target is
            // missing or empty.
            if (!f.exists() || f.length() == 0) {
                out = new FileOutputStream(f);

                byte buf[] = new byte[1024];
                int len;

                while ((len = in.read(buf)) != -1)
                    out.write(buf, 0, len);

                out.flush();

                in.close();

                out.close();

                Logger.logMessage("blmm 模型文件复制完毕");

            } else {
                // The asset stream is opened before the check, so it is also closed here when no
                // copy happens.
                in.close();
                Logger.logMessage("blmm 模型文件已存在，无需复制");
            }

        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
