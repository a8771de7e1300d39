// Stand-in for the Umeng share SDK's entry point. No WeChat/QQ/Weibo app or server is reached:
// shares and third-party sign-ins answer with what a run or test handed in through
// setShareAnswer / setSignInAccount, else as cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private static Boolean shareAnswer;
    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<>(SHARE_MEDIA.class);

    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public synchronized void setShareConfig(UMShareConfig config) {
        // The stored config is never read, so isNeedAuthOnGetUserInfo changes nothing here, unlike
        // the Umeng SDK, where it makes getPlatformInfo ask for authorisation again.
        this.config = config;
    }

    /** Results of the platform screens; none is ever started here, so there is nothing to route. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Third-party authorisation: the handed-in account's data, else cancelled. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answerAuth(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    /** Third-party profile (uid, name, gender, iconurl, ...): the handed-in account's data, else cancelled. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answerAuth(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    // ---------------- stand-in hand-in ----------------

    /** Outcome of later shares: TRUE shared, FALSE failed, null cancelled (the default). */
    public static synchronized void setShareAnswer(Boolean shared) {
        shareAnswer = shared;
    }

    /** The account a later sign-in with the platform answers with; null makes it cancelled. */
    public static synchronized void setSignInAccount(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new HashMap<>(data));
        }
    }

    static synchronized Boolean shareAnswer() {
        return shareAnswer;
    }

    private static void answerAuth(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> data;
        synchronized (UMShareAPI.class) {
            Map<String, String> account = accounts.get(platform);
            data = account == null ? null : new HashMap<>(account);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (data == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }
}
