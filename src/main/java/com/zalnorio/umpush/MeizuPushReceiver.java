/*
 * Subclasses the Umeng Meizu push receiver without adding or overriding any behavior.
 */
package com.zalnorio.umpush;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeizuPushReceiver extends UmengMeizuPushReceiver {

}
