/*
 * Shows a full-screen zoomable image from the path or URL in EXTRA_PATH; a tap on the image closes
 * the screen. The download button, or the one-item dialog opened by a long press, saves the image.
 * SaveImageTask fetches the original through Glide on a background thread, then copies the cached
 * file into the download directory on the main thread and asks the media scanner to index it.
 */
package com.zalnorio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalnorio.ImageLoader;
import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.FileUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 图片预览的页面
 */
public class PreviewPicturesActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    private String imagePath = null;
    private PhotoView photoView;
    private ImageView downloadView;
    public static final String EXTRA_PATH = "path";

    public static void start(Activity activity, String path) {
        Intent intent = new Intent();
        intent.setClass(activity, PreviewPicturesActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        Intent intent = getIntent();
        // With no intent or an empty path, the screen closes before any layout is set.
        if (intent == null) {
            finish();
        } else {
            imagePath = intent.getStringExtra(EXTRA_PATH);
            if(TextUtils.isEmpty(imagePath)) {
                finish();
            } else {
                setContentView(R.layout.activity_preview_pictures);
                photoView = (PhotoView) findViewById(R.id.photo_view);
                downloadView = (ImageView) findViewById(R.id.iv_download);
                photoView.setOnClickListener(this);
                photoView.setOnLongClickListener(this);
                downloadView.setOnClickListener(this);
                // DiskCacheStrategy.ALL caches both the source and the resized image, so the later
                // save can reuse the download.
                ImageLoader.with(this)
                        .load(imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(photoView);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SaveImageTask(PreviewPicturesActivity.this).execute(imagePath);
            }
        }).show();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_view:
                finish();
                break;

            case R.id.iv_download:
                new SaveImageTask(PreviewPicturesActivity.this).execute(imagePath);
                break;
        }
    }

    /**
     * Holds the context it was given for the Glide request; doInBackground downloads and
     * onPostExecute copies on the main thread.
     */
    private class SaveImageTask extends AsyncTask<String, Void,File> {
        private final Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... strings) {
            return downloadImage(strings);
        }

        @Override
        protected void onPostExecute(File f) {
            saveDownloaded(f);
        }

        protected File downloadImage(String... strings){
            String url = strings[0];
            File downloaded = null;
            try {
                // get() blocks the background thread until the original-size file is in Glide's
                // cache. Any exception leaves null, so nothing is saved and no message is shown.
                downloaded = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            }catch (Exception e) {}
            return downloaded;

        }

        protected void saveDownloaded(File downloaded) {
            if (downloaded != null) {
                File savePath = new File(FileUtils.getDownloadDirectory() + imagePath.substring(imagePath.lastIndexOf("/") + 1));
                copyFile(downloaded, savePath);
            }
        }
    }


    public void copyFile(File oldfile, File newfile) {
        try {
            FileInputStream is = new FileInputStream(oldfile);
            FileOutputStream os = new FileOutputStream(newfile);
            byte[] temp = new byte[1024];
            int length;
            // Copies through a 1024-byte buffer until read returns -1 at the end of the file.
            while ((length = is.read(temp)) > 0) {
                os.write(temp, 0, length);
            }
            os.close();
            is.close();
            AMapErrorHandler.showToast(this, "保存成功！文件位置：" + newfile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sits in finally, so the media-scan broadcast is sent even when the copy threw.
            Uri uri = Uri.fromFile(newfile);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }

    }
}
