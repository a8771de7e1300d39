/*
 * Shows a user's profile fields from the launching intent and lets each one be edited in place.
 * Nickname and description go through OnlyEditTextActivity, sex through an inner radio dialog,
 * birthday through a date picker, and the avatar through a photo picker followed by an upload.
 * Each edit is first written into the shared user object, and then the whole object is passed to
 * ProfileEditPresenter.updateUserInfo. The avatar upload runs on a worker thread and returns to
 * the main thread through SaveHandler before the save. On success the presenter's callback stores
 * the saved user in AccountManager; on failure a toast is shown and the labels are redrawn from
 * user.
 */
package com.zalnorio.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.presenter.ProfileEditPresenter;
import com.zalnorio.mvp.view.ProfileEditView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UploadToken;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.adapter.BottomActionAdapter;
import com.zalnorio.ui.anim.ActionItem;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.Logger;
import com.bumptech.glide.Glide;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class EditInfoActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, ProfileEditView {
    private TextView birthdayText;
    /**
     * Unparcelled from the intent and changed in place by every editor; updateUserInfo always
     * receives this whole object, not just the changed field.
     */
    private UserInfo user;
    /**
     * Seeds the date picker. It holds the stored birthday when one is set and the current time
     * otherwise, and onDateSet keeps it in step with the chosen date.
     */
    private Calendar calendar;
    private long birthday;
    /**
     * Carries results from the upload thread back to the thread that created it, so user is only
     * saved and the views are only touched there.
     */
    private SaveHandler saveHandler;
    private TextView nickText, sexText, descText;
    private ProfileEditPresenter presenter;
    private ImageView avatarView;
    /**
     * A new helper is created on every showLoading, so hideLoading dismisses only the most recent
     * one.
     */
    private ProgressAlertHelper loadingDialog;

    private ActionItem pickPhotoItem;

    private com.orhanobut.dialogplus.DialogPlus optionsDialog;
    private BottomActionAdapter optionsAdapter;

    /**
     * Only the pick-photo action is added, so the bottom sheet shows a single row.
     */
    private ArrayList<ActionItem> sheetItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this); //启动推送功能
        Intent intent = getIntent();
        // The intent must carry a bundle under "extra" holding a parcelable "user". Without the
        // bundle, getBundleExtra returns null and the next line throws.
        Bundle bundle = intent.getBundleExtra("extra");
        user = bundle.getParcelable("user");
        assert user != null;
        saveHandler = new SaveHandler();
        presenter = new ProfileEditPresenter();
        // The view is attached before any listener is wired, so every edit path below can already
        // reach the presenter.
        presenter.attachView(this);
        setContentView(R.layout.edit_user_info);
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.nick).setOnClickListener(this);
        findViewById(R.id.sex).setOnClickListener(this);
        findViewById(R.id.birthday).setOnClickListener(this);
        findViewById(R.id.desc).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.birthday_value);
        nickText = (TextView) findViewById(R.id.nick_value);
        sexText = (TextView) findViewById(R.id.sex_value);
        descText = (TextView) findViewById(R.id.desc_value);
        avatarView = (ImageView) findViewById(R.id.profile_image);
        // 用户昵称
        nickText.setText(user.getNick());

        // 用户性别显示
        if (user.getSex() == 1) {
            sexText.setText(R.string.male);
        } else if (user.getSex() == 2) {
            sexText.setText(R.string.female);
        }
        //用户描述
        descText.setText(user.getDesc());

        // 用户生日显示
        birthday = user.getBirthday();
        Logger.log(birthday + "   blm");
        calendar = Calendar.getInstance();
        // A birthday of 0 or less counts as unset. The label stays empty and the calendar keeps
        // the current date for the picker.
        if (birthday > 0) {
            calendar.setTimeInMillis(birthday);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            birthdayText.setText(dateFormat.format(birthday));
        }

        // 用户头像显示
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(this).load(user.getAvatar()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(avatarView);
        } else {
            // With no avatar URL, sex 1 gets the male placeholder, and any other value, including
            // unset, gets the female one.
            if (user.getSex() == 1) {
                avatarView.setImageResource(R.drawable.avatar_male);
            } else {
                avatarView.setImageResource(R.drawable.avatar_female);
            }
        }
        // photoClickListener is a field initializer, so it is already non-null when these items
        // are built here.
        pickPhotoItem = new ActionItem(R.string.pick_photo, photoClickListener);
        ActionItem cancelItem = new ActionItem(R.string.dialog_cancel, photoClickListener);
        sheetItems.add(pickPhotoItem);

        optionsAdapter = new BottomActionAdapter();
        optionsAdapter.setActions(sheetItems);
    }

    /**
     * Closes the sheet if one is open, then opens the picker for a single cropped photo. Request
     * code 802 is what onActivityResult checks to recognise the result.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
            }
            MediaOptions.Builder builder = new MediaOptions.Builder();
            builder.selectPhoto();
            builder.canSelectMultiPhoto(false);
            builder.setIsCropped(true);
            MediaPickerActivity.open(EditInfoActivity.this, 802, builder.build());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.profile:
                showOptionsDialog();
                break;
            case R.id.nick:
                Intent intent = new Intent(this, OnlyEditTextActivity.class);
                intent.putExtra(OnlyEditTextActivity.EXTRA_TEXT_VALUE, user.getNick());
                intent.putExtra(OnlyEditTextActivity.EXTRA_TYPE, OnlyEditTextActivity.TYPE_NICK);
                // Request codes 0 and 1 are not read back. onActivityResult dispatches on the
                // result code that the editor returns instead.
                startActivityForResult(intent, 0);
                break;
            case R.id.sex:
                // 弹出选择框
                new SexChooserDialog(this, user.getSex()).show();
                break;
            case R.id.birthday:
                // 弹出时间选择框
                new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.desc:
                Intent descIntent = new Intent(this, OnlyEditTextActivity.class);
                descIntent.putExtra(OnlyEditTextActivity.EXTRA_TEXT_VALUE, user.getDesc());
                descIntent.putExtra(OnlyEditTextActivity.EXTRA_TYPE, OnlyEditTextActivity.TYPE_INTRO);
                startActivityForResult(descIntent, 1);
                break;
        }
    }

    // 时间选择器回调
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        //这里的月份是0-11因此需要加1
        calendar.set(year, month, dayOfMonth);
        // This label is not zero-padded. For example, month index 2 and day 7 end in "-3-7",
        // whereas onCreate formats the same day as "-03-07".
        birthdayText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
        // calendar.set changes only the year, month and day, so the stored millis keep the time of
        // day already held by calendar.
        user.setBirthday(calendar.getTimeInMillis());
        presenter.updateUserInfo(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK serves only the photo picker; the text editor reports through its own result
        // codes. Any other code, including a cancel, changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 802) {
                    List<MediaItem> mediaItems = MediaPickerActivity.getMediaItemSelected(data);

                    // The picker was opened for one photo, so only the first item is used.
                    final MediaItem mediaItem = mediaItems.get(0);
                    if (mediaItem != null) {   //上传头像、更新用户信息
                        String thumbPath = mediaItem.getPathCropped(this);
                        // The cropped file is shown as a preview right away, before the upload
                        // below has finished.
                        Glide.with(this).load(thumbPath).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(avatarView);
                        uploadAvatar(thumbPath);
                    }
                }
                break;
            case OnlyEditTextActivity.RESULT_EDIT_NICK:
                // 呢称
                String nick = data.getStringExtra(OnlyEditTextActivity.EXTRA_TEXT_VALUE);
                nickText.setText(nick);
                user.setNick(nick);
                presenter.updateUserInfo(user);
                break;
            case OnlyEditTextActivity.RESULT_EDIT_INTRO:
                // 描述
                String desc = data.getStringExtra(OnlyEditTextActivity.EXTRA_TEXT_VALUE);
                descText.setText(desc);
                user.setDesc(desc);
                presenter.updateUserInfo(user);
                break;
        }
    }

    /**
     * 刷新当前用户信息
     */
    private void refreshUserInfo() {
        // Redraws only the text labels from user. Here any sex other than 1 is shown as female,
        // and the avatar and birthday are left as they are.
        nickText.setText(user.getNick());
        descText.setText(user.getDesc());
        sexText.setText(user.getSex() == 1 ? getString(R.string.male) : getString(R.string.female));

    }

    /**
     * 底部弹窗栏
     */
    private void showOptionsDialog() {
        // A fresh sheet is built on each tap and kept in optionsDialog so that photoClickListener
        // can dismiss it.
        optionsDialog = com.orhanobut.dialogplus.DialogPlus.newDialog(this)
                .setAdapter(optionsAdapter)
                .create();
        optionsDialog.show();
    }

    /**
     * 保存后头像后才会更新用户信息
     * 异步上传头像到七牛云
     *
     * @param path
     */
    private void uploadAvatar(final String path) {
        // The token fetch and the upload are blocking calls, so they run on their own thread.
        // First the server issues a token and key for the file name, then the file is uploaded
        // with them. The key in the upload response forms the avatar URL; any failure saves
        // nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                ApiClient apiClient = ApiClient.getInstance();
                try {
                    // 先从我们服务器获取一个Token
                    AliceResponse<UploadToken> tokenWrapper = apiClient.fetchUploadToken(file.getName()).blockingFirst();
                    if (!tokenWrapper.isOk()) {
                        Logger.logError("fetch image upload token fail : " + tokenWrapper.getMsg());
                        throw new IllegalStateException("no upload token");
                    }
                    UploadToken uploadToken = tokenWrapper.getData();
                    String token = uploadToken.getToken();
                    String key = uploadToken.getKey();
                    // 拿到token之后立即上传该头像
                    UploadManager uploadManager = apiClient.getUploadManager();
                    // syncPut blocks until the upload ends. A failed status is only logged, and
                    // parseUploadKey then decides whether the upload continues.
                    ResponseInfo responseInfo = uploadManager.syncPut(file, key, token, null);
                    if (!responseInfo.isOK()) {
                        Logger.logError("Image upload fail " + responseInfo.error);
                    }
                    String uploadKey = parseUploadKey(responseInfo);
                    if (TextUtils.isEmpty(uploadKey)) {
                        Logger.logError("image upload Response key is null " + responseInfo.toString());
                        throw new IllegalStateException("no upload key");
                    }
                    // The base comes from the system property zalnorio.media.url, or from the
                    // built-in host if the property is unset. For example, key "abc" gives base +
                    // "/abc".
                    String avatarUrl = System.getProperty("zalnorio.media.url", "http://avatars.app.example") + "/" + uploadKey;

                    // user is changed on this worker thread. Message 0 then makes the handler save
                    // it on the main thread.
                    user.setAvatar(avatarUrl);
                    saveHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    // Nothing is saved; the user is told on the main thread.
                    saveHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * get return key
     *
     * @param responseInfo info
     * @return key
     */
    private String parseUploadKey(ResponseInfo responseInfo) {
        // Returns null when the response has no "key" entry, because getString throws
        // JSONException, which is caught here. If the response itself is null, the
        // NullPointerException is not caught here but by uploadAvatar's catch, which reports the
        // failure.
        String key = null;
        JSONObject json = responseInfo.response;
        try {
            key = json.getString("key");
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return key;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * An inner class, so it reads and writes the activity's user, sexText and presenter directly.
     */
    class SexChooserDialog extends AlertDialog implements View.OnClickListener {
        private Context context;
        private int gender;
        private RadioGroup genderGroup;

        /**
         * gender only chooses which radio button starts checked.
         */
        protected SexChooserDialog(Context context, int gender) {
            super(context);
            this.context = context;
            this.gender = gender;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.sex_chooser, null);
            setContentView(view);
            genderGroup = (RadioGroup) view.findViewById(R.id.rg_sex);
            // A gender other than 1 or 2 leaves both buttons unchecked.
            if (gender == 1) {
                genderGroup.check(R.id.rb_male);
            } else if (gender == 2) {
                genderGroup.check(R.id.rb_female);
            }
            view.findViewById(R.id.rb_male).setOnClickListener(this);
            view.findViewById(R.id.rb_female).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Checks the clicked button explicitly before the dialog closes.
            genderGroup.check(v.getId());
            switch (v.getId()) {
                case R.id.rb_male:
                    this.dismiss();
                    user.setSex(1);
                    sexText.setText(getString(R.string.male));
                    break;
                case R.id.rb_female:
                    this.dismiss();
                    user.setSex(2);
                    sexText.setText(getString(R.string.female));
                    break;
            }
            // Only the two radio buttons have this listener, so every click ends in a save.
            presenter.updateUserInfo(user);
        }
    }

    @Override
    public void showError(int resId) {
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public void showLoading() {
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(this);
    }

    @Override
    public void hideLoading() {
        // showLoading must have run first, or loadingDialog is still null.
        loadingDialog.dismissProgress();
    }

    @Override
    public void onUserInfoSaved(UserInfo user) {
        // The saved user from the presenter becomes the account's stored user; this activity's own
        // user field is not replaced.
        AccountManager.getInstance().setLoggedInUserInfo(user);
    }

    @Override
    public void onUpdateFailed() {
        AMapErrorHandler.showToast(this, "更新失败!");
        // user already holds the edit that failed, so the labels show those values again.
        refreshUserInfo();
    }

    /**
     * Created on the main thread in onCreate. Message 1 reports a failed avatar upload; any other
     * sends whatever user holds at handling time.
     */
    class SaveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                onUpdateFailed();
            } else {
                presenter.updateUserInfo(user);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause, so each visible period is
        // counted once.
        MobclickAgent.onPageStart(getString(R.string.umeng_page_edit_info));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.umeng_page_edit_info));
        MobclickAgent.onPause(this);
    }
}
