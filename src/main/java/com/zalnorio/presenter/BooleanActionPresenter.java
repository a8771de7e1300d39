/*
 * Verifies an invitation code through the ApiClient singleton and passes the Boolean result, or
 * the server error code, to the view. Each check is added to one CompositeDisposable. onStop and
 * onDestroy both clear it: clear disposes every pending check but leaves the container usable, so
 * a check can be started again after the presenter restarts.
 */
package com.zalnorio.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.InvitationCodeView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.utils.RxSchedulers;

/**
 * Checks an invitation code against the server and shows the boolean result.
 */
public class BooleanActionPresenter extends ErrorHandlingPresenter<InvitationCodeView> {
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override public void onDestroy() {
        super.onDestroy();
        // clear, unlike dispose, keeps the CompositeDisposable open for checks added later.
        disposables.clear();
    }

    @Override public void onStop() {
        super.onStop();
        // Cancels every pending check when the screen stops, so no result is delivered after stop.
        disposables.clear();
    }

    public void checkInvitationCode(String code) {
        // Concurrent checks are all kept in disposables, not overwritten, so each can still
        // deliver its own result.
        final DisposableSubscriber<AliceResponse<BooleanResult>> subscriber = ApiClient.getInstance()
                .verifyInvitationCode(code)
                .compose(RxSchedulers.<AliceResponse<BooleanResult>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<BooleanResult>>() {
                    @Override public void onNext(AliceResponse<BooleanResult> booleanResultAliceResponse) {
                        handleResponse(booleanResultAliceResponse);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override public void onError(Throwable t) {
                        getView().hideLoading();
                        handleError(t);
                    }

                    @Override public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResponse(AliceResponse<BooleanResult> booleanResultAliceResponse) {
                        // Loading is not hidden here. onComplete hides it once the single response
                        // has been handled.
                        if (booleanResultAliceResponse.isOk()) {
                            // Reads getData().result only on an ok response. A non-ok response
                            // passes just its code to showError.
                            getView().onInvitationResult(booleanResultAliceResponse.getData().result);
                        } else {
                            getView().showError(booleanResultAliceResponse.getCode());
                        }
                    }
                });
        disposables.add(subscriber);
    }

}
