package com.zalnorio.presenter;

import b.a.c.CompositeDisposable;
import b.a.o.DisposableSubscriber;

import com.zalnorio.mvp.view.InvitationCodeView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.utils.RxSchedulers;

/**
 * Checks a key against the server and shows the boolean result.
 */
public class BooleanActionPresenter extends ErrorHandlingPresenter<InvitationCodeView> {
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override public void onDestroy() {
        super.onDestroy();
        disposables.a();
    }

    /**
     * Cleared on stop as well as destroy, so a check still in flight is dropped when the screen
     * stops.
     */
    @Override public void onStop() {
        super.onStop();
        disposables.a();
    }

    /**
     * Each call adds its own subscription, so several checks can run at once.
     */
    public void checkBoolean(String key) {
        final DisposableSubscriber<AliceResponse<BooleanResult>> subscriber = ApiClient.getInstance()
                .fetchBooleanByKey(key)
                .a(RxSchedulers.<AliceResponse<BooleanResult>>ioToMainFlowable())
                .f(new DisposableSubscriber<AliceResponse<BooleanResult>>() {
                    @Override public void onNext(AliceResponse<BooleanResult> booleanResultAliceResponse) {
                        handleResponse(booleanResultAliceResponse);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override public void onError(Throwable t) {
                        handleError(t);
                    }

                    @Override public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResponse(AliceResponse<BooleanResult> booleanResultAliceResponse) {
                        // An ok response passes the result flag. A non-ok response passes only its
                        // code.
                        if (booleanResultAliceResponse.isOk()) {
                            getView().onCodeChecked(booleanResultAliceResponse.getData().result);
                        } else {
                            getView().onCheckFailed(booleanResultAliceResponse.getCode());
                        }
                    }
                });
        disposables.a(subscriber);
    }

}
