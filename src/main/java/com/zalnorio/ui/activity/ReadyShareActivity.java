/*
 * Offers to share one image resource to WeChat friends or WeChat moments through the Umeng share
 * SDK. Each button builds a ShareAction with shareListener as its callback. On success the
 * listener stores an incremented counter, sets RESULT_OK and closes the screen, so a caller that
 * opened it through start sees the result under request code 30. onActivityResult hands results to
 * UMShareAPI so the SDK can call the listener back.
 */
package com.zalnorio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.PreferenceUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ReadyShareActivity extends AppCompatActivity implements View.OnClickListener {

  private TextView shareFriendsView;
  private TextView shareCircleView;
  private ImageView backView;
  /**
   * Copy of the stored "correct_num" value, read in onCreate with a default of 1 and used as the
   * base for the value written after a successful share.
   */
  private int correctNum = 1;

  private UMShareListener shareListener = new UMShareListener() {
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
      AMapErrorHandler.showToast(ReadyShareActivity.this, "感谢分享^_^");
      // Stores the loaded value plus one; for example a stored 3 becomes 4, and on first use the
      // default 1 becomes 2.
      PreferenceUtils.putInt("correct_num", correctNum
          + 1);
      // RESULT_OK is set only here, so leaving by back, error or cancel returns the default
      // canceled result to the caller.
      ReadyShareActivity.this.setResult(Activity.RESULT_OK);
      ReadyShareActivity.this.finish();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
      // Error and cancel only show a toast and keep the screen open, so the user can tap a share
      // button again.
      AMapErrorHandler.showToast(ReadyShareActivity.this,
          "分享失败了,反馈给Alice,帮助我们做的更好!");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
      AMapErrorHandler.showToast(ReadyShareActivity.this, "分享被取消啦!");
    }
  };

  public static void start(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, ReadyShareActivity.class);
    // Callers must check for request code 30 in their onActivityResult to see whether the share
    // succeeded.
    activity.startActivityForResult(intent, 30);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ready_share);
    PushInitializer.startPush(ReadyShareActivity.this);
    shareFriendsView = (TextView) findViewById(R.id.tv_share_friends);
    shareCircleView = (TextView) findViewById(R.id.tv_share_circle);
    backView = (ImageView) findViewById(R.id.iv_back);

    shareFriendsView.setOnClickListener(this);
    shareCircleView.setOnClickListener(this);
    backView.setOnClickListener(this);

    // Read after the listeners are attached but before any click can reach the share listener.
    correctNum = PreferenceUtils.getIntWithDefault("correct_num", 1);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_share_friends://分享到好友
        AMapErrorHandler.showToast(this, "请稍候...");
        new ShareAction(ReadyShareActivity.this
        ).setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(new UMImage(ReadyShareActivity.this,
                R.raw.share_qr_code))
            .setCallback(shareListener)
            .share();
        break;
      case R.id.tv_share_circle:
        AMapErrorHandler.showToast(this, "请稍候...");
        new ShareAction(ReadyShareActivity.this)
            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            .withMedia(new UMImage(ReadyShareActivity.this,
                R.raw.share_qr_code))
            .setCallback(shareListener)
            .share();
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // UMShareAPI must receive this result to finish the share that the SDK started and to invoke
    // shareListener.
    UMShareAPI.get(this)
        .onActivityResult(requestCode, resultCode, data);
  }
}
