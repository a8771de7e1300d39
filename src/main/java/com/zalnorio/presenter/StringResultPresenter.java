/*
 * Asks FriendService to generate an invitation code and shows the returned string, or the server
 * error code, on the view. No loading is shown. The subscription is kept in one field, overwritten
 * on each call and disposed in onStop.
 */
package com.zalnorio.presenter;

import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.StringResultView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.StringResult;
import com.zalnorio.utils.RxSchedulers;

public class StringResultPresenter extends ErrorHandlingPresenter<StringResultView> {
    /**
     * Holds the latest fetchResult subscription only, so an earlier call no longer referenced here
     * is not disposed by onStop.
     */
    private DisposableSubscriber<AliceResponse<StringResult>> fetchDisposable;

    public void fetchResult() {
        fetchDisposable = ServiceLocator.getService(FriendService.class)
                .generateInvitationCode()
                .compose(RxSchedulers.<AliceResponse<StringResult>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<StringResult>>() {
                    @Override
                    public void onNext(AliceResponse<StringResult> stringResultAliceResponse) {
                        handleResult(stringResultAliceResponse);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Transport errors go to the inherited handleError. A non-ok response is
                        // reported in handleResult.
                        handleError(t);
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleResult(AliceResponse<StringResult> stringResultAliceResponse) {
                        if (stringResultAliceResponse.isOk()) {
                            // getData is read only on an ok response, and its result string is
                            // passed to showResult.
                            StringResult result = stringResultAliceResponse.getData();
                            getView().showResult(result.result);
                        } else {
                            getView().showError(stringResultAliceResponse.getCode());
                        }
                    }
                });
    }

    @Override public void onStop() {
        super.onStop();
        // The request is dropped on stop, so no result is shown after the screen stops.
        RxSchedulers.disposeSafely(fetchDisposable);
    }

}
