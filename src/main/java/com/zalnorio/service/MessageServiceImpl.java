/*
 * Sends chat messages through background queues and keeps local sessions and message rows in step
 * with the server. The create and resend methods build a Msg, report status 100 through
 * RequestDispatcher and queue a SendTask. The send thread stores the message locally and updates
 * or creates its session, then either marks it blocked or passes it to the upload thread. The
 * upload thread uploads media where needed, posts the message and reports the final status.
 * Incoming messages are applied to local sessions in handleIncoming, with currentSessionId
 * choosing how each is stored, while prepareMessages and loadOlderMessages page history from the
 * server using each session's serverId as the cursor.
 */
package com.zalnorio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.zalnorio.AccountManager;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.data.RequestDispatcher;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.dao.AliceMsgDao;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.AliceMsgWrap;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.Session;
import com.zalnorio.service.response.SessionWrap;
import com.zalnorio.service.response.UploadToken;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.utils.ChatRoomNotifier;
import com.zalnorio.utils.ImageSaver;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.PreferenceUtils;
import com.zalnorio.utils.RxSchedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance starts its own three worker threads in the constructor, and they loop on their
 * queues for the life of the process.
 */
class MessageServiceImpl implements MessageService {
    private static final String TAG = "MsgService";
    private static final String IMAGE_HOST = System.getProperty("zalnorio.media.url", "http://images.example");
    private static final String VOICE_HOST = System.getProperty("zalnorio.media.url", "http://voices.example");
    private static final String VIDEO_HOST = System.getProperty("zalnorio.media.url", "http://videos.example");
    /**
     * Page size passed to both server history endpoints in fetchMessages.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Carries one outgoing message through the send queue and then the upload queue; type is the
     * session kind, compared with 10 and 20 and used for session lookups.
     */
    static class SendTask {
        final Msg msg;
        final AliceSession session;
        final int type;
        /**
         * Null until the send thread builds the local AliceMsg; the upload thread falls back to
         * this record when sending fails, so it must be set before the task is queued for upload.
         */
        AliceMsg result;

        SendTask(Msg msg, AliceSession session, int type) {
            this.msg = msg;
            this.session = session;
            this.type = type;
        }
    }


    /**
     * Filled by enqueueSend on caller threads and drained only by the send thread; unbounded, so
     * offer never blocks or rejects.
     */
    private LinkedBlockingQueue<SendTask> sendQueue = new LinkedBlockingQueue<>();
    /**
     * Fed only by the send thread after the local insert, so the upload thread always updates a
     * row that already exists.
     */
    private LinkedBlockingQueue<SendTask> uploadQueue = new LinkedBlockingQueue<>();
    /**
     * Holds message ids as strings; the mark-read thread parses each one as a long.
     */
    private LinkedBlockingQueue<String> markReadQueue = new LinkedBlockingQueue<>();
    /**
     * Both subscriptions are replaced on each observeIncomingMessages call; this one holds the
     * observeMessages stream and the next one holds the chat room stream.
     */
    private io.reactivex.subscribers.DisposableSubscriber<IMMessage> onlineSubscription;
    private io.reactivex.subscribers.DisposableSubscriber<IMMessage> offlineSubscription;

    /**
     * Starts at 0; written by setCurrentSession and read from IO scheduler threads in
     * handleIncoming, so it is atomic.
     */
    private AtomicLong currentSessionId = new AtomicLong();
    /**
     * Replays the latest room info to each new subscriber of getChatRoomInfo; fed only by
     * handleIncoming.
     */
    private com.jakewharton.rxrelay2.BehaviorRelay<ChatRoomInfo> chatRoomInfo = com.jakewharton.rxrelay2.BehaviorRelay.create();
    /**
     * Empty until setDistance is called; copied into type-10 messages at queue time by
     * enqueueSend.
     */
    private String distance = "";

    /**
     * Start order does not matter, since each thread blocks on its own empty queue until work
     * arrives.
     */
    MessageServiceImpl() {
        startSendThread();
        startMarkReadThread();
        startUploadThread();
    }

    /**
     * Runs tasks one at a time in queue order. Status is derived per task: a null result from
     * sendMsg gives 400, a result with state 500 gives 500, anything else gives 200. The session's
     * sortIndex, the message row and the RequestDispatcher callback are then updated from that
     * status.
     */
    private void startUploadThread() {
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AliceMsgDao msgDao = Repos.getInstance().msgDao();
                    AliceSessionDao sessionDao = Repos.getInstance().sessionDao();
                    while (true) {
                        SendTask task = uploadQueue.take();
                        int status;
                        // sendMsg catches its own exceptions, so network or upload failures arrive
                        // here as null rather than ending the loop.
                        AliceMsg msg = sendMsg(task);
                        if (msg == null) {
                            status = 400;
                        } else {
                            status = msg.state == 500 ? 500 : 200;
                        }
                        // Re-reads the session from the database instead of using task.session, so
                        // it sees the row the send thread wrote.
                        AliceSession session = sessionDao.getSessionByGroupAndId(task.type, task.session.targetId);
                        if (session != null) {
                            // A failed send (400 or 500) sets sortIndex to 1 and a success resets
                            // it to 0; the blocked path in the send thread also sets 1.
                            session.sortIndex = status != 200 ? 1 : 0;
                            sessionDao.update(session);
                        }
                        if (msg != null && status == 200) {
                            // Copies the server-assigned id into serverId; markSessionRead prefers
                            // serverId when it asks the server to mark the message read.
                            msg.message.serverId = msg.message.getMsgId();
                            msgDao.update(msg);
                        } else {
                            // On failure the server result is null or only a placeholder, so the
                            // locally created record from the send thread is stored with the
                            // failure status instead.
                            msg = task.result;
                            msg.state = status;
                            msgDao.update(msg);
                        }
                        String messageId = task.msg.messageId;
                        // Reports the final status under the caller-visible messageId; on the
                        // failure path the content comes from the locally created message.
                        RequestDispatcher.getInstance().complete(messageId, status, msg.message.content);
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting on the queue ends the loop and the thread.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, "Send Msg Thread");
        uploadThread.start();
    }

    /**
     * Sends one blocking mark-read request per queued id with no retry; a failed response is only
     * logged. Any Exception, including a non-numeric id that Long.parseLong rejects, is caught
     * inside the loop, so the thread keeps running.
     */
    private void startMarkReadThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        String id = markReadQueue.take();
                        AliceResponse response = ApiClient.getInstance().markMessageRead(Long.parseLong(id)).blockingFirst();
                        if (!response.isOk()) {
                            Logger.info(TAG, "mark read failed : " + id);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }, "MarkReadThread");
        thread.start();
    }

    @Override
    public void markMessageRead(String id) {
        // Returns at once; the request is sent later by the mark-read thread.
        markReadQueue.offer(id);
    }

    /**
     * Wraps dispatchByType so that any exception, for example from a blocking network call,
     * becomes a logged null, which the upload thread maps to status 400.
     */
    private AliceMsg sendMsg(SendTask task) {
        AliceMsg msg = null;
        try {
            long targetId = task.session.targetId;
            msg = dispatchByType(task.type, targetId, task.msg);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return msg;
    }

    /**
     * Message types other than text, image, voice and video match no case and return null, which
     * ends as status 400.
     */
    private AliceMsg dispatchByType(int msgGroupType, long targetId, Msg msg) {
        AliceMsg result = null;
        ApiClient api = ApiClient.getInstance();
        switch (msg.messageType) {
            case Msg.MSG_TEXT:
                result = sendText(msgGroupType, targetId, msg, api);
                break;
            case Msg.MSG_IMAGE:
                result = sendImage(msgGroupType, targetId, msg, api);
                break;
            case Msg.MSG_VOICE:
                result = sendVoice(msgGroupType, targetId, msg, api);
                break;
            case Msg.MSG_VIDEO:
                result = sendVideo(msgGroupType, targetId, msg, api);
                break;
        }
        return result;
    }

    /**
     * CHANNEL_TYPE posts through the chat room endpoint with the message's distance and
     * DEFAULT_TYPE through the direct endpoint. Any other kind leaves the response null and
     * returns null. Codes 522 and 521 return a placeholder AliceMsg with id -1 and state 500,
     * which the upload thread turns into status 500, while other non-OK responses return null
     * (status 400).
     */
    private AliceMsg sendText(int msgGroupType, long targetId, Msg msg, ApiClient api) {
        AliceMsg result;
        AliceResponse<AliceMsgWrap> response = null;
        if (msgGroupType == AliceSession.SessionKind.CHANNEL_TYPE) {
            response = api.addChatRoomTextMessage(targetId, msg.content, msg.ext.distance).blockingFirst();
        } else if (msgGroupType == AliceSession.SessionKind.DEFAULT_TYPE) {
            response = api.addTextMessage(targetId, msg.content).blockingFirst();
        }
        if (response == null) {
            Logger.error(TAG, "Send text msg fail, response is null");
            result = null;
        } else if (response.getCode() == 522 || response.getCode() == 521) {
            result = new AliceMsg(-1, null, null);
            result.state = 500;
        } else if (!response.isOk()) {
            Logger.error(TAG, "Send text msg fail, response is " + response.getMsg());
            result = null;
        } else {
            AliceMsgWrap data = response.getData();
            result = data.message;
        }
        return result;
    }

    /**
     * Three blocking steps, each of which returns null on failure: fetch an upload token for the
     * file name, upload the file synchronously with the returned key and token, then post the
     * message with a URL built from VOICE_HOST and the key the upload reports.
     */
    private AliceMsg sendVoice(int msgGroupType, long targetId, Msg msg, ApiClient api) {
        AliceMsg result;
        String voiceUrl = msg.ext.voiceUrl;
        File file = new File(voiceUrl);
        // Only the file name goes to the server; the key and token it returns are what the upload
        // uses.
        AliceResponse<UploadToken> tokenResp = api.getVoiceUploadToken(file.getName()).blockingFirst();
        if (!tokenResp.isOk()) {
            Logger.error(TAG, "fetch Voice upload token fail : " + tokenResp.getMsg());
            result = null;
        } else {
            UploadToken tokenData = tokenResp.getData();
            String token = tokenData.getToken();
            String key = tokenData.getKey();
            // syncPut blocks until the upload finishes; this runs on the upload thread, so later
            // tasks wait behind it.
            ResponseInfo info = api.getUploadManager().syncPut(file, key, token, null);

            if (!info.isOK()) {
                Logger.error(TAG, "Voice upload fail " + info.error);
                result = null;
            } else {
                // The key reported by the upload response, not the one from the token, goes into
                // the message URL.
                String uploadKey = parseUploadKey(info);
                if (TextUtils.isEmpty(uploadKey)) {
                    Logger.error(TAG, "Voice upload Response key is null " + info.toString());
                    result = null;
                } else {
                    Flowable<AliceResponse<AliceMsgWrap>> request = null;
                    if (msgGroupType == AliceSession.SessionKind.CHANNEL_TYPE) {
                        String url = buildUrl(VOICE_HOST, uploadKey);
                        request = api.addChatRoomVoiceMessage(targetId, url, msg.ext.duration, msg.ext.distance);
                    } else if (msgGroupType == AliceSession.SessionKind.DEFAULT_TYPE) {
                        String url = buildUrl(VOICE_HOST, uploadKey);
                        request = api.addVoiceMessage(targetId, url, msg.ext.duration);
                    }
                    if (request == null) {
                        Logger.error(TAG, "Send Voice msg fail unknown msg msgGroupType");
                        result = null;
                    } else {
                        AliceResponse<AliceMsgWrap> response = request.blockingFirst();
                        // Same code handling as sendText: 522 and 521 become a state-500
                        // placeholder.
                        if (response.getCode() == 522 || response.getCode() == 521) {
                            result = new AliceMsg(-1, null, null);
                            result.state = 500;
                        } else if (!response.isOk()) {
                            Logger.error(TAG, "Send Voice msg fail " + response.getMsg());
                            result = null;
                        } else {
                            AliceMsgWrap data = response.getData();
                            result = data.message;
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Same three steps as sendVoice, with VIDEO_HOST and the width, height and duration measured
     * in createVideoMessage.
     */
    private AliceMsg sendVideo(int msgGroupType, long targetId, Msg msg, ApiClient api) {
        AliceMsg result;
        String videoUrl = msg.ext.videoUrl;
        File file = new File(videoUrl);
        AliceResponse<UploadToken> tokenResp = api.getVideoUploadToken(file.getName()).blockingFirst();
        if (!tokenResp.isOk()) {
            Logger.error(TAG, "fetch Video upload token fail : " + tokenResp.getMsg());
            result = null;
        } else {
            UploadToken tokenData = tokenResp.getData();
            String token = tokenData.getToken();
            String key = tokenData.getKey();
            ResponseInfo info = api.getUploadManager().syncPut(file, key, token, null);

            if (!info.isOK()) {
                Logger.error(TAG, "Video upload fail " + info.error);
                result = null;
            } else {
                String uploadKey = parseUploadKey(info);
                if (TextUtils.isEmpty(uploadKey)) {
                    Logger.error(TAG, "video upload Response key is null " + info.toString());
                    result = null;
                } else {
                    Flowable<AliceResponse<AliceMsgWrap>> request = null;
                    if (msgGroupType == AliceSession.SessionKind.CHANNEL_TYPE) {
                        String url = buildUrl(VIDEO_HOST, uploadKey);
                        request = api.addChatRoomVideoMessage(targetId, url, msg.ext.videoWidth, msg.ext.videoHeight,
                                msg.ext.duration, msg.ext.distance);
                    } else if (msgGroupType == AliceSession.SessionKind.DEFAULT_TYPE) {
                        String url = buildUrl(VIDEO_HOST, uploadKey);
                        request = api.addVideoMessage(targetId, url, msg.ext.videoWidth, msg.ext.videoHeight, msg.ext.duration);
                    }
                    if (request == null) {
                        Logger.error(TAG, "Send Video msg fail unknown msg msgGroupType");
                        result = null;
                    } else {
                        AliceResponse<AliceMsgWrap> response = request.blockingFirst();
                        if (response.getCode() == 522 || response.getCode() == 521) {
                            result = new AliceMsg(-1, null, null);
                            result.state = 500;
                        } else if (!response.isOk()) {
                            Logger.error(TAG, "Send Video msg fail " + response.getMsg());
                            result = null;
                        } else {
                            AliceMsgWrap data = response.getData();
                            result = data.message;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Downscales large images before the same token, upload and post steps as sendVoice. For
     * example, 2500x1800 exceeds 2000, so inSampleSize 2 gives about 1250x900; 3200x1000 exceeds
     * 3000, so inSampleSize 4 gives about 800x250. The width and height posted come from msg.ext,
     * measured on the original file in createImageMessage.
     */
    private AliceMsg sendImage(int msgGroupType, long targetId, Msg msg, ApiClient api) {
        AliceMsg result;
        String imageUrl = msg.ext.imageUrl;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read and no bitmap is allocated; an
        // undecodable file reports -1 for both, which skips downscaling.
        BitmapFactory.decodeFile(imageUrl, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        if (imageWidth > 2000 || imageHeight > 2000) {
            if (imageWidth > 3000 || imageHeight > 3000) {
                options.inSampleSize = 4;
            } else {
                options.inSampleSize = 2;
            }
            // The second decode allocates the reduced bitmap, which is then written out by
            // ImageSaver.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, options);
            // From here on, the saved reduced copy is uploaded instead of the original path.
            imageUrl = ImageSaver.saveBitmap(bitmap);
        }
        File file = new File(imageUrl);
        //1：获取上传token
        AliceResponse<UploadToken> tokenResp = api.fetchUploadToken(file.getName()).blockingFirst();
        if (!tokenResp.isOk()) {
            Logger.error(TAG, "fetch image upload token fail : " + tokenResp.getMsg());
            result = null;
        } else {
            //2：上传图片
            UploadToken tokenData = tokenResp.getData();
            String token = tokenData.getToken();
            String key = tokenData.getKey();
            //sync upload
            ResponseInfo info = api.getUploadManager().syncPut(file, key, token, null);

            if (!info.isOK()) {
                Logger.error(TAG, "Image upload fail " + info.error);
                result = null;
            } else {
                //3：上传消息
                String uploadKey = parseUploadKey(info);
                if (TextUtils.isEmpty(uploadKey)) {
                    Logger.error(TAG, "image upload Response key is null " + info.toString());
                    result = null;
                } else {
                    AliceResponse<AliceMsgWrap> response = null;
                    if (msgGroupType == AliceSession.SessionKind.CHANNEL_TYPE) {
                        String url = buildUrl(IMAGE_HOST, uploadKey);
                        response = api.addChatRoomImageMessage(targetId, url, msg.ext.imageWidth,
                                msg.ext.imageHeight, msg.ext.distance).blockingFirst();
                    } else if (msgGroupType == AliceSession.SessionKind.DEFAULT_TYPE) {
                        String url = buildUrl(IMAGE_HOST, uploadKey);
                        response = api.addImageMessage(targetId, url, msg.ext.imageWidth, msg.ext.imageHeight).blockingFirst();
                    }
                    if (response == null) {
                        Logger.error(TAG, "Send image msg fail unknown msg msgGroupType");
                        result = null;
                    } else if (response.getCode() == 522 || response.getCode() == 521) {
                        result = new AliceMsg(-1, null, null);
                        result.state = 500;
                    } else if (!response.isOk()) {
                        Logger.error(TAG, "Send image msg fail " + response.getMsg());
                        result = null;
                    } else {
                        AliceMsgWrap data = response.getData();
                        result = data.message;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Msg createTextMessage(int type, AliceSession session, String content) {
        // Returns the Msg at once; its sending status reaches the caller only through
        // RequestDispatcher callbacks keyed by messageId.
        Msg msg = Msg.makeText(content);
        SendTask task = new SendTask(msg, session, type);
        enqueueSend(msg.messageId, task);
        return msg;
    }

    @Override
    public Msg createImageMessage(int type, AliceSession session, String imageUrl) {
        // Reads the image dimensions without decoding pixels; an unreadable file yields -1 for
        // both.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUrl, options);
        Msg msg = Msg.makeImg(imageUrl, options.outWidth, options.outHeight);
        SendTask task = new SendTask(msg, session, type);
        enqueueSend(msg.messageId, task);
        return msg;
    }

    @Override
    public Msg createVideoMessage(int type, AliceSession session, String file) {
        // If no player can be created, duration, width and height all fall back to 0; the player
        // is released right after reading them.
        MediaPlayer player = createPlayer(new File(file));
        int duration = player == null ? 0 : player.getDuration();
        int height = player == null ? 0 : player.getVideoHeight();
        int width = player == null ? 0 : player.getVideoWidth();
        if (player != null) {
            player.release();
        }
        Msg msg = Msg.makeVideo(file, duration, width, height);
        SendTask task = new SendTask(msg, session, type);
        enqueueSend(msg.messageId, task);
        return msg;
    }

    @Override
    public Msg createVoiceMessage(int msgSendType, AliceSession session, String voiceUrl, int voiceDuration) {
        // The duration is taken from the caller as is and is not measured here.
        Msg msg = Msg.makeVoiceMsg(voiceUrl, voiceDuration);
        SendTask task = new SendTask(msg, session, msgSendType);
        enqueueSend(msg.messageId, task);
        return msg;
    }

    @Override
    public MsgItem resendMessage(int msgSendType, AliceSession session, final MsgItem item) {
        Msg msg = item.getMsg();
        deleteMsg(msg.getMsgId());
        msg.resetMsgId();
        SendTask task = new SendTask(msg, session, msgSendType);
        enqueueSend(msg.messageId, task);
        return item;
    }

    private void deleteMsg(String messageId) {
        // Single.map is used only to run the delete on the IO scheduler; the returned Boolean is
        // discarded.
        Single.just(messageId).map(new io.reactivex.functions.Function<String, Boolean>() {
            @Override
            public Boolean apply(String s) throws Exception {
                Repos.getInstance().msgDao().deleteByMessageId(s);
                return true;
            }
        }).subscribeOn(RxSchedulers.ioScheduler).subscribe();
    }

    /**
     * 分页加载聊天列表
     */
    @Override
    public Flowable<AliceResponse<List<AliceMsg>>> fetchMessages(int msgGroupType, long sessionId, Long offset) {
        Flowable<AliceResponse<List<AliceMsg>>> flowable;
        if (msgGroupType == AliceSession.SessionKind.CHANNEL_TYPE) {
            flowable = ApiClient.getInstance().fetchMessages(sessionId, offset, DEFAULT_PAGE_SIZE);
        } else if (msgGroupType == AliceSession.SessionKind.DEFAULT_TYPE) {
            flowable = ApiClient.getInstance().fetchMessagesBefore(sessionId, offset, DEFAULT_PAGE_SIZE);
        } else {
            throw new RuntimeException("getMsgList Unknow msgGroupType");
        }
        return flowable;
    }

    /**
     * Reports status 100 before queueing, so the caller sees the message as pending at once.
     * Distance-group (type 10) messages take the distance last set by setDistance at this moment,
     * not at upload time.
     */
    private void enqueueSend(String messageId, SendTask task) {
        RequestDispatcher.getInstance().complete(messageId, 100, null);
        if (task.type == 10) {
            task.msg.ext.distance = distance;
        }
        sendQueue.offer(task);
    }

    /**
     * Called only by the send thread, after the message has been stored locally and passed the
     * block check.
     */
    private void enqueueUpload(SendTask task) {
        uploadQueue.offer(task);
    }

    private String buildUrl(String hostName, String key) {
        return hostName + "/" + key;
    }

    /**
     * Reads "key" from the upload response JSON; a JSONException is printed and null is returned,
     * which callers treat as an upload failure.
     */
    private String parseUploadKey(ResponseInfo info) {
        JSONObject response = info.response;
        String key = null;
        try {
            key = response.getString("key");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return key;
    }

    /**
     * Returns null when the player cannot be created, whether MediaPlayer.create returns null or
     * throws.
     */
    private MediaPlayer createPlayer(File file) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(App.getAppContext(), Uri.fromFile(file));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return mediaPlayer;
    }

    @Override
    public synchronized void observeIncomingMessages() {
        RxSchedulers.disposeSafely(onlineSubscription);
        RxSchedulers.disposeSafely(offlineSubscription);
        onlineSubscription = YunxinManager.getInstance().observeMessages()
                .observeOn(RxSchedulers.ioScheduler)
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, IMMessage>() {
                    @Override
                    public IMMessage apply(Throwable throwable) throws Exception {
                        return null;
                    }
                })
                .map(new io.reactivex.functions.Function<IMMessage, IMMessage>() {
                    @Override
                    public IMMessage apply(IMMessage message) throws Exception {
                        handleIncoming(message);
                        return message;
                    }
                })
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<IMMessage>() {

                    public void handleMessage(IMMessage message) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logException(e);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(IMMessage message) {
                        handleMessage(message);
                    }
                });
        // Same chain as above, built on the chat room message stream.
        offlineSubscription = YunxinManager.getInstance().observeChatRoomMessages()
                .observeOn(RxSchedulers.ioScheduler)
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, IMMessage>() {
                    @Override
                    public IMMessage apply(Throwable throwable) throws Exception {
                        return null;
                    }
                })
                .map(new io.reactivex.functions.Function<IMMessage, IMMessage>() {
                    @Override
                    public IMMessage apply(IMMessage message) throws Exception {
                        handleIncoming(message);
                        return message;
                    }
                })
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<IMMessage>() {

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(IMMessage message) {
                        handleMessage(message);
                    }

                    public void handleMessage(IMMessage message) {
                    }
                });
    }

    @Override
    public void setCurrentSession(long sessionId) {
        // handleIncoming compares each message's session id with this value to decide whether the
        // message is stored directly or applied to the session first.
        currentSessionId.set(sessionId);
    }

    /**
     * Runs on the IO scheduler for every incoming message. Messages without an attachment, ones
     * that toAliceMsg cannot convert, and room messages without a local room session are dropped.
     */
    private void handleIncoming(IMMessage message) {
        if (message == null || message.getAttachment() == null) {
            return;
        }
        AliceMsg msg = YunxinManager.getInstance().toAliceMsg(message);
        if (msg == null) {
            return;
        }
        // Long.parseLong throws NumberFormatException on a non-numeric session id, which fails the
        // map step for this message.
        long sessionId = Long.parseLong(message.getSessionId());
        Repos repos = Repos.getInstance();
        AliceSessionDao sessionDao = repos.sessionDao();
        AliceSession session = null;

        // Room-info messages only update the relay and never touch the database; this check comes
        // before the owner check, so one sent by the current user is still published.
        if (msg.message.messageType == Msg.MSG_CHAT_ROOM_INFO) {
            chatRoomInfo.accept(msg.message.ext.chatroom);
            return;
        }

        UserInfo owner = msg.getOwner();
        // Messages whose owner is the current user are dropped; the send thread has already stored
        // the user's own messages locally.
        if (AccountManager.getInstance().isCurrentUser(owner.getUserId())) {
            // 只处理其他人的消息
            return;
        }
        // A non-empty chatroomId selects the CHANNEL_TYPE session, otherwise the DEFAULT_TYPE
        // session with the same id.
        if (!TextUtils.isEmpty(msg.chatroomId)) {
            // 查询距离群
            session = sessionDao.getSessionByGroupAndId(AliceSession.SessionKind.CHANNEL_TYPE, sessionId);
            if (session == null) {
                return; // no local row: the room is not (or no longer) entered here
            }
        } else {
            // 查询单聊群
            session = sessionDao.getSessionByGroupAndId(AliceSession.SessionKind.DEFAULT_TYPE, sessionId);
            if (session == null) {
                // 之前没有聊过
                Session s = fetchSession(sessionId);
                if (s == null) {
                    return; // 避免空指针
                }
                session = AliceSession.fromSession(s);
                // getOrInsert returns the stored row, which may be an existing one rather than the
                // fetched session.
                AliceSession insert = sessionDao.getOrInsert(session);

                // When another session is in view and the stored lastTime equals the fetched one,
                // the fetched session data is kept as is and this message is not inserted; only
                // the summary check runs.
                if (currentSessionId.get() != sessionId && session.lastTime == insert.lastTime) {
                    saveEmptySession(sessionDao, session);
                    return;
                }
            }
        }
        msg.sessionId = sessionId;
        // Overwrites createTime with the local receive time, so incoming and outgoing messages
        // (the send thread also uses local time) order by the same clock.
        msg.message.createTime = System.currentTimeMillis();
        // In the session set by setCurrentSession, the message is stored directly without applying it
        // to the session's unread state.
        if (currentSessionId.get() == sessionId) {
            repos.msgDao().insert(msg);
        } else {
            // Passes false as the second argument, whereas the send thread and markSessionRead
            // pass true.
            session.applyMessage(msg, false);
            // serverId -1 is the value prepareMessages treats as "fetch latest from server". While it
            // holds, the message is not stored locally, only applied to the session.
            if (session.serverId != -1) {
                repos.msgDao().insert(msg);
                Logger.debug("是否为聊天室接收到的消息" + msg.chatroomId);
                if (msg.chatroomId != null) {
                    // Only room messages that were actually stored are passed to the notifier.
                    ChatRoomNotifier.notifyNewMessage(msg);
                }
            }
        }
        // The session is written on every stored or applied path before the summary check.
        repos.sessionDao().update(session);
        saveEmptySession(repos.sessionDao(), session);
    }


    /**
     * Reassigned on each showNotification call.
     */
    NotificationManager notificationManager;

    /**
     * Posts one notification titled with the stored "chat_room_name" preference and text "nick:
     * content". It always uses id 1020, so a newer notification replaces the previous one, and
     * FLAG_AUTO_CANCEL removes it when tapped. The build and notify steps run only on API 16 and
     * above; on older devices nothing is shown.
     */
    public void showNotification(AliceMsg msg) {
        // 在Android进行通知处理，首先需要重系统哪里获得通知管理器NotificationManager，它是一个系统Service。
        notificationManager = (NotificationManager)
                App.getAppContext().getSystemService("notification");
        Notification.Builder builder = new Notification.Builder(App.getAppContext());
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setTicker("Alice");
        builder.setWhen(msg.message.createTime);
        builder.setContentTitle(PreferenceUtils.getString("chat_room_name"));
        builder.setContentText(msg.getOwner().getNick() + ": " + msg.message.content);
        // 为通知添加点击事件
        Intent intent = new Intent(App.getAppContext(), MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(App.getAppContext(), 0, intent, 0);
        builder.setContentIntent(pi);
        builder.setDefaults(Notification.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1020, notification);
        }
    }

    /**
     * Handles tasks one at a time in queue order. For each task it builds the local AliceMsg for
     * the current user, picks a createTime, updates or creates the session, inserts the message,
     * then either marks it blocked or hands the task to the upload thread. Only an interrupt ends
     * the loop.
     */
    private void startSendThread() {
        Thread adbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        SendTask task = sendQueue.take();
                        UserInfo user = AccountManager.getInstance().getCurrentUser();
                        long targetId = task.session.targetId;
                        AliceMsg msg = new AliceMsg(targetId, user, task.msg);
                        // Must be set before enqueueUpload, since the upload thread falls back to
                        // this record on failure.
                        task.result = msg;

                        AliceSessionDao sessionDao = Repos.getInstance().sessionDao();
                        AliceSession session = sessionDao.getSessionByGroupAndId(task.type, targetId);
                        // 修正创建时间为有效本地时间
                        long latestTime = Repos.getInstance().msgDao().getLatestCreateTime(targetId);
                        long currentTimeMillis = System.currentTimeMillis();
                        // Keeps a new message after the latest stored one for this target even if
                        // the clock has gone back. With latestTime 1000 and now 900, nextTime is
                        // 1000 and createTime becomes 1001; with now 1500 it becomes 1501.
                        long nextTime = latestTime < currentTimeMillis ? currentTimeMillis : latestTime;
                        msg.state = 100;
                        msg.getMessage().createTime = nextTime + 1;

                        AliceMsgDao msgDao = Repos.getInstance().msgDao();
                        // Sending in an existing session unmutes it, which undoes the muting that
                        // prepareMessages applies to sessions it creates, and sets sessionType to
                        // 1.
                        if (session != null) {
                            session.setMuted(false);
                            session.applyMessage(msg, true);
                            session.sessionType = 1L;
                            sessionDao.update(session);
                        } else {
                            // Only type 20 reuses, and mutates, the caller's session object; other
                            // kinds get a fresh session from AliceSession.create.
                            if (task.type == 20) {
                                // 单聊会话沿用传入的会话
                                session = task.session;
                                // A new single-chat session reuses the caller's session with
                                // serverId 0. prepareMessages treats 0 as the top of history and does
                                // not fetch from the server.
                                session.serverId = 0;
                            } else {
                                session = AliceSession.create(task.type, task.session.targetId);
                            }

                            session.applyMessage(msg, true);
                            session.sessionType = 1L;
                            // getOrInsert may return an existing row; if that row's lastTime
                            // differs or its sessionType is not 1, it is overwritten with the
                            // in-memory session. For example, an existing row with an older
                            // lastTime is updated.
                            AliceSession s = sessionDao.getOrInsert(session);
                            if (session.lastTime != s.lastTime || s.sessionType != 1L) {
                                sessionDao.update(session);
                            }
                        }
                        // Inserted before the block check, so a blocked message still appears
                        // locally, with state 300.
                        msgDao.insert(msg);
                        // isBlocked makes a blocking network call and returns false when the check
                        // fails, so in that case the message is uploaded.
                        if (task.type == 20 && isBlocked(targetId)) {
                            // 单聊消息，需要判断是否被拉黑
                            msg.message.isBlocked = true;
                            msg.state = 300;
                            msgDao.update(msg);
                            // Status 300 is final for this id: the task never reaches the upload
                            // queue, so no later status follows.
                            RequestDispatcher.getInstance().complete(msg.message.messageId, 300, null);
                            session.sortIndex = 1;
                            sessionDao.update(session);
                            // 拉黑就不再上传
                        } else {
                            enqueueUpload(task);
                        }
                    }
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, "SendMsgThread");
        adbThread.start();
    }

    /**
     * 准备聊天界面消息，返回最后一条消息服务器端ID
     *
     * @return 最后一条消息服务器端ID（0表示已经无更多消息）
     */
    @Override
    public Flowable<Long> prepareMessages(int sessionGroupType, long sessionId) {
        return Flowable.create(new FlowableOnSubscribe<Long>() {
            @Override
            public void subscribe(FlowableEmitter<Long> emitter) throws Exception {
                AliceResponse<List<AliceMsg>> response = null;
                Repos repos = Repos.getInstance();
                AliceSessionDao sessionDao = repos.sessionDao();
                // Looks the session up by kind and id, unlike markSessionRead, which uses the id
                // alone.
                AliceSession session = sessionDao.getSessionByGroupAndId(sessionGroupType, sessionId);
                if (session == null) {
                    // 之前没有会话则创建会话
                    Session s = fetchSession(sessionId);
                    if (s == null) {
                        // Emits 0, the same value as an exhausted history, so the caller does not
                        // try to load more.
                        emitter.onNext(0L); // 避免空指针
                        return;
                    }
                    session = AliceSession.fromSession(s);
                    session.setMuted(true);
                    session = sessionDao.getOrInsert(session);
                }
                if (session.serverId == 0) {
                    // 已经到消息顶部，不用再从服务器加载
                    emitter.onNext(0L);
                } else if (session.serverId > 0) {
                    // 返回指定位置
                    emitter.onNext(session.serverId);
                } else {
                    // Negative values other than -1 leave response null and end in the error
                    // below.
                    if (session.serverId == -1) {
                        // 从服务器获取最新消息
                        try {
                            // Called through ServiceLocator rather than directly, with a null
                            // offset to get the newest page.
                            response = ServiceLocator.getService(MessageService.class)
                                    .fetchMessages(session.viewType, session.targetId, null)
                                    .blockingFirst();
                        } catch (Throwable exception) {
                            Logger.logException(exception);
                        }
                    }
                    if (response == null) {
                        emitter.onError(new ApiException(500, "Fetch msg from server failed"));
                    } else if (!response.isOk()) {
                        emitter.onError(new ApiException(response.getCode(), response.getMsg()));
                    } else {
                        List<AliceMsg> reverseList = response.getData();
                        if (reverseList != null && reverseList.size() > 0) {
                            // A missing or non-positive cursor becomes 0, meaning no more history.
                            // A cursor of 345 is stored as serverId 345, which loadOlderMessages
                            // later passes as the offset.
                            Long cursor = response.getCursor();
                            if (cursor == null) {
                                session.serverId = 0;
                            } else {
                                session.serverId = cursor > 0 ? cursor : 0;
                            }
                            // Server messages carry no local session id; the session's targetId is
                            // assigned so they are stored under this session.
                            for (AliceMsg msg : reverseList) {
                                msg.sessionId = session.targetId;
                            }
                            // The session cursor is stored before the messages are inserted.
                            sessionDao.update(session);
                            repos.msgDao().insertList(reverseList);
                        } else {
                            // 没有更多数据，标记为已经从服务器加载完毕
                            session.serverId = 0;
                            sessionDao.update(session);
                        }
                        // 此处返回0 说明为空数据
                        emitter.onNext(session.serverId);
                    }
                }
            }
        }, io.reactivex.BackpressureStrategy.LATEST);
    }

    @Override
    public void markSessionRead(long sessionId, AliceMsg msg) {
        AliceSessionDao sessionDao = Repos.getInstance().sessionDao();
        AliceSession session = sessionDao.getSessionById(sessionId);
        if (session != null) {
            session.applyMessage(msg, true);
            sessionDao.update(session);
            Msg message = msg.getMessage();
            if (!TextUtils.isEmpty(message.serverId)) {
                markMessageRead(message.serverId);
            } else {
                markMessageRead(message.getMsgId());
            }
            saveEmptySession(sessionDao, session);
        }

    }

    /**
     * Inserts the unread-summary row only for sessions whose sessionType is 0; the send thread
     * sets 1 on every session it touches, so sessions the user has sent in never trigger it.
     */
    private void saveEmptySession(AliceSessionDao sessionDao, AliceSession session) {
        if (session.sessionType == 0L) {
            sessionDao.insert(AliceSession.createUnreadSummary());
        }
    }

    @Nullable
    private Session fetchSession(long sessionId) {
        Session session = null;
        try {
            AliceResponse<SessionWrap> response = ApiClient.getInstance().fetchSessionWrap(sessionId).blockingFirst();
            if (response == null) {
                Logger.warn(TAG, "Can not fetch session info response is null");
            } else if (!response.isOk()) {
                Logger.warn(TAG, "Can not fetch session info error : " + response.getMsg());
            } else {
                SessionWrap wrap = response.getData();
                session = wrap.session;
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return session;
    }

    @Override
    public Flowable<Long> loadOlderMessages(AliceSession input) {
        return Flowable.create(new FlowableOnSubscribe<Long>() {
            @Override
            public void subscribe(FlowableEmitter<Long> emitter) throws Exception {
                try {
                    Repos repos = Repos.getInstance();
                    AliceSessionDao sessionDao = repos.sessionDao();
                    AliceSession session = sessionDao.getSessionByGroupAndId(input.viewType, input.targetId);
                    if (session == null) {
                        throw new RuntimeException("no local session");
                    }
                    if (session.serverId <= 0) {
                        return;
                    }
                    AliceResponse<List<AliceMsg>> response = ServiceLocator.getService(MessageService.class)
                            .fetchMessages(session.viewType, session.targetId, session.serverId)
                            .blockingFirst();
                    if (response == null) {
                        throw new ApiException(500, "Fetch msg from server failed");
                    } else if (!response.isOk()) {
                        throw new ApiException(response.getCode(), response.getMsg());
                    } else {
                        List<AliceMsg> reverseList = response.getData();
                        if (reverseList != null && reverseList.size() > 0) {
                            Long cursor = response.getCursor();
                            if (cursor == null) {
                                session.serverId = 0;
                            } else {
                                session.serverId = cursor > 0 ? cursor : 0;
                            }
                            for (AliceMsg msg : reverseList) {
                                msg.sessionId = session.targetId;
                            }
                            sessionDao.update(session);
                            repos.msgDao().insertList(reverseList);
                        } else {
                            // 没有更多数据，标记为已经从服务器加载完毕
                            session.serverId = 0;
                            sessionDao.update(session);
                            // With no new page, re-inserts the latest local message with
                            // updateCount raised by one, which writes a changed row even though
                            // nothing was loaded.
                            AliceMsg emptyMsg = repos.msgDao().getLatestMessage(session.targetId);
                            emptyMsg.updateCount++;
                            repos.msgDao().insert(emptyMsg);
                        }
                        // 此处返回0 说明为空数据
                        emitter.onNext(session.serverId);
                    }
                } catch (Throwable e) {
                    // After onError the emitter ignores the onComplete in finally, so each path
                    // ends with exactly one terminal signal.
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        }, io.reactivex.BackpressureStrategy.LATEST);
    }

    @Override
    public io.reactivex.Observable<ChatRoomInfo> getChatRoomInfo() {
        return chatRoomInfo;
    }

    /**
     * Blocking call; a null or non-OK response and any RuntimeException all give false, so the
     * message is treated as not blocked.
     */
    private boolean isBlocked(long targetId) {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        long currentUserId = user.getUserId();
        boolean result = false;
        try {
            AliceResponse<BooleanResult> response = ServiceLocator.getService(FriendService.class)
                    .getBlacklistStatus(currentUserId, targetId).blockingFirst();
            if (response == null || !response.isOk()) {
                Logger.error("Alice", "Check block info failed! response = " + response);
            } else {
                result = response.getData().result;
            }
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    @Override
    public void setDistance(String distance) {
        this.distance = distance;
    }
}
