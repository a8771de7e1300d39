/*
 * Keeps at most one current chat room by coordinating the server API, the Yunxin chat-room client,
 * stored preferences and the local session table. Entering first leaves any current room, then
 * joins on the server and in Yunxin, records the room, and starts a five-second heartbeat. The
 * heartbeat's replies feed a relay that observeRoom hands out. currentRoom is the shared state: it
 * is set on entry, cleared on exit, and checked by startHeartbeat under the same lock as exitRoom.
 * Network calls block with blockingFirst, so the returned Flowables do that work on whichever
 * thread subscribes.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;

import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.CharRoomInfoWrap;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.service.response.CheckResult;
import com.zalnorio.utils.ErrorObserver;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.zalnorio.prefs.PreferenceUtil;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class ChatRoomServiceImpl implements ChatRoomGateway {
    private static final String tag = "ChatRoomService";
    private static final String enterRoomKey = "enter_room";
    /**
     * Replays the latest heartbeat reply to each new subscriber; observeRoom ignores its roomId
     * and returns this same relay, so observers see whatever room is current.
     */
    private com.jakewharton.rxrelay2.BehaviorRelay<CharRoomInfoWrap> roomSubject = com.jakewharton.rxrelay2.BehaviorRelay.create();
    /**
     * Only one heartbeat runs at a time, because startHeartbeat and exitRoom dispose the previous
     * one before replacing or clearing it.
     */
    private io.reactivex.subscribers.DisposableSubscriber<CharRoomInfoWrap> heartbeatSubscription;

    private AtomicReference<ChatRoomInfo> currentRoom = new AtomicReference<>();

    @Override
    public Observable<CharRoomInfoWrap> observeRoom(long roomId) {
        return roomSubject;
    }

    @Override
    public Flowable<AliceResponse<CharRoomInfoWrap>> createChatRoom(final int x, final int y, String title, String address, String country, String province, String city, String district, String generalize, String lng, String lat, String type) {
        Logger.log(tag, "createChatRoom : " + title);
        return Flowable.create((FlowableOnSubscribe<AliceResponse<CharRoomInfoWrap>>) emitter -> {
            try {
                // The position check must return an ok envelope with a true result before the room
                // is created. Otherwise the Flowable fails with an ApiException, using code 500
                // for a missing reply and 10000 for a refused position.
                AliceResponse<CheckResult> checkResult = ApiClient.getInstance().checkPosition(x, y).blockingFirst();
                if (checkResult == null) {
                    throw new ApiException(500, "Chat rooms are not allowed x: " + x + " y: " + y);
                }
                if (!checkResult.isOk()) {
                    throw new ApiException(checkResult.getCode(), checkResult.getMsg());
                }
                if (!checkResult.getData().result) {
                    throw new ApiException(10000, "chatroom add failed");
                }
                emitter.onNext(ApiClient.getInstance().createChatRoom(x, y, title, address, country, province, city, district, generalize, lng, lat, type).blockingFirst());
            } catch (Throwable e) {
                emitter.onError(e);
                return;
            } finally {
                // onComplete also runs after onError and after the early returns; the emitter
                // ignores it once terminated, so subscribers see exactly one terminal event.
                emitter.onComplete();
            }
        }, io.reactivex.BackpressureStrategy.DROP);
    }


    @Override
    public Flowable<CharRoomInfoWrap> enterChatRoom(long roomId) {
        return Flowable.create((FlowableOnSubscribe<CharRoomInfoWrap>) (emitter) -> {
            try {
                // Leaving first clears the old room's heartbeat, Yunxin membership, saved id,
                // session row and server presence before another room is entered.
                exitRoom();
                AliceResponse<CharRoomInfoWrap> result = ApiClient.getInstance().enterChatRoom(roomId).blockingFirst();
                if (!result.isOk()) {
                    throw new ApiException(result.getCode(), result.getMsg() + "错误码：" + result.getCode());
                }

                final CharRoomInfoWrap wrap = result.getData();
                if (wrap == null) {
                    emitter.onError(new ApiException(500, "data is empty"));
                    return;
                }

                // Yunxin is joined only after the server accepted the entry; a null result, or any
                // status other than LOGINED (error 521), ends the Flowable before anything is
                // stored.
                EnterChatRoomResultData data = YunxinManager.getInstance().enterChatRoom(roomId).blockingFirst();
                if (data == null) {
                    emitter.onError(new ApiException(500, "Ynnxin server data is empty"));
                    return;
                }

                if (data.getStatus() != StatusCode.LOGINED) {
                    emitter.onError(new ApiException(521, "Ynnxin server is not login"));
                    return;
                }

                Logger.print("on enterRoom : " + roomId);
                // exitRoom resets the saved id to -1, so a positive value marks a room that was
                // entered and not yet left.
                PreferenceUtil.putLong(enterRoomKey, roomId);

                final ChatRoomInfo chatRoomInfo = wrap.chatroom;
                currentRoom.set(chatRoomInfo);
                AliceSession session = AliceSession.fromChannel(chatRoomInfo);
                Repos.getInstance().sessionDao().insert(session);

                // This must follow currentRoom.set, because startHeartbeat returns without
                // starting unless currentRoom is this roomId.
                startHeartbeat(roomId);

                emitter.onNext(wrap);
            } catch (Throwable t) {
                emitter.onError(t);
            } finally {
                emitter.onComplete();
            }
        }, io.reactivex.BackpressureStrategy.LATEST);
    }

    private synchronized void startHeartbeat(long roomId) {
        // Locked with exitRoom: a room left or replaced meanwhile gets no heartbeat, and the one it
        // replaces is disposed.
        if (!isInRoom() || currentRoom.get().getChannelId() != roomId) {
            return;
        }
        RxSchedulers.disposeSafely(heartbeatSubscription);
        AtomicBoolean done = new AtomicBoolean(false);
        // The first beat fires five seconds after entry; ticks that arrive while downstream has no
        // demand are dropped, and flatMap lets heartbeat requests overlap.
        heartbeatSubscription = Flowable.interval(5L, 5L, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .flatMap(aLong -> ApiClient.getInstance().chatRoomHeartbeat(roomId))
                .map(aliceResponse -> {
                    if (!aliceResponse.isOk()) {
                        // A non-ok reply ends the heartbeat through onError, which only logs it,
                        // and nothing restarts it.
                        throw new ApiException(aliceResponse.getCode(), aliceResponse.getMsg());
                    }
                    return aliceResponse.getData();
                })
                // Passes heartbeats on up to the one after the first without lifeline progress left, then ends
                .takeUntil(data -> {
                    // With progress values 3, 1, 0, 2, 5 this returns false, false, false, true:
                    // the replies 3, 1, 0 and 2 reach roomSubject, then the heartbeat ends.
                    Boolean result = true;
                    if (!done.get()) {
                        if (data.chatroom.getLifelineProgress() <= 0) {
                            done.set(true);
                        }
                        result = false;
                    }
                    return result;
                })
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber() {
            @Override
            public void onNext(Object value) {
                CharRoomInfoWrap data = (CharRoomInfoWrap) value;
                roomSubject.accept(data);
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e);
            }

            @Override
            public void onComplete() {
                Logger.log(tag, "HeartBeat end");
            }
        });
    }

    @Override
    public void exitChatRoom() {
        // Fire-and-forget: exitRoom runs on the io scheduler and any error is handed to
        // ErrorObserver.
        Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
            try {
                exitRoom();
                emitter.onNext(true);
            } catch (Throwable t) {
                emitter.onError(t);
            } finally {
                emitter.onComplete();
            }
        }, io.reactivex.BackpressureStrategy.DROP).subscribeOn(RxSchedulers.ioScheduler).subscribe(new ErrorObserver());
    }

    /**
     * Local state is cleared before the blocking server exit, so a failed reply is only logged,
     * and an exception thrown by that call still leaves the room exited locally.
     */
    private synchronized void exitRoom() {
        if (!isInRoom()) {
            return;
        }

        RxSchedulers.disposeSafely(heartbeatSubscription);
        final long roomId = currentRoom.get().getChannelId();
        Logger.print("exitChatRoom : " + roomId);
        YunxinManager.getInstance().exitChatRoom(roomId);

        PreferenceUtil.putLong(enterRoomKey, -1L);
        currentRoom.set(null);
        AliceSession session = new AliceSession();
        session.targetId = roomId;
        Repos.getInstance().sessionDao().delete(session);

        AliceResponse response = ApiClient.getInstance().exitChatRoom(roomId).blockingFirst();
        if (response != null && !response.isOk()) {
            Logger.print("exitChatRoom failed :" + response.getMsg());
        }
    }

    @Override
    public void restoreRoom() {
        if (!isInRoom()) {
            return;
        }

        if (PreferenceUtil.getLong(enterRoomKey, -1L) > 0) {
        }
    }

    private boolean isInRoom() {
        return currentRoom.get() != null;
    }
}
