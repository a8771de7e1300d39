/*
 * Sends feedback (image paths, text and app version) through FriendService and shows the outcome
 * on the view. The request runs on an io-to-main Flowable, and the inline subscriber drives the
 * view from start to end. The subscription is stored in updateDisposable and handed to
 * RxSchedulers.disposeSafely in onStop.
 */
package com.zalnorio.presenter;

import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.AccountUpdateView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.utils.RxSchedulers;

/**
 * Sends feedback and reports the outcome to the view.
 */
public class AccountUpdatePresenter extends ErrorHandlingPresenter<AccountUpdateView> {

    /**
     * Holds only the subscription from the latest sendFeedback call, because each call overwrites
     * it. An earlier, still-running call is no longer reachable from here.
     */
    private DisposableSubscriber<AliceResponse> updateDisposable;

    public void sendFeedback(String imgPaths, String text, String appVersion) {
        // Transport errors go to handleError. A non-ok response goes to showError with its
        // code. Loading is hidden in every outcome.
        updateDisposable = ServiceLocator.getService(FriendService.class)
                .sendFeedback(imgPaths, text, appVersion)
                .compose(RxSchedulers.<AliceResponse>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse>() {
                    @Override
                    public void onNext(AliceResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Puts the spinner up when the subscription starts. onNext, onError and
                        // onComplete each take it down again.
                        getView().showLoading();
                    }

                    @Override public void onError(Throwable t) {
                        getView().hideLoading();
                        handleError(t);
                    }

                    @Override public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResponse(AliceResponse response) {
                        // Loading is hidden as soon as the response arrives, and hidden a second
                        // time by onComplete when the stream ends.
                        getView().hideLoading();
                        if (response.isOk()) {
                            getView().onUpdateSuccess();
                        } else {
                            getView().showError(response.getCode());
                        }
                    }
                });
    }

    @Override public void onStop() {
        super.onStop();
        // Only the subscription from the latest sendFeedback is disposed here. An earlier
        // overwritten one is not reached.
        RxSchedulers.disposeSafely(updateDisposable);
    }
}
