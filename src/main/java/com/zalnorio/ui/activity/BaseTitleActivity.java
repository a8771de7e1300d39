/*
 * Base for screens that share a title bar and a single loading dialog. Overriding
 * setContentView(int) rebinds the bar fields after every layout, and onClick turns a tap on the
 * back icon into onBackPressed. Subclasses register themselves as the click listener and pass
 * unhandled clicks to super.onClick. showLoading and hideLoading work as a pair around the one
 * ProgressAlertHelper held in loadingDialog.
 */
package com.zalnorio.ui.activity;

import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;

/**
 * Screen with the common title bar (layout_title_bar: iv_back, title_text, iv_right). The bar is
 * bound whenever the content view is set, so subclasses may set it before or after
 * super.onCreate. The back icon goes back; a subclass handling more clicks passes them on to
 * super.onClick.
 */
public abstract class BaseTitleActivity extends AppCompatActivity implements View.OnClickListener {
    protected TextView titleView;
    /**
     * The title bar's right icon, for the subclass's own action; null when the layout has none.
     */
    protected View rightButton;
    /**
     * Non-null exactly while a dialog shown by showLoading is up.
     */
    private ProgressAlertHelper loadingDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindTitleBar();
    }

    private void bindTitleBar() {
        View backView = findViewById(R.id.iv_back);
        // Layouts without a back icon are allowed; the two lookups below then simply give null.
        if (backView != null) {
            backView.setOnClickListener(this);
        }
        titleView = (TextView) findViewById(R.id.title_text);
        rightButton = findViewById(R.id.iv_right);
    }

    /** Shows the loading dialog, unless it is up already; the title screens' views share it. */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressAlertHelper();
            loadingDialog.showProgress(this);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
            // Cleared so the next showLoading builds and shows a fresh dialog, and a second
            // hideLoading does nothing.
            loadingDialog = null;
        }
    }

    public void showError(int code) {
        // The code is handed to UiConfig unchanged.
        UiConfig.showError(this, code);
    }

    public void showToast(String msg) {
        AMapErrorHandler.showToast(this, msg);
    }

    protected void setTitleRes(@StringRes int resId) {
        titleView.setText(resId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
