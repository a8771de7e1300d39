// Stand-in for the Umeng common SDK's configuration: start settings are only recorded.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static int deviceType;
    private static String pushSecret;

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void init(Context context, int type, String secret) {
        deviceType = type;
        pushSecret = secret;
    }

    // ---------------- stand-in hand-in ----------------

    public static synchronized boolean isInit() {
        return pushSecret != null;
    }
}
