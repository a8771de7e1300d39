// Stand-in for the NetEase IM (NIM) SDK's status bar notification settings for incoming messages.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
    /** The Activity a tap on the notification opens, with the messages in extra NIMClient.EXTRA_NOTIFY_CONTENT. */
    public Class<? extends Activity> notificationEntrance;
    /** Sound uri; null for the default sound. */
    public String notificationSound;
}
