/*
 * Hosts LoginFragment in container_fragment. A result from a child started with
 * MainActivity.LOGIN_REQUEST_CODE is forwarded to this activity's own caller, and then this
 * activity closes.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalnorio.R;
import com.zalnorio.ui.FragmentSwitchActivity;
import com.zalnorio.ui.account.LoginFragment;
import com.zalnorio.umpush.PushInitializer;

public class LoginActivity extends FragmentSwitchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this); //启动推送功能
        setContentView(R.layout.container);
        // The fragment is shown only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            showFragment(LoginFragment.class.getName(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == MainActivity.LOGIN_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container_fragment;
    }

    /**
     * Closes the screen without setting a result.
     */
    public void onLoginFinished() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // pop_up_out plays as the exit animation after the default back handling.
        overridePendingTransition(0, R.anim.pop_up_out);
    }
}
