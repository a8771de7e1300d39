// Stand-in for the Umeng push SDK's notification click handler; the app overrides the custom action.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /** Tap on a notification whose action is custom; does nothing unless overridden. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
