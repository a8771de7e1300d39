// Stand-in for the NetEase IM (NIM) service, server and client core in one, inside this process.
// The server half keeps the account tokens the app's backend issued; the client half is the one
// signed-in account of this process, its chat rooms and its observers. The backend stand-in calls
// the public static methods below; observers and notifications run on the main thread. As the SDK
// does, it keeps its own log under <sdkStorageRootPath>/log/.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImServer {
    /** Failure code of a login with an unknown account or a wrong token. */
    public static final int CODE_BAD_TOKEN = 302;
    /** Failure code of a request that needs a signed-in client. */
    public static final int CODE_NOT_LOGGED_IN = 1000;

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Set<String> rooms = new HashSet<>();
    private static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<IMMessage>>> messageObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<ChatRoomMessage>>> roomObservers = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();

    private static Context context;
    private static SDKOptions options;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String account;
    private static MsgAttachmentParser parser;
    private static String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    private static SessionTypeEnum chattingType = SessionTypeEnum.None;

    static {
        services.put(AuthService.class, new Auth());
        services.put(AuthServiceObserver.class, new AuthObserver());
        services.put(ChatRoomService.class, new Rooms());
        services.put(ChatRoomServiceObserver.class, new RoomObserver());
        services.put(MsgService.class, new Messages());
        services.put(MsgServiceObserve.class, new MessageObserver());
    }

    private ImServer() {
    }

    // ---------------- for the backend stand-in and tests ----------------

    /** Issues (or replaces) the IM token of an account; a login must present this token. */
    public static synchronized void registerToken(String account, String token) {
        tokens.put(account, token);
    }

    /** The account signed in in this process, or null. */
    public static synchronized String signedInAccount() {
        return status == StatusCode.LOGINED ? account : null;
    }

    /** Whether the signed-in account has entered the room. */
    public static synchronized boolean isInRoom(String roomId) {
        return rooms.contains(roomId);
    }

    /**
     * Delivers a one-to-one message if toAccount is signed in here. Its session id is fromAccount,
     * its attachment comes from the app's parser. Returns whether it was delivered.
     */
    public static boolean deliverToAccount(String fromAccount, String fromNick, String toAccount,
                                           String content, String attachmentJson) {
        final boolean notify;
        synchronized (ImServer.class) {
            if (status == StatusCode.LOGINED && fromAccount.equals(account)) {
                log("message sent to " + toAccount);
            }
            if (status != StatusCode.LOGINED || !toAccount.equals(account)) {
                return false;
            }
            log("message received from " + fromAccount);
            notify = options != null && options.statusBarNotificationConfig != null
                    && !(chattingType == SessionTypeEnum.P2P && fromAccount.equals(chattingAccount));
        }
        final Message message = new Message(fromAccount, fromNick, content, attachmentJson);
        final List<IMMessage> list = Collections.<IMMessage>singletonList(message);
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> observer : messageObservers) {
                    observer.onEvent(list);
                }
                if (notify) {
                    showNotification(message);
                }
            }
        });
        return true;
    }

    /**
     * Delivers a chat room message if the signed-in account entered roomId. Its session id is the
     * room id. Returns whether it was delivered.
     */
    public static boolean deliverToRoom(String roomId, String fromNick, String content, String attachmentJson) {
        synchronized (ImServer.class) {
            if (status != StatusCode.LOGINED || !rooms.contains(roomId)) {
                return false;
            }
            log("room message received in " + roomId);
        }
        final List<ChatRoomMessage> list =
                Collections.<ChatRoomMessage>singletonList(new RoomMessage(roomId, fromNick, content, attachmentJson));
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<ChatRoomMessage>> observer : roomObservers) {
                    observer.onEvent(list);
                }
            }
        });
        return true;
    }

    /**
     * Signs the account out from the server side; reason is KICKOUT, KICK_BY_OTHER_CLIENT,
     * FORBIDDEN or PWD_ERROR. Returns whether that account was signed in here.
     */
    public static synchronized boolean kick(String account, StatusCode reason) {
        if (!reason.wontAutoLogin()) {
            throw new IllegalArgumentException("not a kick reason: " + reason);
        }
        if (status != StatusCode.LOGINED || !account.equals(ImServer.account)) {
            return false;
        }
        signOut(reason);
        return true;
    }

    /** Forgets all tokens, the session and every observer. */
    public static synchronized void reset() {
        tokens.clear();
        clearClient();
    }

    // ---------------- client core, for NIMClient ----------------

    static synchronized void init(Context context, final LoginInfo loginInfo, SDKOptions options) {
        clearClient();
        ImServer.context = context.getApplicationContext();
        ImServer.options = options;
        log("init");
        if (loginInfo != null && loginInfo.valid()) {
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ImServer.class) {
                        if (status == StatusCode.UNLOGIN) {
                            login(loginInfo, true);
                        }
                    }
                }
            });
        }
    }

    static synchronized StatusCode status() {
        return status;
    }

    @SuppressWarnings("unchecked")
    static <T> T service(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no such IM service: " + clazz.getName());
        }
        return (T) service;
    }

    private static void clearClient() {
        status = StatusCode.UNLOGIN;
        account = null;
        rooms.clear();
        parser = null;
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        chattingType = SessionTypeEnum.None;
        statusObservers.clear();
        messageObservers.clear();
        roomObservers.clear();
    }

    private static synchronized Call<LoginInfo> login(LoginInfo info, boolean auto) {
        log((auto ? "auto login " : "login ") + info.getAccount());
        setStatus(StatusCode.LOGINING);
        String token = tokens.get(info.getAccount());
        if (token != null && token.equals(info.getToken())) {
            account = info.getAccount();
            rooms.clear();
            setStatus(StatusCode.LOGINED);
            return new Call<>(info, 200);
        }
        signOut(auto ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
        return new Call<>(null, CODE_BAD_TOKEN);
    }

    private static void signOut(StatusCode code) {
        account = null;
        rooms.clear();
        setStatus(code);
    }

    private static void setStatus(final StatusCode code) {
        status = code;
        log("status " + code);
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : statusObservers) {
                    observer.onEvent(code);
                }
            }
        });
    }

    /** A line of the SDK's log, in <sdkStorageRootPath>/log/nim.log; with no storage path, none. */
    private static synchronized void log(String line) {
        if (options == null || options.sdkStorageRootPath == null) {
            return;
        }
        File dir = new File(options.sdkStorageRootPath, "log");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "nim.log"), true)) {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            // a line that cannot be written is dropped: the log never stops the client
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static <T> void observe(List<T> observers, T observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static MsgAttachment parse(String json) {
        MsgAttachmentParser p;
        synchronized (ImServer.class) {
            p = parser;
        }
        return json == null || p == null ? null : p.parse(json);
    }

    private static void showNotification(Message message) {
        Context ctx;
        StatusBarNotificationConfig config;
        synchronized (ImServer.class) {
            ctx = context;
            config = options == null ? null : options.statusBarNotificationConfig;
        }
        if (ctx == null || config == null || config.notificationEntrance == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = config.notificationSound == null ? null : Uri.parse(config.notificationSound);
        CharSequence label = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("nim_message", label, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(config.vibrate);
            if (!config.ring) {
                channel.setSound(null, null);
            } else if (sound != null) {
                channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(ctx, "nim_message");
        } else {
            builder = new Notification.Builder(ctx);
            if (config.ring) {
                builder.setSound(sound != null ? sound : android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            if (config.vibrate) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }
        ArrayList<IMMessage> content = new ArrayList<>();
        content.add(message);
        Intent intent = new Intent(ctx, config.notificationEntrance)
                .putExtra(NIMClient.EXTRA_NOTIFY_CONTENT, content)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = message.getSessionId().hashCode();
        PendingIntent pending = PendingIntent.getActivity(ctx, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = ctx.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(message.getFromNick()) ? label : message.getFromNick())
                .setContentText(message.getContent())
                .setTicker(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }

    // ---------------- requests and messages ----------------

    /** A request already answered: success with value when code is 200, else failure with code. */
    private static final class Call<T> implements AbortableFuture<T> {
        private final T value;
        private final int code;
        private boolean aborted;
        private boolean answered;

        Call(T value, int code) {
            this.value = value;
            this.code = code;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            synchronized (this) {
                if (aborted || answered || callback == null) {
                    return;
                }
                answered = true;
            }
            // Answers at once on the caller's thread inside setCallback, unlike the SDK, which
            // calls back later on the main thread when the server replies.
            if (code == 200) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(code);
            }
        }

        @Override
        public synchronized boolean abort() {
            aborted = true;
            return !answered;
        }
    }

    private static class Message implements IMMessage {
        private final String sessionId;
        private final String fromNick;
        private final String content;
        private final String attachmentJson;
        private transient MsgAttachment attachment;

        Message(String sessionId, String fromNick, String content, String attachmentJson) {
            this.sessionId = sessionId;
            this.fromNick = fromNick;
            this.content = content;
            this.attachmentJson = attachmentJson;
            this.attachment = parse(attachmentJson);
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public MsgAttachment getAttachment() {
            if (attachment == null) {
                attachment = parse(attachmentJson);
            }
            return attachment;
        }
    }

    private static final class RoomMessage extends Message implements ChatRoomMessage {
        RoomMessage(String roomId, String fromNick, String content, String attachmentJson) {
            super(roomId, fromNick, content, attachmentJson);
        }
    }

    // ---------------- services ----------------

    private static final class Auth implements AuthService {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            return ImServer.login(info, false);
        }

        @Override
        public void logout() {
            synchronized (ImServer.class) {
                if (status != StatusCode.UNLOGIN) {
                    signOut(StatusCode.UNLOGIN);
                }
            }
        }
    }

    private static final class AuthObserver implements AuthServiceObserver {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(statusObservers, observer, register);
        }
    }

    private static final class Rooms implements ChatRoomService {
        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
            synchronized (ImServer.class) {
                if (status != StatusCode.LOGINED) {
                    return new Call<>(null, CODE_NOT_LOGGED_IN);
                }
                rooms.add(data.getRoomId());
                return new Call<>(new EnterChatRoomResultData(StatusCode.LOGINED), 200);
            }
        }

        @Override
        public void exitChatRoom(String roomId) {
            synchronized (ImServer.class) {
                rooms.remove(roomId);
            }
        }
    }

    private static final class RoomObserver implements ChatRoomServiceObserver {
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe(roomObservers, observer, register);
        }
    }

    private static final class Messages implements MsgService {
        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            synchronized (ImServer.class) {
                chattingAccount = account;
                chattingType = sessionType;
            }
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser attachmentParser) {
            synchronized (ImServer.class) {
                parser = attachmentParser;
            }
        }
    }

    private static final class MessageObserver implements MsgServiceObserve {
        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(messageObservers, observer, register);
        }
    }
}
