package com.zalnorio.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.z;
import android.support.v4.app.ax;

public class NotificationHelper {

    private static final int NOTIFICATION_ID = 5238;

    /**
     * Throws so the helper can't be instantiated, even through reflection.
     */
    private NotificationHelper() {
        throw new AssertionError();
    }

    /**
     * All calls share NOTIFICATION_ID, so each call replaces the last notification. A null title,
     * content or activity class throws NullPointerException before anything is posted.
     */
    public static void showNotification(@z Context context, @z CharSequence title,
                                        @z CharSequence content, int iconResId, @z Class<?> activityCls) {
        ax.d_2 builder = new ax.d_2(context)
                .d(2)
                .a(NullChecks.requireNonNull(title))
                .b(NullChecks.requireNonNull(content))
                .a(new long[]{0})
                .e(true)
                .a(iconResId);

        Intent intent = new Intent(context, NullChecks.requireNonNull(activityCls));
        // CLEAR_TASK only takes effect with NEW_TASK. Together they start the activity in a fresh
        // task and discard the old one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.a(pIntent);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.c());
    }
}
