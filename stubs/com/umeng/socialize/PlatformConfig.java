// Stand-in for the Umeng share SDK's platform keys: they are only recorded.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized void setSinaWeibo(String key, String secret, String redirectUrl) {
        keys.put(SHARE_MEDIA.SINA, new String[]{key, secret, redirectUrl});
    }

    public static synchronized void setQQZone(String id, String key) {
        keys.put(SHARE_MEDIA.QQ, new String[]{id, key});
    }

    public static synchronized void setWeixin(String id, String secret) {
        keys.put(SHARE_MEDIA.WEIXIN, new String[]{id, secret});
        keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{id, secret});
    }

    /** Whether keys were given for the platform. */
    public static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        return keys.containsKey(platform);
    }
}
