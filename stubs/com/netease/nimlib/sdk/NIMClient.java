// Stand-in for the NetEase IM (NIM) SDK's entry point: the client core is ImServer, in this process.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** Intent extra of a notification tap: ArrayList of the IMMessage it shows. */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    /** A valid loginInfo is signed in automatically once the main thread is free. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        ImServer.init(context, loginInfo, options);
    }

    public static StatusCode getStatus() {
        return ImServer.status();
    }

    public static <T> T getService(Class<T> clazz) {
        return ImServer.service(clazz);
    }
}
