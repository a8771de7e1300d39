// Stand-in for the NetEase IM (NIM) SDK's start options.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String sdkStorageRootPath;
    /** Null means no status bar notification for incoming messages. */
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
