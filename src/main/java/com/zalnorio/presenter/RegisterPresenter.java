/*
 * Handles a password reset. resetPassword sends the mobile, code and new password from a
 * RegisterInfo to LoginService. It then reports success or a server error to the view, with
 * loading shown while the request runs. The subscription is disposed only in onDestroy.
 */
package com.zalnorio.presenter;

import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.entity.RegisterInfo;
import com.zalnorio.mvp.view.RegisterView;
import com.zalnorio.service.LoginService;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.utils.RxSchedulers;

public class RegisterPresenter extends ErrorHandlingPresenter<RegisterView> {

    /**
     * Holds only the latest reset subscription, which onDestroy disposes.
     */
    private DisposableSubscriber subscription;

    /**
     * The new password goes through resetPassword with the mobile, code and password from info.
     */
    public void resetPassword(RegisterInfo info) {
        subscription = ServiceLocator.getService(LoginService.class).resetPassword(info.getMobile(), info.getCode(), info.getPassword())
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs as subscription begins, so loading shows before the request goes
                        // out.
                        getView().showLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideLoading();
                        // hideLoading comes first so the indicator is gone before the inherited
                        // handleError runs.
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResult(Boolean result) {
                        // A false result carries no code, so the generic SERVER_ERROR is shown.
                        // Loading is hidden afterwards by onComplete, not here.
                        if(result) {
                            getView().onPasswordReset();
                        } else {
                            getView().showError(AliceResponse.SERVER_ERROR);
                        }
                    }


                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a reset still pending, so nothing from it reaches the view afterwards.
        RxSchedulers.disposeSafely(subscription);
    }
}
