/*
 * Posts system notifications for chat-room events through a NotificationManager that the static
 * initializer fetches once from the application context. notifyNewMessage shows the newest message
 * with the title read from preferences under "chat_room_name", always under one fixed id, so a
 * newer message replaces the older one. notifyChatRoomCreated shows one notification per room,
 * keyed by the numeric room id, and only while a user is logged in. Tapping either one opens
 * MainActivity with extras that mark which event it came from.
 */
package com.zalnorio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zalnorio.AccountManager;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.ui.activity.MainActivity;

public class ChatRoomNotifier {

    private static NotificationManager notificationManager;
    private static long[] vibratePattern;

    static {
        if (notificationManager == null) {
            synchronized (ChatRoomNotifier.class) {
                notificationManager = (NotificationManager) App.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
        }
        vibratePattern = new long[]{0, 1000, 1000, 1000};
    }

    public static void notifyNewMessage(AliceMsg msg) {
        Notification.Builder builder = new Notification.Builder(App.getAppContext());
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setSound(Uri.parse("android.resource://com.zalnorio/2131165185"));
        builder.setTicker("Alice");
        // The timestamp shown is the message's creation time, not the posting time.
        builder.setWhen(msg.message.createTime);
        builder.setContentTitle(PreferenceUtils.getString("chat_room_name"));
        builder.setContentText(msg.getOwner().getNick() + ": " + msg.message.content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        //PendingIntent to launch intent on tap
        Intent intent = new Intent(App.getAppContext(), MainActivity.class);
        intent.putExtra("chat_room_notification", true);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent for this
        // MainActivity intent and creates a fresh one on each message.
        builder.setContentIntent(PendingIntent.getActivity(App.getAppContext(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
        // builder.build() is called only on API 16 and up, so on older devices nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1020 makes each new message replace the previous message notification
            // instead of stacking another.
            notificationManager.notify(1020, notification);
        }
    }

    public static void notifyChatRoomCreated(String id, String title) {
        Logger.log("\u804a\u5929\u5ba4\u521b\u5efa\u63d0\u9192");
        // Returns before building anything when no user is logged in.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(App.getAppContext());
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setSound(Uri.parse("android.resource://com.zalnorio/2131165185"));
        builder.setTicker("Alice");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText("\u9644\u8fd1\u6709\u4eba\u521b\u5efa\u804a\u5929\u5ba4\u5566");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        //PendingIntent to launch intent on tap
        Intent intent = new Intent(App.getAppContext(), MainActivity.class);
        intent.putExtra("notify_chatroomId", id);
        intent.putExtra("notify_createRoom", true);
        intent.putExtra("chatroomTitle", title);
        // id must parse as an int, or NumberFormatException is thrown. It is both the request code
        // and the notification id, so each room gets its own PendingIntent and notification, and a
        // repeat for the same room replaces the earlier one.
        builder.setContentIntent(PendingIntent.getActivity(App.getAppContext(), Integer.parseInt(id),
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(Integer.parseInt(id), notification);
        }
    }

}
