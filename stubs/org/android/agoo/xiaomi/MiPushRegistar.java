// Stand-in for the Umeng/agoo Xiaomi push channel: there is no Xiaomi push service, the app id and key are only recorded.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    private static String appId;
    private static String appKey;

    public static synchronized void register(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    /** Whether register was called. */
    public static synchronized boolean isRegistered() {
        return appId != null;
    }
}
