/*
 * Lets the user change their avatar. The current picture comes from profile.png in the app's files
 * directory, or a default chosen by the "sex" extra. The edit button opens a bottom dialog whose
 * action starts a media picker for one cropped photo. The chosen photo is shown as a circle,
 * copied over profile.png and uploaded on a worker thread. AvatarResultHandler, on the main
 * thread, receives the outcome: on success, the public URL built from the returned key becomes the
 * activity result under "url".
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalnorio.R;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UploadToken;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.adapter.BottomActionAdapter;
import com.zalnorio.ui.anim.ActionItem;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.ImageUtils;
import com.zalnorio.utils.Logger;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * 用于用户更换头像的界面
 */
public class ProfilePreviewActivity extends AppCompatActivity {
    private ImageView avatarView;
    private String avatarPath;
    /**
     * Message codes sent from the upload thread to AvatarResultHandler.
     */
    private static final int MSG_UPLOAD_DONE = 1;
    private static final int MSG_UPLOAD_FAILED = 2;
    /**
     * Written by the upload thread just before MSG_UPLOAD_DONE is sent, and read by the handler
     * when that message arrives.
     */
    private String avatarUrl;
    private AvatarResultHandler resultHandler;
    private ActionItem takePhotoItem;

    private BottomActionAdapter dialogAdapter;
    private ArrayList<ActionItem> dialogItems = new ArrayList<>();
    private com.orhanobut.dialogplus.DialogPlus dialog;
    private String pendingText;

    /**
     * Dismisses the open dialog, then opens the picker for a single cropped photo with request
     * code 802.
     */
    private View.OnClickListener pickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }

            MediaOptions.Builder builder = new MediaOptions.Builder();
            builder.selectPhoto();
            builder.canSelectMultiPhoto(false);
            builder.setIsCropped(true);
            MediaOptions option = builder.build();
            MediaPickerActivity.open(ProfilePreviewActivity.this, 802, option);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            resultHandler = new AvatarResultHandler();
            // A missing "sex" extra gives -1, which like every value other than 1 selects the
            // female default.
            int userSex = intent.getIntExtra("sex", -1);
            setContentView(R.layout.profile_preview);
            avatarView = (ImageView) findViewById(R.id.profile);
            // Local copy of the avatar in the app's private files directory, shown on the next
            // visit.
            avatarPath = getFilesDir() + "/profile.png";
            File f = new File(avatarPath);
            if (!f.exists()) { //默认头像
                avatarView.setImageResource(userSex == 1 ? R.drawable.avatar_male : R.drawable.avatar_female);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                avatarView.setImageBitmap(bitmap);
            }
            takePhotoItem = new ActionItem(R.string.take_photo, pickerListener);
            ActionItem cancelItem = new ActionItem(R.string.dialog_cancel, pickerListener);
            // Only takePhotoItem is added, so the dialog lists one action.
            dialogItems.add(takePhotoItem);

            dialogAdapter = new BottomActionAdapter();
            dialogAdapter.setActions(dialogItems);
            //编辑按钮
            final Button rightBtn = (Button) findViewById(R.id.btn_edit);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });

        }
    }

    private void showDialog() {
        // A new dialog is built on each tap, and the field keeps the latest one so pickerListener
        // can dismiss it.
        dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(this).setAdapter(dialogAdapter).create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Every RESULT_OK result is read as a picker selection, whatever the request code, and
            // the list must hold at least one item.
            List<MediaItem> mediaItems = MediaPickerActivity.getMediaItemSelected(data);
            MediaItem mediaItem = mediaItems.get(0);
            if (mediaItem != null) {
                String imagePath = mediaItem.getPathCropped(this);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // The 316-pixel circle is for display only; the stored file and the upload use the
                // cropped image as it is.
                avatarView.setImageBitmap(ImageUtils.toCircleBitmap(bitmap, 316));
                File f = new File(avatarPath);
                if (f.exists()) {
                    f.delete();
                }
                ImageUtils.copyFile(imagePath, avatarPath);
                // The upload reads the cropped file at its original path, not the copy in
                // profile.png.
                uploadImage(imagePath);
            }

        }
    }

    /**
     * Runs on a worker thread: fetch an upload token, upload synchronously, then read the returned
     * key. A failed check or an exception ends the thread with MSG_UPLOAD_FAILED instead of
     * MSG_UPLOAD_DONE, so no result is set and the user is told.
     */
    private void uploadImage(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File f = new File(path);
                final ApiClient apiClient = ApiClient.getInstance();
                try {
                    // blockingFirst blocks this worker thread until the token request answers.
                    AliceResponse<UploadToken> uploadTokenRequest = apiClient.fetchUploadToken(f.getName()).blockingFirst();
                    if (!uploadTokenRequest.isOk()) {
                        Logger.error("fetch image upload token fail : " + uploadTokenRequest.getMsg());
                        throw new IllegalStateException("no upload token");
                    }
                    UploadToken uploadToken = uploadTokenRequest.getData();
                    String upToken = uploadToken.getToken();
                    String key = uploadToken.getKey();

                    final ResponseInfo res = apiClient.getUploadManager().syncPut(f, key, upToken, null);
                    // A failed put is only logged here; the missing-key check below decides the
                    // outcome.
                    if (!res.isOK()) {
                        Logger.error("Image upload fail " + res.error);
                    }
                    final String resKey = extractKey(res);
                    if (TextUtils.isEmpty(resKey)) {
                        Logger.error("image upload Response key is null " + res.toString());
                        throw new IllegalStateException("no upload key");
                    }
                    // The base URL comes from the system property "zalnorio.media.url", with a
                    // default; a key "a1.png" gives base + "/a1.png".
                    avatarUrl = System.getProperty("zalnorio.media.url", "http://media-bucket.example") + "/" + resKey;
                    Logger.info(avatarUrl);
                    resultHandler.sendEmptyMessage(MSG_UPLOAD_DONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        }).start();
    }

    private String extractKey(ResponseInfo response) {
        String key = null;
        JSONObject res = response.response;
        try {
            // A JSONException leaves the key null; a null response object throws a
            // NullPointerException, which the catch in uploadImage turns into MSG_UPLOAD_FAILED.
            key = res.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return key;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Times the UiConfig.fixGestureBoost call in nanoseconds and logs the duration under the
        // tag "Alice".
        long startTime = System.nanoTime();
        UiConfig.fixGestureBoost(getApplicationContext());
        long endTime = System.nanoTime();
        Log.w("Alice", "fixLeakCanary696: " + (endTime - startTime));
    }

    /**
     * Sets RESULT_OK with the avatar URL under "url". The activity is not finished here, so the
     * result reaches the caller only when the user leaves. A failed upload is only shown as a
     * toast.
     */
    class AvatarResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPLOAD_DONE) {
                Intent intent = new Intent();
                intent.putExtra("url", avatarUrl);
                setResult(RESULT_OK, intent);
            } else if (msg.what == MSG_UPLOAD_FAILED) {
                AMapErrorHandler.showToast(ProfilePreviewActivity.this, "更新失败!");
            }
        }
    }
}
