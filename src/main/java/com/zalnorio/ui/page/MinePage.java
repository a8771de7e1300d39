/*
 * Shows the signed-in user's profile on a page of the main activity and sends its buttons to the
 * settings, profile-edit, invite, feedback, guide and avatar screens. The user comes from
 * AccountManager in onActive and is held in a static field, and refreshUserInfo fills every view
 * from it. A chosen avatar returns through onActivityResult, which sends an updated UserInfo to
 * ProfileEditPresenter. onUserInfoSaved then stores the saved info in AccountManager and calls
 * refreshUserInfo.
 */
package com.zalnorio.ui.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.mvp.view.ProfileEditView;
import com.zalnorio.presenter.ProfileEditPresenter;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.activity.FeedbackActivity;
import com.zalnorio.ui.activity.FunctionGuideActivity;
import com.zalnorio.ui.activity.InviteActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.MeEditInfoActivity;
import com.zalnorio.ui.activity.MineSettingsActivity;
import com.zalnorio.ui.activity.ProfilePreviewActivity;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MinePage extends BasePage implements View.OnClickListener, ProfileEditView {

  /** ProfilePreviewActivity hands back the uploaded avatar's URL under "url". */
  private static final int AVATAR_REQUEST_CODE = 804;

  private TextView nickView;
  private TextView aliceIdView;
  private TextView descView;
  private TextView ageView;
  private ImageView avatarView;
  private ImageView sexView;
  private TextView constellationView;
  private TextView tipsView1;
  private TextView tipsView2;
  private TextView tipsView3;
  private Button changeLifeButton;
  private ViewGroup inviteLayout;

  /**
   * Static and loaded only while null, so every MinePage instance shares it and onActive does not
   * reload it once set.
   */
  private static UserInfo currentUser;

  /**
   * Attached to this page in the constructor, before any view is bound, and released in onDestroy.
   */
  private final ProfileEditPresenter presenter = new ProfileEditPresenter();

  public MinePage(MainActivity activity) {
    super(activity);
    presenter.attachView(this);
  }

  @Override
  public View createView() {
    return LayoutInflater.from(getActivity()).inflate(R.layout.page_me, null);
  }

  @Override
  public void onCreate() {
    // Binds all views and registers this page as the click handler for the avatar, the invite row
    // and the buttons. refreshUserInfo skips its work until this has run.
    nickView = (TextView) findView(R.id.tv_nick);
    aliceIdView = (TextView) findView(R.id.tv_alice_id);
    descView = (TextView) findView(R.id.tv_desc);
    ageView = (TextView) findView(R.id.tv_age);
    avatarView = (ImageView) findView(R.id.profile);
    sexView = (ImageView) findView(R.id.iv_sex);
    constellationView = (TextView) findView(R.id.tv_constellation);
    tipsView1 = (TextView) findView(R.id.tv_tips1);
    tipsView2 = (TextView) findView(R.id.tv_tips2);
    tipsView3 = (TextView) findView(R.id.tv_tips3);
    changeLifeButton = (Button) findView(R.id.btn_change_life);
    inviteLayout = (ViewGroup) findView(R.id.invite);
    inviteLayout.setOnClickListener(this);
    changeLifeButton.setOnClickListener(this);
    avatarView.setOnClickListener(this);

    findView(R.id.setting_icon).setOnClickListener(this);
    findView(R.id.feedback).setOnClickListener(this);
    findView(R.id.about).setOnClickListener(this);
  }

  @Override
  public void onActive() {
    // Fills currentUser before refreshUserInfo, which reads it without a null check.
    if (currentUser == null) {
      currentUser = AccountManager.getInstance().getCurrentUser();
    }
    refreshUserInfo();
    // The screen is kept on only while this page is shown; onInactive clears it.
    getRootView().setKeepScreenOn(true);
    MobclickAgent.onPageStart(getActivity().getString(R.string.umeng_page_minepage));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A new avatar is saved with the rest of the profile as it stands; leaving without one changes nothing.
    if (requestCode == AVATAR_REQUEST_CODE && data != null && data.getStringExtra("url") != null) {
      // Copies only nick, sex, birthday and description from currentUser and adds the new URL. The
      // other fields keep whatever a new UserInfo holds. currentUser must already be set by
      // onActive.
      UserInfo info = new UserInfo();
      info.setNick(currentUser.getNick());
      info.setSex(currentUser.getSex());
      info.setBirthday(currentUser.getBirthday());
      info.setDesc(currentUser.getDesc());
      info.setAvatar(data.getStringExtra("url"));
      presenter.updateUserInfo(info);
    }
  }

  @Override
  public void onUserInfoSaved(UserInfo userInfo) {
    // AccountManager receives the saved info, while the redraw reads the currentUser field.
    AccountManager.getInstance().setLoggedInUserInfo(userInfo);
    refreshUserInfo();
  }

  @Override
  public void onUpdateFailed() {
    AMapErrorHandler.showToast(getActivity(), "更新失败!");
  }

  @Override
  public void showLoading() {
  }

  @Override
  public void hideLoading() {
  }

  @Override
  public void showError(int code) {
  }

  @Override
  public void showToast(String msg) {
  }

  @Override
  public void onDestroy() {
    presenter.onDestroy();
  }

  @Override
  public void onInactive() {
    // Undoes the keep-screen-on flag and the analytics page start made in onActive.
    getRootView().setKeepScreenOn(false);
    MobclickAgent.onPageEnd(getActivity().getString(R.string.umeng_page_minepage));
  }

  private void refreshUserInfo() {
    // onActive can come before onCreate has bound the views.
    if (aliceIdView == null) {
      Logger.info("Resources are null, stop updating!");
      return;
    }

    aliceIdView.setText(currentUser.getAliceId());
    nickView.setText(currentUser.getNick());
    // An empty or null description shows a fixed placeholder instead.
    if (TextUtils.isEmpty(currentUser.getDesc())) {
      descView.setText("写一句话介绍自己吧。");
    } else {
      descView.setText(currentUser.getDesc());
    }
    int sex = currentUser.getSex();
    long birthday = currentUser.getBirthday();
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(birthday);
    constellationView.setText(currentUser.getConstellation());
    ageView.setText(String.valueOf(currentUser.getAge()));
    // Sex 1 and 2 pick the male and female icons; any other value hides the icon.
    if (sex == 1) {
      sexView.setImageResource(R.drawable.icon_male);
    } else if (sex == 2) {
      sexView.setImageResource(R.drawable.icon_female);
    } else {
      sexView.setVisibility(View.GONE);
    }

    // A non-empty URL is loaded by Glide with a circle crop. Without one, a built-in avatar is
    // used: male only for sex 1 and female for every other value.
    if (!TextUtils.isEmpty(currentUser.getAvatar())) {
      Glide.with(getActivity())
          .load(currentUser.getAvatar())
          .apply(RequestOptions.circleCropTransform())
          .into(avatarView);
    } else {
      avatarView.setImageResource(currentUser.getSex() == 1 ? R.drawable.avatar_male :
          R.drawable.avatar_female);
    }

    showSerialTip(currentUser.getSerialnumber());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The settings screen gets currentUser in a Bundle under "user", inside the "extra" extra.
      case R.id.setting_icon:
        Intent intent = new Intent(getActivity(), MineSettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", currentUser);
        intent.putExtra("extra", bundle);
        getActivity().startActivity(intent);
        break;
      case R.id.btn_change_life:
        // Passes AccountManager's current user rather than the currentUser field.
        MeEditInfoActivity.start(getActivity(), AccountManager.getInstance().getCurrentUser());
        break;
      case R.id.invite:
        Intent intent1 = new Intent(getActivity(), InviteActivity.class);
        String nick = currentUser.getNick();
        // The invite screen gets the nick, or the mobile number when the nick is null.
        intent1.putExtra("name", nick != null ? nick : currentUser.getMobile());
        getActivity().startActivity(intent1);
        break;
      case R.id.feedback:
        Intent intent2 = new Intent(getActivity(), FeedbackActivity.class);
        getActivity().startActivity(intent2);
        break;
      case R.id.about:
        Intent intent3 = new Intent(getActivity(), FunctionGuideActivity.class);
        getActivity().startActivity(intent3);
        break;
      case R.id.profile:
        // Opens the avatar screen with the user's sex; onActivityResult picks up the result under
        // AVATAR_REQUEST_CODE.
        getActivity().startActivityForResult(new Intent(getActivity(), ProfilePreviewActivity.class).putExtra("sex", currentUser.getSex()), AVATAR_REQUEST_CODE);
        break;
    }
  }

  private void showSerialTip(String serialnumber) {
    // The serial number is parsed as an integer; a value that is not a decimal integer throws
    // NumberFormatException. Above 104, only the middle tip is set, in white, to a fixed greeting.
    // At 104 or below, e.g. "57", the first and third tips get the prefix and suffix strings, and
    // the middle tip shows "57".
    if (Integer.valueOf(serialnumber) > 104) {
      tipsView2.setTextColor(Color.WHITE);
      String welcome = "\uD83C" + "\uDF89" + "欢迎加入 Alice " +
          "\uD83C" + "\uDF89";
      tipsView2.setText(welcome);
    } else {
      tipsView1.setText("\uD83C\uDF89" + getActivity().getString(R.string.tip_user_info1));
      tipsView2.setText(serialnumber);
      tipsView3.setText(getActivity().getString(R.string.tip_user_info3) + "\uD83C" +
              "\uDF89");
    }
  }


}
