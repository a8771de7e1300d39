/*
 * Static-only wrappers over JPushInterface; the private constructor prevents instances. Both
 * methods return void, so success or failure is learned only from the later result that carries
 * the same sequence.
 */
package com.zalnorio.jpush;

import android.content.Context;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets the push alias and tag under which this device receives the user's notifications.
 * sequence is echoed back by the push service with the result of the call.
 */
public class PushHelper {

    private PushHelper() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.setAlias(context, sequence, alias);
    }

    /**
     * Replaces every tag of this device with the single given tag.
     */
    public static void setTag(Context context, int sequence, String tag) {
        // Collections.singleton gives an immutable one-element set, the collection type setTags
        // takes.
        JPushInterface.setTags(context, sequence, Collections.singleton(tag));
    }
}
