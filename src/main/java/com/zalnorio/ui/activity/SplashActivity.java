/*
 * Launch screen that closes at once when App.debugEnabled is already set, and otherwise requests
 * storage permission and copies the "map" asset directory when it is granted. After a delay it
 * routes to the welcome screen (2000 ms) when "isAliceFirst" is true, or else to the main screen
 * or the account screen (800 ms) depending on login. Each route sets App.debugEnabled, so a later
 * launch in the same process closes immediately.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.functions.Consumer;

import com.zalnorio.AccountManager;
import com.zalnorio.App;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AssetCopier;
import com.zalnorio.utils.PreferenceUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity {
  /**
   * Created with the activity, so the delayed routing runs on the main thread, and onDestroy
   * removes anything still pending.
   */
  private final Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushInitializer.startPush(SplashActivity.this);
    if (App.debugEnabled) {
      finish();
      return;
    }
    RxPermissions rxPermissions = new RxPermissions(this);
    // The permission result arrives on its own schedule, and the asset copy is not awaited before
    // the routing timer fires.
    rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean granted) throws Exception {
            if (granted) {
              AssetCopier.copyAssetDirectory(SplashActivity.this, "map");
            }
          }
        });

    // The flag defaults to true when never stored, and this class never writes it, so the welcome
    // route repeats until other code clears it.
    if (PreferenceUtils.getBoolean("isAliceFirst", true)) {
      handler.postDelayed(() -> {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, WelcomeActivity.class);
        startActivity(intent);
        App.debugEnabled = true;
        SplashActivity.this.finish();
      }, 2000);
    } else {
      handler.postDelayed(() -> {
        Intent intent = new Intent();
        if (AccountManager.getInstance()
            .isLoggedIn()) {
          intent.setClass(SplashActivity.this, MainActivity.class);
        } else {
          // Only the account route sets CLEAR_TOP, which removes activities above an existing
          // account screen.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.setClass(SplashActivity.this, AccountActivity.class);
        }
        startActivity(intent);
        App.debugEnabled = true;
        SplashActivity.this.finish();
      }, 800);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Leaving before the delay ends routes nowhere.
    handler.removeCallbacksAndMessages(null);
  }
}
