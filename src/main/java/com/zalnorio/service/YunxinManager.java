/*
 * Wraps the NIM SDK behind one shared instance: it initializes the SDK with a status-bar
 * notification config and logs in synchronously by blocking on the SDK's asynchronous callback. It
 * also exposes chat-room entry and incoming message streams as RxJava Flowables. ensureLogin
 * fetches a token through ApiClient when the account is logged in but the SDK is not, then calls
 * that blocking login. Online-status changes either restart AppInitializer on LOGINED or log the
 * account out and publish the code through a relay. Custom attachments are parsed into AliceMsg,
 * which toAliceMsg and getSessionFromIntent later read back.
 */
package com.zalnorio.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;

import com.jakewharton.rxrelay2.PublishRelay;
import com.zalnorio.AccountManager;
import com.zalnorio.AppInitializer;
import com.zalnorio.R;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.LoginInfoWrap;
import com.zalnorio.service.response.YunxinAccessToken;
import com.zalnorio.ui.activity.ChatActivity;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class YunxinManager {
    /**
     * Eagerly created singleton; the private constructor means getInstance is the only way to
     * reach it.
     */
    private static final YunxinManager INSTANCE = new YunxinManager();
    private static final String LOG_TAG = "Yunxin";

    private Context context;
    /**
     * Carries only status codes for which the SDK will not log in again by itself. A PublishRelay
     * never terminates, and subscribers see only codes emitted after they subscribe.
     */
    private PublishRelay<StatusCode> statusSubject = PublishRelay.create();
    /**
     * Maps a wrap to the same wrap with its LoginInfo filled in, so it can be used inside a stream
     * operator; the call blocks while logging in.
     */
    static final Function<LoginInfoWrap, LoginInfoWrap> loginMapper = YunxinManager::loginWithWrap;

    private YunxinManager() {
    }

    public static YunxinManager getInstance() {
        return INSTANCE;
    }

    /**
     * The LoginInfo stored in the wrap may be null when login fails; callers must check it.
     */
    private static LoginInfoWrap loginWithWrap(LoginInfoWrap wrap) {
        // Credentials come from the wrap's user id and token; if login fails, null is stored back
        // into the wrap.
        final LoginInfo loginInfo = login(
                new LoginInfo(wrap.getUserId(), wrap.getYunxinToken()));
        wrap.setLoginInfo(loginInfo);
        return wrap;
    }

    /**
     * 同步登录
     */
    private static synchronized LoginInfo login(LoginInfo loginInfo) {
        // A one-element array lets the anonymous callback hand its result out, because captured
        // locals must be effectively final.
        final LoginInfo[] result = new LoginInfo[1];
        StatusCode statusCode = NIMClient.getStatus();
        // When the SDK already reports LOGINED, no request is made and the argument is returned
        // unchanged.
        if (statusCode != StatusCode.LOGINED) {
            final AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class)
                    .login(loginInfo);
            // The latch count is 1, and each of the three callbacks counts it down, so await
            // returns on success, failure or exception alike. Because the method is static
            // synchronized, concurrent logins run one after another.
            final CountDownLatch latch = new CountDownLatch(1);

            future.setCallback(new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo1) {
                    result[0] = loginInfo1;
                    latch.countDown();
                }

                @Override
                public void onFailed(int i) {
                    latch.countDown();
                    Log.w(LOG_TAG, "onFailed() called with: i = [" + i + "]");
                }

                @Override
                public void onException(Throwable throwable) {
                    latch.countDown();
                    throwable.printStackTrace();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt the pending request is aborted and result[0] stays null.
                future.abort();
            }
            // result[0] is null after a failure, exception or interrupt, so the caller receives
            // null; after success it is the LoginInfo the SDK returned.
            loginInfo = result[0];
        }

        return loginInfo;
    }

    /**
     * Lets the SDK turn custom attachment JSON into AliceAttachment; observeMessages and
     * toAliceMsg only recognise that type.
     */
    public void registerAttachmentParser() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(attachmentParser);
    }

    // ---------------- chat room ----------------

    /**
     * 进入聊天室，返回聊天室信息
     */
    Flowable<EnterChatRoomResultData> enterChatRoom(long roomId) {
        // Emits a single EnterChatRoomResultData through EmitterCallback and then completes, or
        // emits one error.
        return Flowable.create(emitter -> {
            try {
                EnterChatRoomData data = new EnterChatRoomData(String.valueOf(roomId));
                boolean isYunxinLoggedIn = YunxinManager.getInstance().isLoggedIn();
                // If the SDK is not logged in, the stream fails with ApiException 500 and the SDK
                // is never called.
                if(isYunxinLoggedIn) {
                    EmitterCallback<EnterChatRoomResultData> callback = new EmitterCallback<>(emitter);
                    NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(callback);
                } else {
                    emitter.onError(new ApiException(500,"can not enter chat room"));
                    Logger.debug("内部测试");
                }
            } catch (Throwable e) {
                emitter.onError(e);
                // An emitter ignores signals after its first terminal event, so this onComplete
                // has no effect once onError has run.
                emitter.onComplete();
            }
        } , BackpressureStrategy.LATEST);
    }



    // ---------------- info ----------------

    public void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        // The notification config has to be on the options before NIMClient.init, which reads
        // them.
        options.statusBarNotificationConfig = getNotificationConfig();
        this.context = context;
        NIMClient.init(context, loginInfo, options);
    }

    public void observeOnlineStatus() {
        Observer<StatusCode> status = code -> {
            Logger.info("App Yunxin observer status changed:" + code);
            // wontAutoLogin covers cases where the SDK gives up on logging in. The local account
            // is logged out first, then the code is published so subscribers can send the user
            // back to login.
            if (code.wontAutoLogin()) {
                Logger.debug("被踢出、账号被禁用、密码错误等情况，自动登录失败，需要返回到登录界面进行重新登录操作");
                AccountManager.getInstance().logout();
                statusSubject.accept(code);
            } else if (code == StatusCode.LOGINED) {
                // reStart all
                AppInitializer.reset();
                AppInitializer.start();
            }
        };

        // true registers the observer; the same SDK method with false unregisters, as the
        // cancellables below do.
        NIMClient.getService(AuthServiceObserver.class)
                .observeOnlineStatus(status, true);
    }

    public Observable<StatusCode> getStatusSubject() {
        return statusSubject;
    }

    // ---------------- message ----------------

    public Flowable<Boolean> ensureLogin() {
        // Emits true at most once and then completes. If the account is not logged in, nothing is
        // emitted and the stream just completes through the finally block.
        return Flowable.<Boolean>create(emitter -> {
            // Locking on the instance makes concurrent subscriptions run one at a time. A second
            // caller then sees LOGINED and returns early instead of fetching another token.
            synchronized (this) {

                try {
                    if (AccountManager.getInstance().isLoggedIn()) {

                        if (NIMClient.getStatus() == StatusCode.LOGINED) {

                            //云信仍登陆
                            emitter.onNext(true);
                            // The return still runs finally, so onComplete follows onNext(true).
                            return;
                        }
                        //云信离线走下面
                        ApiClient apiClient = ApiClient.getInstance();
                        // blockingFirst holds this thread until the token request emits; an error
                        // from it is thrown and handled by the catch.
                        AliceResponse<YunxinAccessToken> response = apiClient.fetchYunxinToken().blockingFirst();

                        if (response.isOk()) {
                            //获取云信token成功
                            LoginInfo loginInfo2 = new LoginInfo(
                                    String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId()),
                                    response.getData().getAccessToken());
                            LoginInfo loginInfo = login(loginInfo2);

                            // login returns null on failure. On success, the stored credentials
                            // are the requested loginInfo2, not the object the SDK returned.
                            if (loginInfo != null && loginInfo.valid()) {
                                AccountManager.getInstance().saveLoginInfo(loginInfo2);

                                emitter.onNext(true);
                            } else {
                                emitter.onError(new ApiException(500, "loginYunxin failed"));
                            }
                        } else {
                            emitter.onError(new ApiException(response.getCode(), response.getMsg()));
                        }
                    }
                } catch (Throwable e) {
                    emitter.onError(e);
                } finally {
                    // Always completes the stream; after an earlier onError this call is ignored.
                    emitter.onComplete();
                }
            }

        }, BackpressureStrategy.LATEST)
                .compose(RxSchedulers.ioToMainFlowable());
    }

    Flowable<IMMessage> observeChatRoomMessages() {
        // Each batch from the SDK is split into single messages. BUFFER keeps every message when
        // the subscriber falls behind.
        return Flowable.create((FlowableOnSubscribe<IMMessage>) emitter -> {
            Observer<List<ChatRoomMessage>> messageObserver = messages -> {
                for (IMMessage message : messages) {
                    Log.d("blmm", message.getFromNick() + message.getContent());
                    emitter.onNext(message);
                }
            };

            // Cancelling unregisters the observer. Locking on messageObserver stops a cancel from
            // running while the registration below is still in progress.
            Cancellable cancellable = () -> {
                synchronized (messageObserver) {
                    NIMClient.getService(ChatRoomServiceObserver.class)
                            .observeReceiveMessage(messageObserver, false);
                }
            };

            synchronized (messageObserver) {
                emitter.setCancellable(cancellable);
                NIMClient.getService(ChatRoomServiceObserver.class)
                        .observeReceiveMessage(messageObserver, true);
            }
        }, BackpressureStrategy.BUFFER);
    }

    public Flowable<IMMessage> observeMessages() {
        return Flowable.create((FlowableOnSubscribe<IMMessage>) emitter -> {
            Observer<List<IMMessage>> messageObserver = messages -> {
                for (IMMessage message : messages) {
                    Logger.debug("Yunxin observer received msg:" + message.getFromNick());
                    // Only messages whose attachment was parsed into AliceAttachment are
                    // forwarded; all others are dropped.
                    if (message.getAttachment() instanceof AliceAttachment) {
                        emitter.onNext(message);
                    }
                }
            };

            Cancellable cancellable = () -> {
                synchronized (messageObserver) {
                    NIMClient.getService(MsgServiceObserve.class)
                            .observeReceiveMessage(messageObserver, false);
                }
            };

            synchronized (messageObserver) {
                emitter.setCancellable(cancellable);
                NIMClient.getService(MsgServiceObserve.class)
                        .observeReceiveMessage(messageObserver, true);
            }
        }, BackpressureStrategy.BUFFER);
    }

    // ---------------- attachment ----------------

    private static final AliceAttachmentParser attachmentParser = new AliceAttachmentParser();

    /**
     * parse never throws. If fromJson fails, the attachment is returned with mAliceMsg left null,
     * and toAliceMsg then yields null for it.
     */
    private static class AliceAttachmentParser implements MsgAttachmentParser {
        @Override
        public MsgAttachment parse(String json) {
            AliceAttachment attachment = new AliceAttachment();
            try {
                attachment.fromJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return attachment;
        }
    }

    public static class AliceAttachment implements MsgAttachment {

        AliceMsg mAliceMsg;

        void fromJson(String json) {
            Gson jsonMapper = new Gson();
            // The TypeToken supplies AliceMsg as the target type for Gson.
            mAliceMsg = jsonMapper.fromJson(json, new TypeToken<AliceMsg>() {
            }.getType());
        }

        @Override
        public String toJson(boolean b) {
            return null;
        }
    }

    // ---------------- utils ----------------

    public boolean isLoggedIn() {
        // Reflects only the SDK's connection status, not the app account state held by
        // AccountManager.
        return NIMClient.getStatus() == StatusCode.LOGINED;
    }

    void exitChatRoom(long roomId) {
        NIMClient.getService(ChatRoomService.class).exitChatRoom(String.valueOf(roomId));
    }

    /**
     * Only the first message in the notification extra is used. Returns null when the extra is
     * absent or empty, or when toAliceMsg cannot convert its first message.
     */
    public AliceSession getSessionFromIntent(Intent intent) {

        // The SDK puts the messages behind a status-bar notification under this extra key; without
        // it the value is null.
        ArrayList<IMMessage> message = (ArrayList<IMMessage>)
                intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");

        AliceMsg first = message == null || message.isEmpty() ? null : toAliceMsg(message.get(0));
        // The session is built from the owner of the first message, so a notification that covers
        // several messages maps to a single session.
        return first == null ? null : AliceSession.fromUserInfo(first.getOwner());
    }

    /**
     * Returns null for a null message, a message with no attachment, or an attachment of another
     * type; only that last case logs a warning.
     */
    public AliceMsg toAliceMsg(IMMessage message) {
        AliceMsg aliceMsg = null;
        if (message != null && message.getAttachment() != null) {
            if (message.getAttachment() instanceof AliceAttachment) {
                aliceMsg = ((AliceAttachment) message.getAttachment()).mAliceMsg;
            } else {
                Logger.warn(LOG_TAG, "Receive unknow msg");
            }
        }
        return aliceMsg;
    }

    private static class ReLoginException extends Throwable {
    }

    /**
     * Adapts an SDK RequestCallback to an Rx emitter, so each SDK reply ends the stream with a
     * value or an error.
     */
    public static class EmitterCallback<T> implements RequestCallback<T> {
        Emitter<? super T> emitter;

        EmitterCallback(Emitter<? super T> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onSuccess(T param) {
            emitter.onNext(param);
            emitter.onComplete();
        }

        @Override
        public void onFailed(int code) {
            // Checked in order: shouldReLogin gives ReLoginException, wontAutoLogin gives code
            // 525, and any other state maps the SDK code through AliceResponse.fromYunxinError.
            // For example, with neither flag set, code X becomes ApiException(fromYunxinError(X)).
            if (NIMClient.getStatus().shouldReLogin()) {
                emitter.onError(new ReLoginException());
            } else if (NIMClient.getStatus().wontAutoLogin()) {
                emitter.onError(new ApiException(
                        525,
                        "Yunxin onFailed error code :" + code));
            } else {
                emitter.onError(new ApiException(
                        AliceResponse.fromYunxinError(code),
                        "Yunxin onFailed error code :" + code));
            }
            emitter.onComplete();
        }

        @Override
        public void onException(Throwable throwable) {
            // Any exception from the SDK becomes ApiException 500 carrying the throwable's
            // message, which may be null.
            emitter.onError(new ApiException(
                    500,
                    throwable.getMessage()));
            emitter.onComplete();
        }
    }

    private MessageNotifierCustomization notifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            return null; // 采用SDK默认文案
        }
    };

    private StatusBarNotificationConfig getNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ring = true;
        config.vibrate = false;
        config.notificationEntrance = ChatActivity.class;
        // The sound is referenced as an android.resource URI made from the package name and the id
        // of the raw msg resource.
        config.notificationSound = "android.resource://com.zalnorio/" + R.raw.msg;
        return config;
    }

    public void logout() {
        // Only the SDK session is ended; the local account state in AccountManager is left as it
        // is.
        NIMClient.getService(AuthService.class).logout();
    }

}
