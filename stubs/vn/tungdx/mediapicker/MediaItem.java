// Stand-in for the tungdx media picker's MediaItem: one picked photo or video, known by its Uri;
// the paths are resolved through the content resolver when asked for.
package vn.tungdx.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaItem {

    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    private final int type;
    private final Uri uriOrigin;

    public MediaItem(int type, Uri uriOrigin) {
        this.type = type;
        this.uriOrigin = uriOrigin;
    }

    public int getType() {
        return type;
    }

    public String getPathOrigin(Context context) {
        return pathOf(context, uriOrigin);
    }

    /** The gallery has no crop step here, so the whole picked image stands as the crop. */
    public String getPathCropped(Context context) {
        return pathOf(context, uriOrigin);
    }

    private static String pathOf(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // The provider has no file column; the content is copied below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When no readable file path is found, this stub copies the content into the app's cache
        // and returns the copy's path, a step the library does not take.
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "mediapicker");
        String name = uri.getLastPathSegment() != null
                ? uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_") : "media";
        File out = new File(dir, System.currentTimeMillis() + "_" + name);
        InputStream in = null;
        OutputStream os = null;
        try {
            dir.mkdirs();
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }
}
