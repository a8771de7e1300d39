/*
 * Opens one of two static text pages, chosen by the "type" extra, and sets the title bar text to
 * match.
 */
package com.zalnorio.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;

/**
 * Shows the user agreement (extra "type" 1) or the privacy policy (type 2); any other type shows
 * the agreement. Back plays the pop-up exit animation matching the way it was opened.
 */
public class AgreementActivity extends BaseTitleActivity {
    public static final int TYPE_AGREEMENT = 1;
    public static final int TYPE_PRIVACY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here super.onCreate runs first, which is fine because the title bar fields are bound
        // inside setContentView, before titleView is used.
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        int type = getIntent().getIntExtra("type", TYPE_AGREEMENT);
        if (type == TYPE_PRIVACY) {
            setContentView(R.layout.activity_agreement_privacy);
            titleView.setText("隐私政策");
        } else {
            setContentView(R.layout.activity_agreement_user);
            titleView.setText("用户协议");
        }
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The enter animation is 0, so only the leaving screen animates.
        overridePendingTransition(0, R.anim.pop_up_out);
    }
}
