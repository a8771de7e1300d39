/*
 * Hosts the registration flow as fragments in a single container, starting with the phone-number
 * step. The "bind_account" intent extra is kept for fragments to read through isBindAccount, and
 * navigateToMain and closeActivity let fragments end the flow.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.ui.FragmentSwitchActivity;
import com.zalnorio.ui.account.RegisterPhoneFragment;

/**
 * 注册
 */
public class RegisterActivity extends FragmentSwitchActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushInitializer.startPush(RegisterActivity.this);
    setContentView(R.layout.container);
    // On recreation the fragment manager restores the current fragment, so adding the first step
    // again would stack a duplicate.
    if (savedInstanceState == null) {
      showFragment(RegisterPhoneFragment.class.getName(), false);
    }
    bindAccount = getIntent().getBooleanExtra("bind_account", false);
  }

  private boolean bindAccount;
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the login request code is handled: its result code is passed on unchanged and the
    // screen closes, while other request codes are ignored and super is not called.
    if (requestCode == MainActivity.LOGIN_REQUEST_CODE) {
      setResult(resultCode);
      finish();
    }
  }

  @Override public int getContainerId() {
    return R.id.container_fragment;
  }

  public boolean isBindAccount() {
    return bindAccount;
  }

  /**
   * 跳转到主页
   */
  public void navigateToMain() {
    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
    // CLEAR_TOP makes an existing MainActivity in the task come forward with the activities above
    // it removed, instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
    overridePendingTransition(android.R.anim.fade_in, R.anim.anim_alpha_out);
  }

  @Override public void finish() {
    super.finish();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  public void closeActivity() {
    finish();
  }
}
