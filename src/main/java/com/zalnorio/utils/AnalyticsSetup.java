/*
 * Both entry points are static and share appContext: init(Context) stores it, init() reuses it,
 * and prepare reads the logged-in user from AccountManager.
 */
package com.zalnorio.utils;

import android.content.Context;

import com.zalnorio.AccountManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Analytics set-up beyond what App.initPush configures. init(Context) runs once at start in the
 * main process; prepare() runs before each data sync after a login and ties the recorded events
 * to the signed-in user.
 */
public class AnalyticsSetup {
    private static Context appContext;

    /**
     * Keeps the application context and lets the analytics agent record crashes.
     */
    public static void init(Context context) {
        // Only the application context is kept, so the static field never holds an activity.
        appContext = context.getApplicationContext();
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    /**
     * Repeats init with the context kept by init(Context); does nothing before that.
     */
    public static void init() {
        if (appContext != null) {
            init(appContext);
        }
    }

    /**
     * Signs the analytics profile in as the current user, so events carry the user id. Nothing
     * happens while logged out.
     */
    public static void prepare() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            // The numeric user id is passed as its decimal string, and getCurrentUser is read only
            // after isLoggedIn confirms a login.
            MobclickAgent.onProfileSignIn(String.valueOf(accountManager.getCurrentUser().getUserId()));
        }
    }
}
