/*
 * Collects free-text feedback and shows how many characters remain out of MAX_LENGTH as the user
 * types. Confirm submits non-empty text through AccountUpdatePresenter, and the screen closes once
 * the presenter reports success. Every click is also passed on to the base class.
 */
package com.zalnorio.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.presenter.AccountUpdatePresenter;
import com.zalnorio.mvp.view.AccountUpdateView;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * Feedback form. Non-empty text is sent through sendFeedback with a null first argument and the
 * app version name.
 */
public class FeedbackActivity extends BaseTitleActivity implements AccountUpdateView {
    /**
     * Used only by the counter. The remaining count is MAX_LENGTH minus the current length.
     */
    private static final int MAX_LENGTH = 300;

    private EditText inputEdit;
    private TextView countText;

    private AccountUpdatePresenter presenter;
    private int charCount;
    private ProgressAlertHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and setTitleRes is called only after it.
        setContentView(R.layout.feedback);
        PushInitializer.startPush(this); //启动推送功能
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.feedback_title);

        inputEdit = (EditText) findViewById(R.id.edit_text);
        // counterWatcher is a field initializer, so it already exists when it is registered here.
        inputEdit.addTextChangedListener(counterWatcher);
        countText = (TextView) findViewById(R.id.tv_count);
        presenter = new AccountUpdatePresenter();
        presenter.attachView(this);
        // Both buttons route to this activity's onClick; the back button is left to super.onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    private TextWatcher counterWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputed from the full text on each change. For example, 120 characters show 180.
            countText.setText(String.valueOf(MAX_LENGTH - s.length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String msg = inputEdit.getText().toString();
                // Empty text sends nothing and shows no message.
                if (!TextUtils.isEmpty(msg)) {
                    presenter.sendFeedback(null, msg, getAppVersion());
                }
                break;
        }
        // Runs for every click, including confirm, after this activity's own handling.
        super.onClick(v);
    }

    private String getAppVersion() {
        String version = "";
        try {
            // Falls back to an empty string if the package lookup fails.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return version;
    }

    @Override
    public void showError(int resId) {
        UiConfig.showError(this, resId);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(this, msg);
    }

    @Override
    public void onUpdateSuccess() {
        // Shows a success toast before closing.
        AMapErrorHandler.showToast(this, getString(R.string.feedback_success));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.umeng_page_feedback));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.umeng_page_feedback));
        MobclickAgent.onPause(this);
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
}
