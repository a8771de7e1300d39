/*
 * Drives a chat room screen. subscribeRoom opens two room-info streams, one from MessageService
 * and one from ChatRoomGateway.observeRoom. Both feed dispatchRoomInfo, which ignores info for
 * other channels and chooses between showChannel and showRoomInfo by lifeline progress. Message
 * polling and loadRoomInfo are added to roomDisposables, while the two room streams sit in their
 * own fields so subscribeRoom and refreshRoomInfo can replace them. onStop, onDestroy and
 * leaveRoom tear down all of these; stopRoomRefresh tears down everything except the
 * MessageService stream. locateChannel and the history and delete calls report through
 * MessageService.setDistance or straight to the view.
 */
package com.zalnorio.presenter;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.entity.ChatRoomInfoDialogEntity;
import com.zalnorio.entity.IChannel;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.entity.Page;
import com.zalnorio.view.ChatRoomView;
import com.zalnorio.service.ApiException;
import com.zalnorio.service.ChatRoomGateway;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.MessageService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.CharRoomInfoWrap;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import org.reactivestreams.Publisher;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for one chat room screen: room info, message polling, distance to the room, and room
 * search and join. Polling and detail loads share roomDisposables. The two room streams are held
 * apart so each channel can replace them.
 */
public class ChatRoomPresenter extends ChatPresenter<ChatRoomView> {
    /**
     * Used only to build the AMapLocationClient in locateChannel.
     */
    private Context context;
    /**
     * Subscription to MessageService.getChatRoomInfo, set by subscribeRoom.
     */
    private Disposable channelDisposable;
    /**
     * Subscription to ChatRoomGateway.observeRoom, replaced by both subscribeRoom and
     * refreshRoomInfo.
     */
    private Disposable roomDisposable;
    /**
     * Set by the most recent locateChannel call. Only that client is destroyed on stop or destroy.
     */
    private AMapLocationClient locationClient;
    /**
     * Holds each polling stream and each loadRoomInfo call, so a single clear cancels all of them.
     */
    private CompositeDisposable roomDisposables = new CompositeDisposable();

    public ChatRoomPresenter(Context context) {
        this.context = context;
    }

    @Override public void onStop() {
        super.onStop();
        RxSchedulers.disposeSafely(roomDisposable);
        RxSchedulers.disposeSafely(channelDisposable);
        roomDisposables.clear();
        // Stopping also destroys the location client, so a pending one-shot fix started by
        // locateChannel is dropped.
        if (locationClient != null) locationClient.onDestroy();
    }

    public void leaveRoom() {
        roomDisposables.clear();
        RxSchedulers.disposeSafely(roomDisposable);
        RxSchedulers.disposeSafely(channelDisposable);
        // The subscriptions are dropped before the gateway is told to leave, so no further updates
        // for this room reach the view.
        ServiceLocator.getService(ChatRoomGateway.class).exitChatRoom();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        roomDisposables.clear();
        RxSchedulers.disposeSafely(roomDisposable);
        RxSchedulers.disposeSafely(channelDisposable);
        if (locationClient != null) locationClient.onDestroy();
    }

    public void subscribeRoom(final long channelId) {
        // Both previous streams are disposed first. Without this, switching channels would leave
        // the old room's observers running alongside the new ones.
        RxSchedulers.disposeSafely(roomDisposable);
        RxSchedulers.disposeSafely(channelDisposable);

        MessageService messageService = ServiceLocator.getService(MessageService.class);
        channelDisposable = messageService.getChatRoomInfo()
                .compose(RxSchedulers.<ChatRoomInfo>ioToMainObservable())
                .subscribeWith(new DisposableObserver<ChatRoomInfo>() {

                    @Override public void onNext(ChatRoomInfo roomInfo) {
                        dispatchRoomInfo(channelId, roomInfo);
                    }

                    // Errors from this stream are ignored without logging, and the stream is not
                    // restarted.
                    @Override public void onError(Throwable t) {
                    }

                    @Override public void onComplete() {
                    }
                });

        final ChatRoomGateway chatRoomGateway = ServiceLocator.getService(ChatRoomGateway.class);
        roomDisposable = chatRoomGateway.observeRoom(channelId)
                .compose(RxSchedulers.<CharRoomInfoWrap>ioToMainObservable())
                .subscribeWith(new DisposableObserver<CharRoomInfoWrap>() {
                    @Override public void onNext(CharRoomInfoWrap roomInfoWrap) {
                        ChatRoomInfo roomInfo = roomInfoWrap.chatroom;
                        // The wrapper's chatroom field is unwrapped and given the same handling as
                        // the MessageService stream.
                        dispatchRoomInfo(channelId, roomInfo);
                    }

                    @Override public void onError(Throwable t) {
                        Logger.error(t);
                    }

                    @Override public void onComplete() {
                    }
                });
    }

    public void refreshRoomInfo(final long channelId) {
        // Only the gateway stream is replaced. The MessageService stream from subscribeRoom keeps
        // running.
        RxSchedulers.disposeSafely(roomDisposable);
        final ChatRoomGateway gateway = ServiceLocator.getService(ChatRoomGateway.class);
        roomDisposable = gateway.observeRoom(channelId)
                .compose(RxSchedulers.<CharRoomInfoWrap>ioToMainObservable())
                .subscribeWith(new DisposableObserver<CharRoomInfoWrap>() {
                    @Override public void onNext(CharRoomInfoWrap roomInfoWrap) {
                        ChatRoomInfo roomInfo = roomInfoWrap.chatroom;
                        // Unlike dispatchRoomInfo, this path drops info whose lifeline progress is
                        // above 0 instead of calling showChannel.
                        if (roomInfo.getChannelId() == channelId && roomInfo.getLifelineProgress() <= 0) {
                            getView().showRoomInfo(roomInfo);
                        }
                    }

                    @Override public void onError(Throwable t) {
                        Logger.error(t);
                    }

                    @Override public void onComplete() {
                    }
                });
    }

    /**
     * For example, with channelId 42: info for channel 7 is ignored; info for 42 with progress 3
     * goes to showChannel; info for 42 with progress 0 or below goes to showRoomInfo.
     */
    private void dispatchRoomInfo(long channelId, ChatRoomInfo roomInfo) {
        if (roomInfo.getChannelId() != channelId) {
            return;
        }
        if (roomInfo.getLifelineProgress() > 0) {
            getView().showChannel(roomInfo);
        } else {
            getView().showRoomInfo(roomInfo);
        }
    }

    /**
     * Cancels polling, pending loadRoomInfo calls and the gateway room stream, but leaves
     * channelDisposable running.
     */
    public void stopRoomRefresh() {
        roomDisposables.clear();
        RxSchedulers.disposeSafely(roomDisposable);
    }

    /**
     * Maps one fetch into a Page. The cursor is carried only when the response says there is more;
     * otherwise the cursor is null. A non-ok response throws ApiException, which ends any stream
     * built on this Flowable with onError.
     */
    Flowable<Page<MsgItem>> fetchMessages(int limit, long channelId) {
        return ServiceLocator.getService(MessageService.class)
                .fetchMessages(limit, channelId, null)
                .map(new Function<AliceResponse<List<AliceMsg>>, Page<MsgItem>>() {
                    @Override
                    public Page<MsgItem> apply(AliceResponse<List<AliceMsg>> aliceResponse) throws Exception {
                        if (aliceResponse.isOk()) {
                            List<AliceMsg> messages = aliceResponse.getData();
                            return aliceResponse.hasMore() ?
                                    new Page<>(AliceMsg.makeMsgItemList(messages), aliceResponse.getCursor()) :
                                    new Page<>(AliceMsg.makeMsgItemList(messages), null);
                        } else {
                            throw new ApiException(aliceResponse.getCode(), aliceResponse.getMsg());
                        }
                    }
                });
    }

    public void startMessagePolling(final long channelId) {
        // The interval starts at 0, so the first fetch fires at once and then every 5 seconds.
        // Ticks arriving when downstream has no demand are dropped.
        final DisposableSubscriber<Page<MsgItem>> disposableSubscriber = Flowable.interval(0, 5, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .flatMap(new Function<Long, Publisher<Page<MsgItem>>>() {
                    @Override public Publisher<Page<MsgItem>> apply(Long aLong) throws Exception {
                        return fetchMessages(10, channelId);
                    }
                })
                .compose(RxSchedulers.<Page<MsgItem>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Page<MsgItem>>() {
                    @Override public void onNext(Page<MsgItem> page) {
                        handlePage(page);
                    }

                    // Any failed fetch, including an ApiException from a non-ok response, ends the
                    // whole poll. It is only logged, and polling is not restarted.
                    @Override public void onError(Throwable t) {
                        Logger.error(t);
                    }

                    @Override public void onComplete() {
                    }

                    private void handlePage(Page<MsgItem> page) {
                        if (page != null) {
                            getView().showMessages(page.getItems());
                        }
                    }
                });
        // Each call adds a separate poll, so calling this twice runs two polls until
        // roomDisposables is cleared.
        roomDisposables.add(disposableSubscriber);
    }

    public void loadRoomInfo(IChannel channel) {
        // Enters the room on the gateway. The spinner shows on start and is hidden on completion
        // or error.
        final DisposableSubscriber<CharRoomInfoWrap> subscriber = ServiceLocator.getService(ChatRoomGateway.class)
                .enterChatRoom(channel.getChannelId())
                .compose(RxSchedulers.<CharRoomInfoWrap>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<CharRoomInfoWrap>() {
                    @Override public void onNext(CharRoomInfoWrap roomInfo) {
                        handleWrap(roomInfo);
                    }

                    @Override public void onError(Throwable t) {
                        getView().hideLoading();
                        handleError(t);
                    }

                    @Override public void onComplete() {
                        getView().hideLoading();
                    }

                    @Override protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    private void handleWrap(CharRoomInfoWrap roomInfowrap) {
                        ChatRoomInfo roomInfo = roomInfowrap.chatroom;
                        getView().updateRoomInfo(roomInfo);
                    }
                });
        roomDisposables.add(subscriber);
    }

    /**
     * Takes one high-accuracy fix and passes the distance from the device to the channel's
     * position to setDistance as text. A null fix or a nonzero error code passes an empty string.
     */
    public void locateChannel(IChannel channel) {
        // Captured once for the listener. The distance is measured from the channel's position to
        // the device fix.
        final LatLng start = channel.getLatLng();
        AMapLocationListener listener = new AMapLocationListener() {
            @Override public void onLocationChanged(AMapLocation aMapLocation) {
                if (null == aMapLocation) {
                    ServiceLocator.getService(MessageService.class).setDistance("");
                    return;
                }
                if (aMapLocation.getErrorCode() == 0) {
                    // 解析定位结果
                    LatLng end = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // AMapUtils.calculateLineDistance returns metres, and the next line converts
                    // them to kilometres.
                    float m = AMapUtils.calculateLineDistance(start, end);
                    String result;
                    float distance = m / 1000;
                    // Below 0.05 km a fixed label is used. Up to 1 km two decimals are kept, and
                    // beyond that one decimal. For example 30 m gives "< 0.05km", 734 m gives
                    // 0.734, rounded to 73/100 for "  0.73km", and 12345 m gives 12.345, rounded
                    // to 123/10 for "  12.3km".
                    if (distance < 0.05) {
                        result = "< 0.05km";
                    } else if (distance <= 1) {
                        // Math.round of a float gives an int, so the division by a float restores
                        // the decimals. The two leading spaces are part of the text passed to
                        // setDistance.
                        result = "  " + Math.round(distance * 100) / (float) 100 + "km";
                    } else {
                        result = "  " + Math.round(distance * 10) / (float) 10 + "km";
                    }
                    ServiceLocator.getService(MessageService.class).setDistance(result);
                } else {
                    ServiceLocator.getService(MessageService.class).setDistance("");
                }
            }
        };

        // A new client is created on every call and replaces the field, so a client from an
        // earlier call is no longer destroyed by onStop or onDestroy.
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(listener);
        // One-shot mode delivers a single fix to the listener instead of continuous updates.
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    public void loadHistoryUsers(String roomId){
        // The subscriber is not kept in any field or in roomDisposables, so none of this
        // presenter's lifecycle methods dispose it.
        ServiceLocator.getService(FriendService.class)
                .getHistoryUserList(roomId)
                .compose(RxSchedulers.<AliceResponse<List<ChatRoomInfoDialogEntity>>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<List<ChatRoomInfoDialogEntity>>>() {
                    @Override
                    public void onNext(AliceResponse<List<ChatRoomInfoDialogEntity>> listAliceResponse) {
                        handleResponse(listAliceResponse);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors are only written to the debug log. The view is not told.
                        Logger.debug("blm " + "onError" + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("blm " + "onComplete");
                    }

                    private void handleResponse(AliceResponse<List<ChatRoomInfoDialogEntity>> listAliceResponse){
                        Logger.debug("blm " + " assssssss");
                        // getData is passed to the view whether or not the response is ok.
                        getView().showHistoryUsers(listAliceResponse.getData());
                    }
                });
    }

    public void deleteChatRoom(String channelId){
        // Like loadHistoryUsers, this subscription is not tracked for disposal.
        ServiceLocator.getService(FriendService.class)
                .deleteChatRoom(channelId)
                .compose(RxSchedulers.<AliceResponse<Boolean>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<Boolean>>() {
                    @Override
                    public void onNext(AliceResponse<Boolean> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleResponse(AliceResponse<Boolean> response){
                        // Only an ok response reaches the view. A non-ok response or an error
                        // produces no callback at all.
                        if (response.isOk()){
                            getView().onChatRoomDeleted();
                        }
                    }
                });
    }


}
