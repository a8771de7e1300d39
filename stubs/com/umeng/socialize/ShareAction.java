// Stand-in for the Umeng share SDK's share request: no sharing app is present, so the outcome is
// the one a run or test handed to UMShareAPI.setShareAnswer, else cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener l = listener;
        // With no callback nothing happens at all, not even a stored answer being read, while the
        // Umeng SDK still starts the share without one.
        if (l == null) {
            return;
        }
        final Boolean answer = UMShareAPI.shareAnswer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                if (answer == null) {
                    l.onCancel(p);
                } else if (answer) {
                    l.onResult(p);
                } else {
                    l.onError(p, new Throwable("share to " + p + " failed"));
                }
            }
        });
    }
}
