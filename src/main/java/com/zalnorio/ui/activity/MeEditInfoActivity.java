/*
 * Lets the user edit the nickname and sex of a UserInfo passed in the launch intent, and saves
 * changes through ProfileEditPresenter, which reports back through the ProfileEditView callbacks.
 * Edits are limited by a counter kept in the preference "correct_num". Each successful save spends
 * one edit. When none are left, the done button opens the share screen instead of saving. A
 * RESULT_OK result for request 30 reloads the counter from preferences and plays a short "good
 * job" animation through GoodJobHandler.
 */
package com.zalnorio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.presenter.ProfileEditPresenter;
import com.zalnorio.mvp.view.ProfileEditView;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.EditorActionUtils;
import com.zalnorio.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

public class MeEditInfoActivity extends AppCompatActivity implements View.OnClickListener ,
        ProfileEditView {

    private EditText nickEdit;
    private Button doneButton;
    private Button inviteButton;
    private RadioGroup sexGroup;
    private RadioButton manRadio;
    private RadioButton womanRadio;
    private ImageView backView;
    private TextView surplusView;
    /**
     * Created in onCreate on the main thread, so its messages and delayed runnables run there; it
     * only drives the "good job" pop-in and pop-out.
     */
    private GoodJobHandler goodJobHandler;
    private ImageView goodJobView;
    private TextView changeTimesView;
    private ProgressAlertHelper loadingDialog;
    /**
     * Edits left for the profile. It mirrors the preference "correct_num" (default 1) and is
     * overwritten by each updateShareState, so the preference, not this field, is the lasting
     * value.
     */
    private int correctNum = 1;

    private UserInfo userInfo;
    private ProfileEditPresenter userInfoPresenter;

    /**
     * For what 1, makes the image visible and plays the show animation; when it ends, it waits
     * 1000 ms on this same handler, then hides the view and plays the hide animation. Other what
     * values do nothing.
     */
    class GoodJobHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    goodJobView.setVisibility(View.VISIBLE);
                    final Animation goodjobShow = AnimationUtils.loadAnimation(MeEditInfoActivity.this,R.anim.good_job_show);
                    goodjobShow.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            goodJobHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goodJobView.setVisibility(View.GONE);
                                    Animation goodjobHide = AnimationUtils.loadAnimation(MeEditInfoActivity.this, R.anim.good_job_hide);
                                    goodJobView.startAnimation(goodjobHide);
                                }
                            },1000);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    goodJobView.startAnimation(goodjobShow);
                    break;
            }
        }
    }


    /**
     * Puts userInfo as a Parcelable under "user" inside a Bundle under "extra", and starts for
     * result with request code 10; onCreate reads exactly these keys, so both sides must change
     * together.
     */
    public static void start(Activity activity, final UserInfo userInfo) {
        Intent intent = new Intent(activity, MeEditInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", userInfo);
        intent.putExtra("extra", bundle);
        activity.startActivityForResult(intent,10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        final Bundle bundle = getIntent().getBundleExtra("extra");
        userInfo = bundle.getParcelable("user");
        assert userInfo != null;
        userInfoPresenter = new ProfileEditPresenter();
        userInfoPresenter.attachView(this);
        goodJobHandler = new GoodJobHandler();

        setContentView(R.layout.activity_me_edit_info);
        //获得id
        backView = (ImageView) findViewById(R.id.iv_back);
        nickEdit = (EditText) findViewById(R.id.et_name);
        sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        manRadio = (RadioButton) findViewById(R.id.rb_man);
        womanRadio = (RadioButton) findViewById(R.id.rb_woman);
        doneButton = (Button) findViewById(R.id.btn_done);
        inviteButton = (Button) findViewById(R.id.btn_invite);
        goodJobView = (ImageView) findViewById(R.id.iv_good_job);
        changeTimesView = (TextView) findViewById(R.id.tv_changeTimes);
        surplusView = (TextView) findViewById(R.id.tv_surplus);

        backView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        manRadio.setOnClickListener(this);
        womanRadio.setOnClickListener(this);
        nickEdit.addTextChangedListener(textWatcher);
        EditorActionUtils.setEnterKeyListener(nickEdit);
        //显示用户信息
        nickEdit.setText(userInfo.getNick());
        // Puts the cursor after the last character so typing appends; getNick() must not be null
        // here, because its length is taken.
        nickEdit.setSelection(userInfo.getNick().length());
        // Sex 1 checks the man button and 2 the woman button; any other value leaves both
        // unchecked.
        if (userInfo.getSex() == 1) {
            sexGroup.check(R.id.rb_man);
        } else if (userInfo.getSex() == 2) {
            sexGroup.check(R.id.rb_woman);
        }

        // Loads the edit counter before any tap, so the done button already shows "ok" or the
        // share label.
        updateShareState();
    }

    @Override
    public void onUserInfoSaved(UserInfo userInfo) {
        // Stores the saved user as the logged-in account, spends one edit (1 becomes 0), persists
        // it and relabels the button, so the next tap on done goes to sharing.
        AMapErrorHandler.showToast(this, "太棒了,你有了一个新的身份!");
        AccountManager.getInstance().setLoggedInUserInfo(userInfo);
        correctNum--;
        PreferenceUtils.putInt("correct_num",correctNum);
        updateShareState();
    }

    @Override
    public void onUpdateFailed() {
        AMapErrorHandler.showToast(this, "更新失败!");
    }

    @Override
    public void showLoading() {
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(this);
    }

    /**
     * Dismisses the helper made by the latest showLoading, so it expects showLoading to have run
     * first.
     */
    @Override
    public void hideLoading() {
        loadingDialog.dismissProgress();
    }

    @Override
    public void showError(int responseCode) {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.rb_man: //设置性别
                // Sex choices only change the in-memory userInfo; they are sent when done is
                // tapped with edits left.
                userInfo.setSex(1);
                break;
            case R.id.rb_woman: //设置性别
                userInfo.setSex(2);
                break;
            case R.id.btn_done:
                final String nick = nickEdit.getText().toString().trim();
                // With no edits left (0 or less), done opens sharing whatever the nickname field
                // holds.
                if(correctNum<1){
                    ReadyShareActivity.start(this);
                }else{
                    // The nickname is trimmed first, so "  Amy " is saved as "Amy" and a field of
                    // only spaces counts as empty.
                    if (TextUtils.isEmpty(nick)) {
                        AMapErrorHandler.showToast(this, "请填写完整信息");
                    } else {
                        userInfo.setNick(nick);
                        userInfoPresenter.updateUserInfo(userInfo);
                        AnalyticsEvents.trackEvent(this, "edit_profile");
                    }
                }
                break;
            case R.id.btn_invite:
                ReadyShareActivity.start(this);
                break;
        }
    }

    private void updateShareState(){
        // The default of 1 gives a user with no stored value one edit; "ok" shows while at least
        // one is left.
        correctNum = PreferenceUtils.getIntWithDefault("correct_num", 1);
        if(correctNum <1){
            doneButton.setText("分享获得修改机会");
        }else{
            doneButton.setText("ok");
        }
        // The ""+ turns the count into a String, so the CharSequence overload of setText is used
        // rather than the one taking a resource id.
        changeTimesView.setText(""+correctNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The counter is reloaded from preferences, not incremented here, so whatever stores
        // "correct_num" during sharing sets the new count.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 30:
                    updateShareState();

                    //做一个放大缩小效果
                    Message msg = new Message();
                    msg.what = 1;
                    // handleMessage is called directly instead of sending the message, so the
                    // animation starts at once inside this callback.
                    goodJobHandler.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Field initializers run when the activity is constructed, so this watcher exists before
     * onCreate registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows 30 minus the current length: 12 characters give "剩余 18 字", and 33 give "剩余 -3
            // 字".
            surplusView.setText("剩余 " + (30 - s.toString().length()) + " 字");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end, and resume and pause, are paired so analytics time this screen.
        MobclickAgent.onPageStart(getString(R.string.umeng_page_edit_info));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.umeng_page_edit_info));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter that onCreate bound with attachView.
        userInfoPresenter.onDestroy();
    }
}
