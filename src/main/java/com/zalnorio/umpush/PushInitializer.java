/*
 * Exposes one static call that reports app start to Umeng's PushAgent for the given context.
 */
package com.zalnorio.umpush;

import android.content.Context;

import com.umeng.message.PushAgent;

public class PushInitializer {

    public static void startPush(Context context){
        PushAgent.getInstance(context).onAppStart();
    }
}
