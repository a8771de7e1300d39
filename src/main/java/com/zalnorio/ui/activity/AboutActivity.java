/*
 * Shows the app version and opens the agreement, privacy and feedback screens on tap. It starts
 * push on creation and gives the inherited title bar its title and a hidden right button.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnorio.BuildConfig;
import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.ActivityNavigator;

/**
 * About the app: its version, the user agreement and privacy policy, and the way to send
 * feedback.
 */
public class AboutActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the inherited titleView and rightButton are
        // used only after it.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        titleView.setText("关于");
        rightButton.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_version)).setText("v" + BuildConfig.VERSION_NAME);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_user_agreement) {
            ActivityNavigator.openAgreement(this, AgreementActivity.TYPE_AGREEMENT);
        } else if (id == R.id.tv_privacy_policy) {
            ActivityNavigator.openAgreement(this, AgreementActivity.TYPE_PRIVACY);
        } else if (id == R.id.tv_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
        // super.onClick runs after each of these branches and for any other view id.
        super.onClick(v);
    }
}
