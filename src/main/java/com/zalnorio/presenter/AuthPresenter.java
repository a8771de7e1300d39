/*
 * Signs the user in through LoginService: by account, by third-party profile, or automatically
 * through registerByThirdParty. Each method runs a Boolean Flowable on io-to-main. true becomes
 * onLoginResult(true), and false becomes onAuthFailed with AliceResponse.SERVER_ERROR. The three
 * flows differ in their loading handling and their errors: only login shows a spinner, and only
 * loginThirdParty passes server codes from ApiException through to the view. Every other error
 * goes to the inherited handleError.
 */
package com.zalnorio.presenter;

import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.AccountView;
import com.zalnorio.service.ApiException;
import com.zalnorio.service.LoginService;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.utils.RxSchedulers;

/**
 * Login, third-party login and auto login. All three write authDisposable, so onDestroy disposes only
 * the flow started last.
 */
public class AuthPresenter extends ErrorHandlingPresenter<AccountView> {
    private DisposableSubscriber<Boolean> authDisposable;

    public void login(String username, String password) {
        authDisposable = ServiceLocator.getService(LoginService.class)
                .loginByAccount(username, password)
                .compose(RxSchedulers.<Boolean>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override public void onNext(Boolean next) {
                        handleLoginResult(next);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // login is the only flow that shows the spinner. The other two flows call
                        // hideLoading without ever calling showLoading.
                        getView().showLoading();
                    }

                    @Override public void onError(Throwable t) {
                        getView().hideLoading();
                        handleError(t);
                    }

                    @Override public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleLoginResult(Boolean next) {
                        getView().hideLoading();
                        // The stream carries only a Boolean, so a false result has no server code
                        // of its own.
                        if (next) {
                            getView().onLoginResult(true);
                        } else {
                            // SERVER_ERROR stands in as the generic failure code the view receives
                            // for a false result.
                            getView().onAuthFailed(AliceResponse.SERVER_ERROR);
                        }
                    }
                });
    }

    public void loginThirdParty(String platform, String uid, String name, String gender, String iconUrl, String other) {
        // Unlike login, this flow shows no spinner on start, and its onComplete does nothing.
        // Loading is hidden only in handleThirdPartyResult or onError.
        authDisposable = ServiceLocator.getService(LoginService.class)
                .loginThirdParty(platform, uid, name, gender, iconUrl, other)
                .compose(RxSchedulers.<Boolean>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override public void onNext(Boolean next) {
                        handleThirdPartyResult(next);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // An ApiException reaches the view with its server code. Other errors go to
                    // handleError.
                    @Override public void onError(Throwable t) {
                        getView().hideLoading();
                        // An ApiException carries the server's code, so the view can react to a
                        // specific rejection. Any other Throwable is handled as a transport or
                        // unknown error.
                        if (t instanceof ApiException) {
                            ApiException apiException = (ApiException) t;
                            getView().onAuthFailed(apiException.getCode());
                        } else {
                            handleError(t);
                        }
                    }

                    @Override public void onComplete() {
                    }

                    private void handleThirdPartyResult(Boolean next) {
                        getView().hideLoading();
                        if (next) {
                            getView().onLoginResult(true);
                        } else {
                            getView().onAuthFailed(AliceResponse.SERVER_ERROR);
                        }
                    }
                });
    }

    public void autoLogin() {
        // Auto login goes through registerByThirdParty and takes no credentials from the caller.
        authDisposable = ServiceLocator.getService(LoginService.class)
                .registerByThirdParty()
                .compose(RxSchedulers.<Boolean>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override public void onNext(Boolean next) {
                        handleAutoLogin(next);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override public void onError(Throwable t) {
                        getView().hideLoading();
                        handleError(t);
                    }

                    @Override public void onComplete() {
                        getView().hideLoading();
                    }

                    // Unlike the other two handlers, this one does not hide loading. That happens
                    // only in onComplete or onError.
                    private void handleAutoLogin(Boolean next) {
                        if (next) {
                            getView().onLoginResult(true);
                        } else {
                            getView().onAuthFailed(AliceResponse.SERVER_ERROR);
                        }
                    }
                });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Only the flow written last to authDisposable is disposed. A login started earlier and
        // then replaced keeps running.
        RxSchedulers.disposeSafely(authDisposable);
    }
}
