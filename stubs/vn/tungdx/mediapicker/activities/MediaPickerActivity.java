// Stand-in for the tungdx media picker screen: open() hands the choice to the device gallery (the
// system ACTION_PICK / ACTION_GET_CONTENT picker) with the caller's request code, and
// getMediaItemSelected reads the picked items from the result the gallery returned.
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Locale;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * Unlike the library, whose picker is its own activity that returns a parcelled item list, this
 * stub starts only the system gallery and then rebuilds the items from the returned ClipData or
 * single data Uri.
 */
public final class MediaPickerActivity {

    private MediaPickerActivity() {
    }

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent;
        if (options.canSelectPhoto() && !options.canSelectVideo()) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else if (options.canSelectVideo() && !options.canSelectPhoto()) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.canSelectMultiPhoto());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked items in order, or null when the result carries none. */
    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    items.add(new MediaItem(typeOf(data.getType(), uri), uri));
                }
            }
        }
        if (items.isEmpty() && data.getData() != null) {
            items.add(new MediaItem(typeOf(data.getType(), data.getData()), data.getData()));
        }
        return items.isEmpty() ? null : items;
    }

    /** Video when the result's MIME type, the media collection or the file extension says so. */
    private static int typeOf(String mimeType, Uri uri) {
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT));
        }
        if (mimeType != null) {
            return mimeType.startsWith("video/") ? MediaItem.VIDEO : MediaItem.PHOTO;
        }
        String path = Uri.decode(uri.toString()).toLowerCase(Locale.ROOT);
        return path.contains("/video/") || path.contains("video:") ? MediaItem.VIDEO : MediaItem.PHOTO;
    }
}
