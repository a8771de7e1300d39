/*
 * Hosts the password-recovery fragment in a single container, added only on a fresh start, and
 * plays the pop_up_out animation on both the back-key exit and the explicit exit.
 */
package com.zalnorio.ui.activity;

import android.os.Bundle;

import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.ui.FragmentSwitchActivity;
import com.zalnorio.ui.account.RetrievePasswordFragment;

/**
 * 找回密码
 */
public class RetrievePwdActivity extends FragmentSwitchActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushInitializer.startPush(RetrievePwdActivity.this);
    setContentView(R.layout.container);
    if (savedInstanceState == null) {
      showFragment(RetrievePasswordFragment.class.getName(), false);
    }
  }

  @Override public int getContainerId() {
    return R.id.container_fragment;
  }

  /**
   * 添加退出动画
   */
  public void exitWithAnimation() {
    finish();
    // Must come after finish to replace this exit's animation; the 0 gives the screen underneath
    // no enter animation.
    overridePendingTransition(0, R.anim.pop_up_out);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(0, R.anim.pop_up_out);
  }
}
