/*
 * Shows the welcome layout; the enter button writes the first-run flag, starts the next screen and
 * finishes this one.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.PreferenceUtils;

/**
 * First-launch welcome. Going on clears "isAliceFirst", so later launches skip this screen, and
 * routes as SplashActivity does: the map home when logged in, else the sign-in hub.
 */
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enter) {
            // Written before navigating, whichever screen comes next.
            PreferenceUtils.putBoolean("isAliceFirst", false);
            Intent intent = new Intent();
            if (AccountManager.getInstance().isLoggedIn()) {
                intent.setClass(this, MainActivity.class);
            } else {
                // CLEAR_TOP reuses an existing AccountActivity and drops the screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, AccountActivity.class);
            }
            startActivity(intent);
            // Finished so that back from the next screen does not return here.
            finish();
        }
    }
}
