/*
 * Keeps the signed-in account's chat login pair and profile in preferences, and mirrors the
 * profile into the shared Me instance that the rest of the app reads. The login pair alone decides
 * whether a user counts as logged in; the profile is written by saveUserInfo, rebuilt from
 * preferences by restoreUserInfo at startup, and wiped by logout. Every method that touches this
 * state locks on AccountManager.class, and because Java monitors are reentrant, nested calls such
 * as setLoggedInUserInfo into checkLoggedIn into isLoggedIn do not deadlock. App.onCreate must
 * build PreferenceUtil before restoreUserInfo or getLoginInfo run.
 */
package com.zalnorio;

import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.zalnorio.entity.IChannel;
import com.zalnorio.event.BooleanHolder;
import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.utils.RxSchedulers;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.greenrobot.eventbus.EventBus;

public class AccountManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AccountManager INSTANCE = new AccountManager();
    /**
     * The one Me object; its public setters throw, so it is changed only through copyFrom and
     * reset below.
     */
    private static final Me selfInfo = Me.getInstance();

    private static final String ACCOUNT_KEY = "yunxin_account";
    private static final String TOKEN_KEY = "yunxin_token";

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null unless both stored strings are non-empty. For example, account "a" with token
     * "" gives null. Package-private so App can pass it to the chat SDK at startup.
     */
    static LoginInfo getLoginInfo() {
        synchronized (AccountManager.class) {
            String account = PreferenceUtil.getString(ACCOUNT_KEY, null);
            String token = PreferenceUtil.getString(TOKEN_KEY, null);
            LoginInfo info = null;
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
                info = new LoginInfo(account, token);
            }
            return info;
        }
    }

    /**
     * Depends only on the stored credentials, not on selfInfo, so a restored profile without a
     * login pair still reports false.
     */
    public boolean isLoggedIn() {
        synchronized (AccountManager.class) {
            return getLoginInfo() != null;
        }
    }

    /**
     * Unlike setLoggedInUserInfo, this skips the login check.
     */
    public void updateUserInfo(UserInfo userInfo) {
        synchronized (AccountManager.class) {
            saveUserInfo(userInfo);
        }
    }

    /**
     * The in-memory copy is updated first, then each field goes to preferences under the keys
     * restoreUserInfo reads back. Avatar is stored as "profile" and serial number as "sn". Mobile,
     * login type and create/update times reach selfInfo but are not persisted, so after a restart
     * they keep Me's defaults.
     */
    private void saveUserInfo(UserInfo userInfo) {
        synchronized (AccountManager.class) {
            selfInfo.copyFrom(userInfo);
            PreferenceUtil.putString("alice_id", userInfo.getAliceId());
            PreferenceUtil.putString("nick", userInfo.getNick());
            PreferenceUtil.putInt("sex", userInfo.getSex());
            PreferenceUtil.putLong("user_id", userInfo.getUserId());
            PreferenceUtil.putString("desc", userInfo.getDesc());
            PreferenceUtil.putLong("birthday", userInfo.getBirthday());
            PreferenceUtil.putString("profile", userInfo.getAvatar());
            PreferenceUtil.putString("sn", userInfo.getSerialnumber());
            PreferenceUtil.putInt("age", userInfo.getAge());
            PreferenceUtil.putString("constellation", userInfo.getConstellation());
        }
    }

    /**
     * Throws an unchecked exception, so callers such as getCurrentUser fail immediately when the
     * login pair is missing.
     */
    private void checkLoggedIn() {
        if (!isLoggedIn()) {
            throw new RuntimeException("You art not login");
        }
    }

    public void setLoggedInUserInfo(UserInfo userInfo) {
        synchronized (AccountManager.class) {
            checkLoggedIn();
            saveUserInfo(userInfo);
        }
    }

    /**
     * A stored user_id of 0 means no profile was saved, and selfInfo is left untouched. A plain
     * UserInfo is filled first because Me's setters throw. Sex defaults to 1 when its key is
     * absent.
     */
    void restoreUserInfo() {
        synchronized (AccountManager.class) {
            long userId = PreferenceUtil.getLong("user_id", 0L);
            if (userId != 0L) {
                UserInfo userInfo = new UserInfo();
                String alicdId = PreferenceUtil.getString("alice_id", null);
                String nick = PreferenceUtil.getString("nick", null);
                int sex = PreferenceUtil.getInt("sex", 1);
                String desc = PreferenceUtil.getString("desc", null);
                long birthday = PreferenceUtil.getLong("birthday", 0L);
                String profile = PreferenceUtil.getString("profile", null);
                String sn = PreferenceUtil.getString("sn", null);
                int age = PreferenceUtil.getInt("age", 0);
                String constellation = PreferenceUtil.getString("constellation", null);


                userInfo.setAliceId(alicdId);
                userInfo.setSex(sex);
                userInfo.setNick(nick);
                userInfo.setUserId(userId);
                userInfo.setDesc(desc);
                userInfo.setBirthday(birthday);
                userInfo.setAvatar(profile);
                userInfo.setSerialnumber(sn);
                userInfo.setAge(age);
                userInfo.setConstellation(constellation);
                AccountManager.selfInfo.copyFrom(userInfo);
            }
        }
    }

    /**
     * A null channel gives false instead of throwing.
     */
    public boolean isChannelOwner(IChannel channel) {
        synchronized (AccountManager.class) {
            return channel != null && isCurrentUser(channel.getOwnerId());
        }
    }

    /**
     * The zero check keeps a reset profile (userId 0) from matching an id of 0.
     */
    public boolean isCurrentUser(long userId) {
        synchronized (AccountManager.class) {
            return selfInfo.getUserId() != 0 && selfInfo.getUserId() == userId;
        }
    }

    /**
     * Returns the live shared instance, not a copy. Later copyFrom or reset calls change what
     * callers holding it see.
     */
    public UserInfo getCurrentUser() {
        synchronized (AccountManager.class) {
            checkLoggedIn();
            return selfInfo;
        }
    }

    /**
     * After this, isLoggedIn is true only if both the account and the token are non-empty.
     */
    public void saveLoginInfo(LoginInfo loginInfo) {
        synchronized (AccountManager.class) {
            PreferenceUtil.putString(ACCOUNT_KEY, loginInfo.getAccount());
            PreferenceUtil.putString(TOKEN_KEY, loginInfo.getToken());
        }
    }

    /**
     * The body runs when the flowable is subscribed, on the schedulers
     * RxSchedulers.ioToMainFlowable applies. It never emits or completes, so only its side effects
     * matter. The no-argument subscribe sends any thrown error to the RxJavaPlugins handler that
     * App installs.
     */
    public void logout() {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                // The chat SDK logout happens before the lock is taken, so other AccountManager
                // calls are not blocked while it runs.
                YunxinManager.getInstance().logout();
                synchronized (AccountManager.class) {
                    // Clearing the account and token makes isLoggedIn false, and zeroing user_id
                    // makes restoreUserInfo skip restoring on the next launch.
                    AppInitializer.reset();
                    AccountManager.selfInfo.reset();
                    PreferenceUtil.putString(ACCOUNT_KEY, null);
                    PreferenceUtil.putString(TOKEN_KEY, null);
                    PreferenceUtil.putString("alice_id", null);
                    PreferenceUtil.putString("nick", null);
                    PreferenceUtil.putInt("sex", 0);
                    PreferenceUtil.putLong("user_id", 0L);

                    PreferenceUtil.putString("profile", null);
                    PreferenceUtil.putString("sn", null);
                    PreferenceUtil.putInt("age", 0);
                    PreferenceUtil.putString("constellation", null);
                    // The network client and repositories are cleared before the
                    // BooleanHolder(true) event is posted, so subscribers reacting to it see no
                    // previous user's data.
                    ApiClient.getInstance().logout();
                    Repos.getInstance().clearAll();
                    EventBus.getDefault().post(new BooleanHolder(true));
                }
            }
        }, io.reactivex.BackpressureStrategy.LATEST)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribe();
    }
}
