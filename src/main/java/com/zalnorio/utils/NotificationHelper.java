/*
 * Posts one app notification that, when tapped, starts the given activity as the root of a fresh
 * task. Because the id is fixed, each call replaces the notification left by the previous call.
 */
package com.zalnorio.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    private static final int NOTIFICATION_ID = 5238;

    /**
     * Throwing keeps the class from being instantiated, even through reflection.
     */
    private NotificationHelper() {
        throw new AssertionError();
    }

    public static void showNotification(@NonNull Context context, @NonNull CharSequence title,
                                        @NonNull CharSequence content, int iconResId, @NonNull Class<?> activityCls) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(NullChecks.requireNonNull(title))
                .setContentText(NullChecks.requireNonNull(content))
                .setVibrate(new long[]{0})
                .setAutoCancel(true)
                .setSmallIcon(iconResId);

        Intent intent = new Intent(context, NullChecks.requireNonNull(activityCls));
        // NEW_TASK together with CLEAR_TASK finishes any activities already in the target task
        // before activityCls starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes
        // its extras instead of creating another.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
