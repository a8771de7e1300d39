/*
 * Shows a user's profile looked up by id. Each time the dialog starts, UserInfoPresenter loads the
 * user, and showUserInfo binds the avatar, name, age, constellation, sex, description, contact
 * relation and Alice id. From the profile the viewer can add or remove the contact, open a chat,
 * or open the user settings. Page start and end are reported to MobclickAgent from show and
 * dismiss. After binding, the stored session for that user is updated with the new nick and avatar
 * on a background thread.
 */
package com.zalnorio.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.presenter.UserInfoPresenter;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.UserSettingsActivity;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.mvp.view.ProfileCallback;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

public class UserProfileDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener
        , ProfileCallback {
    /**
     * The constant MODE_NORMAL.
     */
    public static final int MODE_NORMAL = 0;
    /**
     * The constant MODE_CHAT.
     */
    public static final int MODE_CHAT = 1;
    private final long userId;
    private final Activity activity;
    private UserInfoPresenter presenter;
    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView ageView;
    private TextView constellationView;
    private ImageView sexView;
    private TextView relationButton;
    private TextView relationTextView;
    private UserInfo userInfo;
    private ProgressAlertHelper loadingDialog;
    private ProfileListener listener = null;
    private TextView aliceIdView;
    private ImageView settingButton;
    private String aliceId;

    /**
     * Compared only with MODE_NORMAL on the send-message path, where it decides whether the
     * chat-room analytics events fire. Its default of 0 equals MODE_NORMAL.
     */
    private int source;

    /**
     * Instantiates a new User profile dialog.
     *
     * @param context the context
     * @param userId  the user id
     */
    public UserProfileDialog(@NonNull Activity context
            , long userId) {
        super(context, R.style.DialogTheme);
        this.userId = userId;
        // initView does not use activity, which is assigned after it; it creates the presenter the
        // rest of the class relies on.
        initView();
        this.activity = context;
    }

    /**
     * Sets source.
     *
     * @param source the source
     */
    public void setSource(int source) {
        this.source = source;
    }

    private void bindUserInfo(UserInfo userInfo) {
        String avator = userInfo.getAvatar();
        // With no avatar URL, a placeholder is chosen by sex: 1 gives male, 2 gives female, and
        // any other value gives the neutral image.
        if (TextUtils.isEmpty(avator)) {
            if (userInfo.getSex() == 1) {
                avatarView.setImageResource(R.drawable.avatar_male);
            } else if (userInfo.getSex() == 2) {
                avatarView.setImageResource(R.drawable.avatar_female);
            } else {
                avatarView.setImageResource(R.drawable.avator_null_small);
            }
        } else {
            // Glide loads the URL with a circle crop, tied to the owning activity.
            Glide.with(activity)
                    .load(avator)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(avatarView);
        }
        // getNick must be non-null here because it is trimmed.
        nameView.setText(userInfo.getNick().trim());

        String desc = userInfo.getDesc();
        ageView.setText(String.valueOf(userInfo.getAge()));
        constellationView.setText(userInfo.getConstellation());
        int sex = userInfo.getSex();
        // The pronoun is "she" only for sex 2; every other value, including unknown, uses "he".
        String he;
        if (sex == 2) {
            he = activity.getString(R.string.she);
        } else {
            he = activity.getString(R.string.he);
        }

        if (TextUtils.isEmpty(desc)) {
            descView.setText("关于自己，" + he + "什么也没有说。");
        } else {
            descView.setText(desc);
        }


        // Both the button label and the relation text follow isInContact, and onClick uses the
        // same flag to choose between add and remove.
        if (userInfo.isInContact()) {
            relationButton.setText(R.string.remove_from_contacts);
            relationTextView.setText(activity.getString(R.string.friend_relation, he));
        } else {
            relationButton.setText(R.string.add_to_contacts);
            relationTextView.setText(activity.getString(R.string.stranger_relation, he));
        }

        aliceId = userInfo.getAliceId();
        aliceIdView.setText(UiConfig.formatAliceId(aliceId));

        // The icon is made visible first, so a GONE left over from an earlier unknown sex does not
        // persist when the profile is bound again.
        sexView.setVisibility(View.VISIBLE);
        if (sex == 1) {
            sexView.setImageResource(R.drawable.icon_male);
        } else if (sex == 2) {
            sexView.setImageResource(R.drawable.icon_female);
        } else {
            sexView.setVisibility(View.GONE);
        }

        // This only sets visibility; the button becomes clickable in showUserInfo.
        if (!AccountManager.getInstance().isLoggedIn()) {
            settingButton.setVisibility(View.GONE);
        } else {
            settingButton.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_info);

        avatarView = (ImageView) findViewById(R.id.iv_avator);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        ageView = (TextView) findViewById(R.id.tv_age);
        constellationView = (TextView) findViewById(R.id.tv_constellation);
        sexView = (ImageView) findViewById(R.id.iv_sex);
        relationButton = (TextView) findViewById(R.id.tv_build_relationships);
        relationButton.setOnClickListener(this);
        relationTextView = (TextView) findViewById(R.id.tv_relationships);

        findViewById(R.id.tv_send_msg).setOnClickListener(this);
        aliceIdView = (TextView) findViewById(R.id.tv_alice_id);
        settingButton = (ImageView) findViewById(R.id.button_setting);
        settingButton.setClickable(false);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        // onStop stops this presenter and onDismiss destroys it.
        presenter = new UserInfoPresenter();
        presenter.attachView(this);

        // The two side views close the dialog when tapped, but only after the profile has loaded.
        findViewById(R.id.fake_view_left).setOnClickListener(this);
        findViewById(R.id.fake_view_right).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The profile is fetched again on every start, so showing the dialog again reloads it.
        presenter.loadUserInfo(userId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }


    @Override
    public void showLoading() {
        // A new helper is created on each call. hideLoading dismisses it without a null check, so
        // it expects showLoading to have run first.
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(activity);
    }

    @Override
    public void show() {
        // Paired with onPageEnd in dismiss. Dialog.cancel also goes through dismiss, so outside
        // taps end the page as well.
        MobclickAgent.onPageStart(this.getContext().getString(R.string.umeng_page_userprofile));
        super.show();
    }

    @Override
    public void dismiss() {
        MobclickAgent.onPageEnd(this.getContext().getString(R.string.umeng_page_userprofile));
        super.dismiss();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismissProgress();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after every dismissal, whatever triggered it.
        presenter.onDestroy();
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Every tap is ignored until showUserInfo has stored the profile.
        if (userInfo != null) {
            if (vid == R.id.tv_build_relationships) {
                if (userInfo.isInContact()) {
                    // In-contact users go through removeContact; everyone else goes through
                    // addContact.
                    presenter.removeContact(userInfo.getUserId());
                    AnalyticsEvents.trackEvent(activity, "removefromecontbook");
                } else {
                    presenter.addContact(userInfo.getUserId());
                    AnalyticsEvents.trackEvent(activity, "addtocontactbook");
                }
            } else if (vid == R.id.tv_send_msg) {
                if (listener != null) {
                    // The listener is notified before the login check, so it fires even when no
                    // chat is opened.
                    listener.onSendMessage();
                }

                if (!AccountManager.getInstance().isLoggedIn()) {
                    AMapErrorHandler.showToast(getContext(), getContext().getString(R.string.toast_not_login));
                } else {
                    // Opens a chat with a session built from the profile; the dialog closes only
                    // on this logged-in path.
                    ActivityNavigator.openChat(activity, AliceSession.fromUserInfo(userInfo), true);
                    if (source == MODE_NORMAL) {
                        AnalyticsEvents.trackEvent(activity, "chatroom_user_profile_message");
                        AnalyticsEvents.trackEvent(activity, "chatroom_userprofile_message");
                    }
                    dismiss();
                }
            } else if (vid == R.id.button_setting) {

                Intent i = new Intent(getContext(), UserSettingsActivity.class);
                i.putExtra("userId", userId);
                // The viewer's own user id is passed next to the profile's id; this reads the
                // current user, which is shown only to logged-in viewers.
                i.putExtra("myId", AccountManager.getInstance().getCurrentUser().getUserId());
                getContext().startActivity(i);
                dismiss();
            } else if (vid == R.id.fake_view_left || vid == R.id.fake_view_right) {
                dismiss();
            }
        }
    }

    @Override
    public void showUserInfo(final UserInfo info) {
        // The profile is stored before binding, which enables onClick.
        userInfo = info;
        bindUserInfo(info);
        // The settings button stays inactive for Alice id 00001
        if (!"00001".equals(info.getAliceId())) {
            settingButton.setClickable(true);
            settingButton.setOnClickListener(this);
        }
        // Refresh the stored session's name and avatar off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliceSessionDao dao = Repos.getInstance().sessionDao();
                // Looks up the default-kind session keyed by the profile's user id; if none
                // exists, nothing is written.
                AliceSession session = dao.getSessionByGroupAndId(AliceSession.SessionKind.DEFAULT_TYPE, info.getUserId());
                if (session != null) {
                    session.name = info.getNick();
                    session.avatar = info.getAvatar();
                    dao.update(session);
                }
            }
        }).start();
    }

    @Override
    public void showError(int code) {
        UiConfig.showError(activity, code);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(activity, msg);
    }

    /**
     * The interface Profile listener.
     */
    public interface ProfileListener {
        /**
         * On send message.
         */
        void onSendMessage();
    }
}
