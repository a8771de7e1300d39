/*
 * Offers photo or video capture through the system camera intents and turns the camera app's
 * answer into one result Intent. onClick starts a capture with its own request code, and
 * onActivityResult picks a branch by that code, sets data plus a MIME type and finishes. Any reply
 * without usable data returns early, leaving the screen open and setting no result. Both ways out
 * play the same slide-down animation.
 */
package com.zalnorio.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.ImageSaver;

import java.io.File;

/**
 * Takes a photo or records a video with the device camera for the chat composer, which opens it
 * for request 802. The result carries the file as data, with an image or video MIME type, the
 * form MediaPickerActivity.getMediaItemSelected reads. Cancelling at any point returns
 * RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Local request codes, used only between this screen and the camera app.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_record_video).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_take_photo) {
            capture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
        } else if (id == R.id.tv_record_video) {
            capture(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
        } else if (id == R.id.iv_cancel) {
            onBackPressed();
        }
    }

    private void capture(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AMapErrorHandler.showToast(this, "没有可用的相机");
        }
    }

    /**
     * A photo comes back as a bitmap ("data" extra), which is saved to a file first, or from some
     * camera apps as the Uri of the picture; a video comes back as the Uri of the recorded file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancel or an empty reply the screen stays up, so the user can try again or back
        // out.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Intent result = new Intent();
        if (requestCode == REQUEST_PHOTO) {
            // The "data" extra is read only when extras exist; without it photo stays null and the
            // returned Uri is used.
            Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            String path = photo == null ? null : ImageSaver.saveBitmap(photo);
            // A saved bitmap file wins over the returned Uri: a saved thumbnail gives a file Uri
            // for its path, while no bitmap or a null path from saveBitmap falls back to
            // data.getData().
            Uri picture = path != null ? Uri.fromFile(new File(path)) : data.getData();
            if (picture == null) {
                return;
            }
            // Always labelled image/jpeg, whatever format the camera app stored.
            result.setDataAndType(picture, "image/jpeg");
        } else if (requestCode == REQUEST_VIDEO) {
            if (data.getData() == null) {
                return;
            }
            result.setDataAndType(data.getData(), "video/*");
        } else {
            // An unknown request code produces no result.
            return;
        }
        setResult(Activity.RESULT_OK, result);
        finish();
        // Called right after finish so the animation applies to the closing transition.
        overridePendingTransition(0, R.anim.anim_from_down_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.anim_from_down_out);
    }
}
