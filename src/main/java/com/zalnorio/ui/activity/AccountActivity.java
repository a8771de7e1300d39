/*
 * AuthPresenter handles the network side. Third-party profiles from the share SDK go to
 * loginThirdParty, and results come back as onLoginResult or onAuthFailed, with the loading dialog
 * shown around them. The hub and the fragment container share the screen; showGate and closeGate
 * keep exactly one of them visible, and back moves between them. Logins finished in LoginActivity
 * or RegisterActivity are noticed only in onResume through AccountManager, while logins done here
 * end in onLoginResult. Both paths finish this activity and open MainActivity only when nothing
 * started it for a result.
 */
package com.zalnorio.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.event.IntHolder;
import com.zalnorio.jpush.PushHelper;
import com.zalnorio.mvp.view.AccountView;
import com.zalnorio.presenter.AuthPresenter;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.ui.FragmentSwitchActivity;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.account.InvitationCodeFragment;
import com.zalnorio.ui.account.QuestionTipFragment;
import com.zalnorio.ui.account.RegisterPhoneFragment;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.Logger;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Sign-in hub. It opens the phone login (LoginActivity) and, after the entrance quiz, the phone
 * registration (RegisterActivity), signs in with WeChat / QQ / Weibo itself, or lets the user look
 * around logged out. A third-party account the server does not know yet (code 526) must pass the
 * invitation code step first; loadAccountData then registers it. The quiz and the invitation step
 * are fragments shown over the hub in container_fragment. Whenever the hub comes back to the front
 * with a user logged in, it closes with RESULT_OK for its caller (request 801).
 */
public class AccountActivity extends FragmentSwitchActivity implements View.OnClickListener, AccountView {
    /**
     * Button panel; hidden while a gate fragment shows.
     */
    private View hubView;
    /**
     * Holds the quiz or invitation fragment; visible only between showGate and closeGate.
     */
    private View gateContainer;
    private AuthPresenter presenter;
    /**
     * Current dialog; reset to null once dismissed, so a second hideLoading does nothing.
     */
    private ProgressAlertHelper loadingDialog;

    /**
     * One listener serves getPlatformInfo for all three platforms.
     */
    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * The profile keys are the server's own field names; "other" carries the whole profile.
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            showLoading();
            // platform.name() is the enum constant's name, such as "WEIXIN" or "SINA", and is sent
            // as the platform id.
            presenter.loginThirdParty(platform.name(), data.get("uid"), data.get("name"), data.get("gender"),
                    data.get("iconurl"), new Gson().toJson(data));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Logs the cause and shows a generic failure toast; no loading dialog was opened on
            // this path.
            Logger.logThrowable(t);
            AMapErrorHandler.showToastResource(AccountActivity.this, R.string.toast_authorize_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            AMapErrorHandler.showToast(AccountActivity.this, "登录已取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push starts before the layout is set.
        PushInitializer.startPush(this);
        setContentView(R.layout.activity_account);
        hubView = findViewById(R.id.ll_account_hub);
        gateContainer = findViewById(R.id.container_fragment);
        // The screen starts with only the hub visible.
        gateContainer.setVisibility(View.GONE);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_login_wechat).setOnClickListener(this);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        findViewById(R.id.tv_login_weibo).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);

        presenter = new AuthPresenter();
        // Attached here and released in onDestroy.
        presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from LoginActivity / RegisterActivity / a password reset with a login done; the
        // home screen is opened unless it is the caller.
        if (AccountManager.getInstance().isLoggedIn()) {
            setResult(Activity.RESULT_OK);
            finishToHome();
        }
    }

    /**
     * Opened for a result, the caller is already the home screen; from the splash the home screen
     * is opened.
     */
    private void finishToHome() {
        // getCallingActivity is null unless this activity was started for a result.
        if (getCallingActivity() == null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // A successful login there is picked up in onResume through AccountManager, not in
            // onActivityResult.
            ActivityNavigator.openLoginForResult(this, MainActivity.LOGIN_REQUEST_CODE);
        } else if (id == R.id.btn_register) {
            // The quiz comes first; its right answer leads to replaceFragment(RegisterPhoneFragment).
            showGate(QuestionTipFragment.class.getName());
        } else if (id == R.id.tv_login_wechat) {
            // The chosen platform's profile arrives in authListener.onComplete.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
        } else if (id == R.id.tv_login_qq) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
        } else if (id == R.id.tv_login_weibo) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
        } else if (id == R.id.tv_skip) {
            // Goes on logged out.
            finishToHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platforms' authorisation screens report back through the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Phone registration runs in RegisterActivity, whose first step is RegisterPhoneFragment: the
     * quiz's move to that fragment opens it. Other fragments replace the one shown here.
     */
    @Override
    public void replaceFragment(Fragment fragment, int transitionMode) {
        if (fragment instanceof RegisterPhoneFragment) {
            closeGate();
            // The fragment itself is never placed. The gate closes first, so the hub is what shows
            // when registration returns.
            ActivityNavigator.openRegisterForResult(this, MainActivity.LOGIN_REQUEST_CODE);
        } else {
            super.replaceFragment(fragment, transitionMode);
        }
    }

    @Override
    public int getContainerId() {
        // Gate fragments go into this container, the same view closeGate hides.
        return R.id.container_fragment;
    }

    /**
     * The invitation code was accepted: the third-party account the server declined is now
     * registered and signed in.
     */
    public void loadAccountData() {
        // The gate closes before the request, so the hub shows under the loading dialog.
        closeGate();
        showLoading();
        // The outcome comes back through onLoginResult or onAuthFailed.
        presenter.autoLogin();
    }

    /**
     * Back closes the quiz or invitation step first, then the hub.
     */
    @Override
    public void onBackPressed() {
        if (gateContainer.getVisibility() == View.VISIBLE) {
            closeGate();
        } else {
            super.onBackPressed();
            // Closes with the pop_up_out animation instead of the default.
            overridePendingTransition(0, R.anim.pop_up_out);
        }
    }

    private void showGate(String fragmentName) {
        hubView.setVisibility(View.GONE);
        gateContainer.setVisibility(View.VISIBLE);
        showFragment(fragmentName, true);
    }

    private void closeGate() {
        gateContainer.setVisibility(View.GONE);
        hubView.setVisibility(View.VISIBLE);
    }

    /**
     * Same follow-up as a phone login (LoginFragment): push tag and alias, location timer, then
     * RESULT_OK; the home screen is opened unless it is the caller.
     */
    @Override
    public void onLoginResult(Boolean isCustomer) {
        // Every '-' in the user id becomes '&' before it is used as the push tag; for example,
        // "-42" becomes "&42".
        String aliasName = String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId()).replace("-", "&");
        PushHelper.setTag(this, 1, aliasName);
        // Posts IntHolder(1) on the default EventBus for any subscriber.
        EventBus.getDefault().post(new IntHolder(1));
        // The alias is the plain user id, without the replacement used for the tag; its callback
        // result is only logged.
        PushAgent.getInstance(this).setAlias(AccountManager.getInstance().getCurrentUser().getUserId() + "", "ALICE_USERID", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Logger.log("设置别称：" + s);
            }
        });
        setResult(Activity.RESULT_OK);
        if (getCallingActivity() == null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Fades out instead of the default transition when opening the home screen.
            overridePendingTransition(0, R.anim.fade_out);
        }
        finish();
    }

    /**
     * 526: the third-party account is not registered yet, so the invitation code is asked for.
     */
    @Override
    public void onAuthFailed(int code) {
        // Any other code is shown as an error, and the hub stays.
        if (code == AliceResponse.THIRD_APP_NOT_REGISTERED) {
            showGate(InvitationCodeFragment.class.getName());
        } else {
            UiConfig.showError(this, code);
        }
    }

    @Override
    public void showLoading() {
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(this);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
            // Cleared so a repeated hideLoading is a no-op.
            loadingDialog = null;
        }
    }

    @Override
    public void showError(int code) {
        // The error code goes to UiConfig.showError unchanged.
        UiConfig.showError(this, code);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(this, msg);
    }
}
