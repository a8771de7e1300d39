/*
 * Finds the name of the calling process by matching its pid against ActivityManager's list of
 * running processes. It polls every 100 ms until a non-empty name is found.
 */
package com.zalnorio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

public class ProcessUtils {
    public static final String getCurrentProcessName(Context context){
        String processName = null;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // The loop exits only through a match, so the call blocks its thread until the current pid
        // appears with a name.
        for (;;) {
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }

            if (!TextUtils.isEmpty(processName)) return processName;

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is printed and polling continues rather than aborting.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
