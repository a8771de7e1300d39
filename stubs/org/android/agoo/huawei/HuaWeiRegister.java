// Stand-in for the Umeng/agoo Huawei push channel: there is no Huawei push service, the call is only recorded.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    private static boolean registered;

    public static synchronized void register(Application application) {
        registered = true;
    }

    /** Whether register was called. */
    public static synchronized boolean isRegistered() {
        return registered;
    }
}
