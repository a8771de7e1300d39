/*
 * Lists which accounts are bound to the signed-in user and starts binding for the ones that are
 * not. onCreate asks the presenter for the settings, and showBindInfo stores the answer in
 * bindInfo and relabels the four rows. Clicks read that same map to choose between a "bound" toast
 * and a bind flow. A platform bind goes through the sharing SDK's getPlatformInfo, whose listener
 * hands the profile to presenter.bindAccount, while a phone bind comes back through
 * onActivityResult. Each successful bind reloads the settings so the rows and bindInfo catch up.
 */
package com.zalnorio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnorio.AccountBindInfo;
import com.zalnorio.R;
import com.zalnorio.mvp.view.AccountBindView;
import com.zalnorio.presenter.AccountPresenter;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.Logger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.Map;

/**
 * Accounts bound to mine: a phone number and WeChat / QQ / Weibo. Each row says whether it is
 * bound (a key of the server's bind map: "mobile" or the platform name). An unbound platform row
 * signs in with that platform and binds the account; the phone row runs the phone verification
 * of RegisterActivity in bind mode, which returns the verified number as "account".
 */
public class AccountBindActivity extends BaseTitleActivity implements AccountBindView {
    /**
     * This key names the phone both in the bind map and as the provider sent to bindAccount, so
     * the two uses must agree.
     */
    public static final String KEY_MOBILE = "mobile";
    /**
     * This request code keeps the phone bind result apart from platform sign-in results, which are
     * passed on to the SDK.
     */
    private static final int REQUEST_BIND_MOBILE = 801;

    private AccountPresenter presenter;
    /**
     * It starts empty so that clicks before the first load treat every row as unbound instead of
     * failing on null; showBindInfo replaces it as a whole.
     */
    private Map<String, AccountBindInfo> bindInfo = Collections.emptyMap();
    private TextView mobileView;
    private TextView wechatView;
    private TextView qqView;
    private TextView weiboView;

    /**
     * Receives the outcome of the getPlatformInfo call made in bindPlatform.
     */
    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The provider is the enum constant's name, e.g. "QQ", the same key that bindPlatform
            // and showBindInfo look up; the whole profile map is also sent as JSON, and a key
            // missing from it gives a null field.
            presenter.bindAccount(platform.name(), data.get("uid"), data.get("name"), data.get("gender"),
                    data.get("iconurl"), new Gson().toJson(data));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logger.logThrowable(t);
            AMapErrorHandler.showToastResource(AccountBindActivity.this, R.string.toast_authorize_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            AMapErrorHandler.showToast(AccountBindActivity.this, "绑定已取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate because BaseTitleActivity binds titleView and
        // rightButton inside setContentView, which makes them usable on the next lines.
        setContentView(R.layout.activity_account_bind);
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        titleView.setText("账号绑定");
        rightButton.setVisibility(View.GONE);
        mobileView = (TextView) findViewById(R.id.tv_bind_mobile);
        wechatView = (TextView) findViewById(R.id.tv_bind_wechat);
        qqView = (TextView) findViewById(R.id.tv_bind_qq);
        weiboView = (TextView) findViewById(R.id.tv_bind_weibo);
        mobileView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);

        presenter = new AccountPresenter();
        presenter.attachView(this);
        // The answer arrives later in showBindInfo; until then the rows keep the text the layout
        // gives them.
        presenter.loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_bind_mobile) {
            // Decides from the last map loaded, not from a fresh query.
            if (!bindInfo.containsKey(KEY_MOBILE)) {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("bind_account", true);
                startActivityForResult(intent, REQUEST_BIND_MOBILE);
            } else {
                AMapErrorHandler.showToast(this, "已绑定");
            }
        } else if (id == R.id.tv_bind_wechat) {
            bindPlatform(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.tv_bind_qq) {
            bindPlatform(SHARE_MEDIA.QQ);
        } else if (id == R.id.tv_bind_weibo) {
            bindPlatform(SHARE_MEDIA.SINA);
        }
        // Passed on so a tap on the title bar's back icon still goes back.
        super.onClick(v);
    }

    private void bindPlatform(SHARE_MEDIA platform) {
        if (bindInfo.containsKey(platform.name())) {
            AMapErrorHandler.showToast(this, "已绑定");
        } else {
            UMShareAPI.get(this).getPlatformInfo(this, platform, authListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the phone request is handled here; every other code goes to the sharing SDK, which
        // needs it to finish a sign-in started by getPlatformInfo.
        if (requestCode == REQUEST_BIND_MOBILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String mobile = data.getStringExtra("account");
                // The verified number serves as both user id and name, with gender, icon and raw
                // data null; a cancelled result or one without data binds nothing.
                presenter.bindAccount(KEY_MOBILE, mobile, mobile, null, null, null);
            }
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBindSuccess(String provider, String userId) {
        AMapErrorHandler.showToast(this, "绑定成功");
        // Reloads so the new binding shows and later clicks on that row only toast.
        presenter.loadSettings();
    }

    /**
     * A null map counts as nothing bound.
     */
    @Override
    public void showBindInfo(Map<String, AccountBindInfo> info) {
        bindInfo = info == null ? Collections.<String, AccountBindInfo>emptyMap() : info;
        showState(mobileView, "手机号", KEY_MOBILE);
        showState(wechatView, "微信", SHARE_MEDIA.WEIXIN.name());
        showState(qqView, "QQ", SHARE_MEDIA.QQ.name());
        showState(weiboView, "微博", SHARE_MEDIA.SINA.name());
    }

    private void showState(TextView row, String label, String key) {
        // With the key present, for example, the QQ row reads "QQ", four spaces, then the bound
        // text.
        row.setText(label + "    " + (bindInfo.containsKey(key) ? "已绑定" : "未绑定"));
    }
}
