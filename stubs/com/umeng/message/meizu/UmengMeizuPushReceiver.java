// Stand-in for the Umeng push SDK's Meizu channel receiver: there is no Meizu push service, so
// nothing it could receive is acted on.
package com.umeng.message.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UmengMeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
