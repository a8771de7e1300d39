/*
 * Backs the home screen. While started it listens to three streams: the YunxinManager status,
 * which asks the view to relogin on a kick, and two unread counters from sessionDao that set the
 * message and chat room badges. enterChatRoom fetches room info by channel id and hands it to the
 * view with the caller's rect and reverse flag, with loading shown around the call. checkVersion
 * and uploadLocation keep their latest subscription in their own fields, outside the composite, so
 * those requests survive onStop and are disposed only in onDestroy.
 */
package com.zalnorio.presenter;

import android.graphics.Rect;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.entity.IChannel;
import com.zalnorio.entity.UpLocationEntity;
import com.zalnorio.entity.UploadVersionEntity;
import com.zalnorio.mvp.view.HomeView;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.ChatRoomGateway;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.CharRoomInfoWrap;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.netease.nimlib.sdk.StatusCode;

/***
 * 只能操作HomeView的类
 */
public class HomePresenter extends ErrorHandlingPresenter<HomeView> {

    /**
     * Holds the subscriptions made in onStart and enterChatRoom. onStop clears this object;
     * the two upload fields below are handled only in onDestroy.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set by uploadLocation; each call overwrites it, and onDestroy disposes whatever it holds at
     * that time.
     */
    private DisposableSubscriber uploadLocationDisposable;
    /**
     * Set by checkVersion; each call overwrites it, and onDestroy disposes whatever it holds at
     * that time.
     */
    private DisposableSubscriber uploadVersionDisposable;

    @Override
    public void onResume() {
        // Only chains to the base hook; no stream is tied to resume.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Status updates go to the presenter's own onStatusChanged. Errors and completion of the
        // stream are ignored.
        DisposableObserver<StatusCode> disposable = YunxinManager.getInstance()
                .getStatusSubject()
                .compose(RxSchedulers.ioToMainObservable())
                .subscribeWith(new DisposableObserver<StatusCode>() {
                    @Override
                    public void onNext(StatusCode statusCode) {
                        onStatusChanged(statusCode);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);

        // observeUnreadCountGroup20 drives the message badge. For example, a count of 3 calls
        // showMessageUnread(true), while 0 or null calls it with false.
        disposables.add(Repos.getInstance().sessionDao().observeUnreadCountGroup20()
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Integer>() {

                    @Override
                    public void onNext(Integer integer) {
                        updateUnreadMessages(integer);
                    }

                    private void updateUnreadMessages(Integer integer) {
                        getView().showMessageUnread(integer != null && integer > 0);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
        // observeUnreadCountGroup10 drives the chat room badge in the same way.
        disposables.add(Repos.getInstance().sessionDao().observeUnreadCountGroup10()
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        updateChatRoomUnread(integer);
                    }

                    private void updateChatRoomUnread(Integer integer) {
                        // Same rule as the unread counter: null or zero clears the chat room flag,
                        // and any positive count sets it.
                        getView().showChatRoomUnread(integer != null && integer > 0);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the status and unread streams and any enterChatRoom request still pending; the next
        // onStart subscribes the streams again.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        // The upload fields are not in disposables, so they are disposed here. Either field is
        // still null if its method was never called, and both are passed to disposeSafely as they
        // are.
        RxSchedulers.disposeSafely(uploadVersionDisposable);
        RxSchedulers.disposeSafely(uploadLocationDisposable);
        super.onDestroy();
    }

    /**
     * Opens the chat room for the channel once its info arrives. rect and reverse pass straight to
     * the view. Loading is shown in onStart and hidden by either onComplete or onError.
     */
    public void enterChatRoom(Rect rect, IChannel channel, boolean reverse) {
        // channel.getChannelId() is read at once, so channel must not be null. The request goes
        // into disposables, so onStop cancels it and the view then never gets onEnterChatRoom for
        // it.
        DisposableSubscriber<CharRoomInfoWrap> subscription = ServiceLocator.getService(ChatRoomGateway.class)
                .enterChatRoom(channel.getChannelId())
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<CharRoomInfoWrap>() {

                    @Override
                    public void onNext(CharRoomInfoWrap charRoomInfoWrap) {
                        openChatRoom(charRoomInfoWrap);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    private void openChatRoom(CharRoomInfoWrap wrap) {
                        // wrap.chatroom goes to the view together with rect and reverse, which are
                        // captured from enterChatRoom's parameters.
                        HomePresenter.this.getView().onEnterChatRoom(rect, wrap.chatroom, reverse);
                    }

                    @Override
                    public void onError(Throwable t) {
                        getView().hideLoading();
                        // hideLoading comes first so the indicator is gone before handleError
                        // acts.
                        HomePresenter.this.handleError(t);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }
                });
        disposables.add(subscription);
    }

    /**
     * Only the two kick codes act; every other status is only logged.
     */
    private void onStatusChanged(StatusCode code) {
        Logger.log("Yunxin Online Status changed: status = " + code);
        if(code.equals(StatusCode.KICK_BY_OTHER_CLIENT) || code.equals(StatusCode.KICKOUT)) {
            HomePresenter.this.getView().onReloginRequired();
        }
    }

    public void checkVersion(String userId, String aliceId, String devId, String devInfo, String version) {
        // Only an ok response reaches onVersionInfo. A non-ok response or a stream failure leaves
        // the view untouched.
        uploadVersionDisposable = ServiceLocator.getService(FriendService.class)
                .checkVersion(userId, aliceId, devId, devInfo, version )
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UploadVersionEntity>>() {
                    @Override
                    public void onNext(AliceResponse<UploadVersionEntity> response) {
                        handleVersion(response);
                    }

                    private void handleVersion(AliceResponse<UploadVersionEntity> response) {
                        if(response.isOk()) {
                            getView().onVersionInfo(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void uploadLocation(String lat,String lon){
        // The response is not used and errors are dropped, so the view never hears the outcome of
        // the upload.
        uploadLocationDisposable = ServiceLocator.getService(FriendService.class)
                .reportCurrentPosition(lat,lon)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UpLocationEntity>>() {
                    @Override
                    public void onNext(AliceResponse<UpLocationEntity> response) {
                        handleUploadLocation(response);
                    }

                    private void handleUploadLocation(AliceResponse<UpLocationEntity> response) {

                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
