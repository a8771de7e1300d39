/*
 * Each request goes through ApiClient, is composed with RxSchedulers.ioToMainFlowable, and reports
 * to the VerifyCodeView. Request subscriptions share one CompositeDisposable, while the countdown
 * is held alone in a field so it can be stopped or restarted by itself. ErrorHandlingPresenter
 * supplies getView and handleError for failures that produce no response.
 */
package com.zalnorio.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.VerifyCodeView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.utils.RxSchedulers;

/**
 * Requests SMS verify codes, checks them, and runs the resend countdown. The countdown keeps
 * running across onStop, so a screen coming back from the background still shows it; onDestroy
 * ends it.
 */
public class VerifyCodePresenter extends ErrorHandlingPresenter<VerifyCodeView> {

    /**
     * Code requests and checks in flight; cleared on stop and destroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept out of disposables so that clearing the requests leaves it alone; each startCountdown
     * replaces it.
     */
    private Disposable countdown;

    /**
     * A non-ok response shows its code; the view is told before the request goes out.
     */
    public void sendVerifyCode(String countryCode, String mobile) {
        // An ok response needs no callback, because onStart has already told the view.
        DisposableSubscriber<AliceResponse> subscriber = ApiClient.getInstance()
                .requestVerifyCode(countryCode, mobile)
                .compose(RxSchedulers.<AliceResponse>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart runs as the subscription begins, before any result, so the view
                        // hears of the send first.
                        getView().onVerifyCodeSending();
                    }

                    @Override
                    public void onNext(AliceResponse response) {
                        if (!response.isOk()) {
                            getView().showError(response.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failure with no response at all goes to the base presenter's shared
                        // handling.
                        handleError(t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Added so that onStop or onDestroy can cancel the request; a cleared request calls
        // nothing further on the view.
        disposables.add(subscriber);
    }

    /**
     * An ok response passes the server's verdict to onCodeChecked; a non-ok one shows its code.
     */
    public void checkVerifyCode(String mobile, String code) {
        DisposableSubscriber<AliceResponse<BooleanResult>> subscriber = ApiClient.getInstance()
                .verifyCode(mobile, code)
                .compose(RxSchedulers.<AliceResponse<BooleanResult>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<BooleanResult>>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override
                    public void onNext(AliceResponse<BooleanResult> response) {
                        // Hidden first: a right code moves to the next step, which stops this
                        // screen and drops the subscription before onComplete.
                        getView().hideLoading();
                        if (response.isOk()) {
                            // getData().result is the server's verdict; false means a wrong code,
                            // not an error.
                            getView().onCodeChecked(response.getData().result);
                        } else {
                            getView().showError(response.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Hidden before handleError so the loading indicator does not stay up
                        // after a failure.
                        getView().hideLoading();
                        handleError(t);
                    }

                    @Override
                    public void onComplete() {
                        // On the normal path this is a second hide; it also covers a stream that
                        // completes without any item.
                        getView().hideLoading();
                    }
                });
        disposables.add(subscriber);
    }

    /**
     * Shows seconds, seconds - 1, ..., 0 one second apart, then reports the end. A countdown
     * already running is stopped first.
     */
    public void startCountdown(int seconds) {
        // Disposing the old countdown first keeps two timers from both calling showCountdown; for
        // example, a restart with 60 while 30 seconds remain shows 60 again rather than
        // alternating.
        stopCountdown();
        countdown = RxSchedulers.countdownSeconds(seconds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer left) {
                        getView().showCountdown(left);
                    }

                    @Override
                    public void onError(Throwable t) {
                        handleError(t);
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after the 0 tick; a countdown stopped early never calls it.
                        getView().onCountdownFinished();
                    }
                });
    }

    public void stopCountdown() {
        // The field still points at the disposed countdown afterwards; startCountdown overwrites
        // it.
        RxSchedulers.disposeSafely(countdown);
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear rather than dispose keeps the container usable, so requests made after the screen
        // restarts are tracked; adding to a disposed container would cancel them at once.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
        // The countdown outlives onStop, so this is where it ends unless stopCountdown was called
        // earlier.
        stopCountdown();
    }
}
