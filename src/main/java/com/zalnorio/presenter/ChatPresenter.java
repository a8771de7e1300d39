/*
 * Drives a one-to-one chat screen. openSession sets the NIM chatting account and MessageService's
 * current session, and onStop resets both. onStart watches the connection status and reports
 * kick-outs to the view. loadHistory reads stored messages for the session, marks the newest as
 * read and expands them with buildTimeline. It then attaches the stored server cursor, shows the
 * result, and in parallel asks MessageService to prepare messages. loadCursor fetches older
 * messages and stores the new cursor in session.serverId. The send methods create each message
 * through MessageService and add the wrapped item to the view at once. openSession must run before
 * loadHistory or loadCursor, which read session.
 */
package com.zalnorio.presenter;

import android.content.Context;
import android.net.Uri;

import com.zalnorio.AccountManager;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.entity.Page;
import com.zalnorio.entity.impl.ImgMsg;
import com.zalnorio.entity.impl.SubMsgItem;
import com.zalnorio.entity.impl.TextMsg;
import com.zalnorio.entity.impl.VideoMsg;
import com.zalnorio.entity.impl.VoiceMsg;
import com.zalnorio.mvp.view.ChatView;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.MessageService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.Msg;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.zalnorio.utils.image.MatisseMediaItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vn.tungdx.mediapicker.MediaItem;

public class ChatPresenter<W extends ChatView> extends ErrorHandlingPresenter<W> {
    private static final String TAG = "ChatPresenter";
    /**
     * Set by openSession. loadHistory and loadCursor write its serverId, which a value above 0
     * marks as having more history.
     */
    private AliceSession session;
    /**
     * Converts stored messages to display items and interleaves labels. The first item always gets
     * a leading time label; each later item is compared with the item before it in the converted
     * list, not the expanded one. A null list from makeMsgItemList passes through as null, which
     * handlePage shows as empty.
     */
    io.reactivex.functions.Function<List<AliceMsg>, List<MsgItem>> messageMapper = new io.reactivex.functions.Function<List<AliceMsg>, List<MsgItem>>() {
        @Override
        public List<MsgItem> apply(List<AliceMsg> data) throws Exception {
            List<MsgItem> result = AliceMsg.makeMsgItemList(data);
            if (result != null) {
                int count = result.size();
                List<MsgItem> expencedList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    MsgItem item = result.get(i);
                    MsgItem previous = null;
                    if (i == 0) {
                        expencedList.addAll(buildTimeline(item, null, true));
                    } else {
                        previous = result.get(i - 1);
                        expencedList.addAll(buildTimeline(item, previous, false));
                    }

                }
                result = expencedList;
            }
            return result;
        }
    };

    /**
     * Holds the status, history, prepare and cursor subscriptions. It is cleared rather than
     * disposed in onStop, so a later onStart can add to it again.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    // Puts a time label or tip before the message where needed and marks messages following one by the same user
    public ArrayList<MsgItem> buildTimeline(MsgItem current, MsgItem previous, boolean first) {
        // Creation times are compared in milliseconds against the previous item.
        long now = current.getCreateTime();
        ArrayList<MsgItem> expencedList = new ArrayList<>();
        if (first) {
            expencedList.add(new SubMsgItem(now));
            current.setFromSameUser(false);
        } else {
            // A tip on the previous message becomes its own SubMsgItem (built with 2 and carrying
            // the tip) before this item, and it ends any same-user run.
            if (previous.getMsg().msgTip != null) {
                SubMsgItem item = new SubMsgItem(2);
                item.setTip(previous.getMsg().msgTip);
                expencedList.add(item);
                current.setFromSameUser(false);
            } else if (now - previous.getCreateTime() > TimeUnit.MINUTES.toMillis(5)) {
                expencedList.add(new SubMsgItem(now));
            } else if (previous.getUserId() == current.getUserId()) {
                current.setFromSameUser(true);
            } else {
                current.setFromSameUser(false);
            }
        }
        expencedList.add(current);
        return expencedList;
    }

    /**
     * Must be called before the load methods, since they dereference session.
     */
    public void openSession(AliceSession session) {
        long account = session.targetId;
        // The account id is passed to NIM as a string with the P2P session type.
        NIMClient.getService(MsgService.class).setChattingAccount(String.valueOf(account), SessionTypeEnum.P2P);
        this.session = session;
        ServiceLocator.getService(MessageService.class).setCurrentSession(this.session.targetId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The status stream is delivered on the main thread so getView() calls happen there;
        // errors and completion are ignored.
        io.reactivex.observers.DisposableObserver<StatusCode> onlineStatusSubscription = YunxinManager.getInstance().getStatusSubject()
                .compose(RxSchedulers.<StatusCode>ioToMainObservable())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<StatusCode>() {
                    @Override
                    public void onNext(StatusCode status) {
                        handleStatus(status);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleStatus(StatusCode status) {
                        Logger.logInfo("Yunxin Online Status changed: status = " + status);
                        // Only these two kick-out codes reach the view; every other status is just
                        // logged.
                        if (status.equals(StatusCode.KICK_BY_OTHER_CLIENT) || status.equals(StatusCode.KICKOUT)) {
                            getView().onKickedOut();
                        }
                    }
                });
        disposables.add(onlineStatusSubscription);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes openSession. It clears the NIM chatting account, disposes every subscription and
        // sets the current session to -1.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        disposables.clear();
        ServiceLocator.getService(MessageService.class).setCurrentSession(-1L);
    }

    public void loadHistory() {
        // For each emitted list: mark the newest message read, convert and expand it, then wrap it
        // in a Page with the stored cursor. All of this runs before delivery to the main thread.
        io.reactivex.subscribers.DisposableSubscriber<Page<MsgItem>> historySubscription = Repos.getInstance().msgDao()
                .getMessagesBySessionId(session.targetId)
                .map(new io.reactivex.functions.Function<List<AliceMsg>, List<AliceMsg>>() {
                    @Override
                    public List<AliceMsg> apply(List<AliceMsg> raw) throws Exception {
                        // Only the last element is passed to markSessionRead. Null or empty lists
                        // skip it.
                        if (raw != null && !raw.isEmpty()) {
                            ServiceLocator.getService(MessageService.class).markSessionRead(session.targetId, raw.get(raw.size() - 1));
                        }
                        return raw;
                    }
                })
                .map(messageMapper)
                .map(new io.reactivex.functions.Function<List<MsgItem>, Page<MsgItem>>() {
                    @Override
                    public Page<MsgItem> apply(List<MsgItem> items) throws Exception {
                        // Reads the session row again to get the latest serverId; when the row is
                        // missing, the cursor is 0.
                        AliceSession newSession = Repos.getInstance().sessionDao().getSessionByGroupAndId(session.viewType, session.targetId);
                        long cursor = newSession == null ? 0 : newSession.serverId;
                        return new Page<>(items, cursor);
                    }
                })
                .compose(RxSchedulers.<Page<MsgItem>>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<Page<MsgItem>>() {
                    @Override
                    public void onNext(Page<MsgItem> page) {
                        handlePage(page);
                    }

                    public void handlePage(Page<MsgItem> page) {
                        // A null item list shows an empty list with false.
                        if (page.getItems() == null) {
                            getView().updateMessages(Collections.<MsgItem>emptyList(), false);
                        } else {
                            Long cursor = page.getCursor();
                            // A null cursor becomes 0. The view gets true only when the cursor is
                            // above 0; for example, serverId 0 passes false.
                            session.serverId = cursor == null ? 0 : cursor;
                            getView().updateMessages(page.getItems(), session.serverId > 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(historySubscription);
        // Runs alongside the history read. Emitted ids are received but not used, and only errors
        // reach the view.
        io.reactivex.subscribers.DisposableSubscriber<Long> recordSubscription = ServiceLocator.getService(MessageService.class).prepareMessages(session.viewType, session.targetId)
                .compose(RxSchedulers.<Long>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<Long>() {
                    @Override
                    public void onNext(Long id) {
                        handleRecord(id);
                    }

                    public void handleRecord(Long id) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(recordSubscription);
    }

    public void loadCursor() {
        // Each emitted cursor replaces session.serverId, with null becoming 0. onCursorLoaded is
        // called on completion only, so an error ends with handleError and no onCursorLoaded.
        io.reactivex.subscribers.DisposableSubscriber<Long> subscription = ServiceLocator.getService(MessageService.class).loadOlderMessages(session)
                .compose(RxSchedulers.<Long>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<Long>() {
                    @Override
                    public void onNext(Long cursor) {
                        handleCursor(cursor);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                        getView().onCursorLoaded();
                    }

                    public void handleCursor(Long cursor) {
                        session.serverId = cursor == null ? 0 : cursor;
                    }
                });
        disposables.add(subscription);
    }

    public void sendMediaItems(int type, AliceSession to, Context context, ArrayList<MediaItem> mediaItems) {
        // One message per item, in list order. Photos become image messages, videos become video
        // messages, and other types are skipped.
        for (MediaItem mediaItem : mediaItems) {
            switch (mediaItem.getType()) {
                case MediaItem.PHOTO:
                    sendImage(type, to, mediaItem.getPathOrigin(context));
                    break;
                case MediaItem.VIDEO:
                    sendVideo(type, to, mediaItem.getPathOrigin(context));
                    break;
            }

        }

    }

    public void sendMatisseItems(int type, AliceSession to, Context context, ArrayList<MatisseMediaItem> mediaItems) {
        // Same routing as sendMediaItems, using the Matisse item types and the item's own path.
        for (MatisseMediaItem mediaItem : mediaItems) {
            switch (mediaItem.getType()) {
                case MatisseMediaItem.TYPE_IMAGE:
                    sendImage(type, to, mediaItem.getPath());
                    break;
                case MatisseMediaItem.TYPE_VIDEO:
                    sendVideo(type, to, mediaItem.getPath());
                    break;
            }

        }
    }

    /**
     * The item is added to the view right after the message is created and is attributed to the
     * current user. There is no subscription, so nothing here waits for delivery.
     */
    private void sendImage(int type, AliceSession to, String path) {
        Msg msg = ServiceLocator.getService(MessageService.class).createImageMessage(type, to, path);
        ImgMsg item = new ImgMsg(AccountManager.getInstance().getCurrentUser(), msg);
        getView().addMessage(item);
    }

    private void sendVideo(int type, AliceSession to, String path) {
        Msg msg = ServiceLocator.getService(MessageService.class).createVideoMessage(type, to, path);
        VideoMsg item = new VideoMsg(AccountManager.getInstance().getCurrentUser(), msg);
        getView().addMessage(item);
    }

    /**
     * duration is passed through unchanged to createVoiceMessage.
     */
    public void sendVoice(int type, AliceSession to, String path, int duration) {
        Msg msg = ServiceLocator.getService(MessageService.class).createVoiceMessage(type, to, path, duration);
        VoiceMsg item = new VoiceMsg(AccountManager.getInstance().getCurrentUser(), msg);
        getView().addMessage(item);
    }

    public void sendText(int type, AliceSession session, String text) {
        Msg msg = ServiceLocator.getService(MessageService.class).createTextMessage(type, session, text);
        TextMsg item = new TextMsg(AccountManager.getInstance().getCurrentUser(), msg);
        getView().addMessage(item);
    }

    /**
     * Adds the item rebuilt by resendMessage, not the one passed in.
     */
    public void resendMessage(int type, AliceSession session, MsgItem msgItem) {
        MsgItem actual = ServiceLocator.getService(MessageService.class).resendMessage(type, session, msgItem);
        getView().addMessage(actual);
    }

    public void onSessionExpired() {
        getView().handleSessionExpired();
    }

    public void showPreview(Uri path, int messageHash) {
        getView().onImagePicked(path, messageHash);
    }
}
