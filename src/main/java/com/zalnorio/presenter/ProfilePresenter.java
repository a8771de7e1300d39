/*
 * Runs profile setup and profile saving. registerUser sends password, nick and sex to LoginService
 * and reports a boolean outcome. updateUserInfo sends the edited UserInfo fields to updatePersonal
 * and reports the saved user. Each request shows loading while it runs and sends stream failures
 * to the inherited handleError. Both add their subscriptions to a composite that only onDestroy
 * clears, so requests keep running across onStop.
 */
package com.zalnorio.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.ProfileView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.LoginService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.service.response.UserInfoWrap;
import com.zalnorio.utils.RxSchedulers;

public class ProfilePresenter extends ErrorHandlingPresenter<ProfileView> {

    /**
     * One composite is shared by registerUser and updateUserInfo, so onDestroy disposes every
     * request either started.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Sends password, nick and sex to register. A true result reports success, and false reports
     * an error.
     */
    public void registerUser(String password, String nick, int sex) {
        subscriptions.add(ServiceLocator.getService(LoginService.class).register(password, nick, sex)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // showLoading runs as the subscription starts, before register is sent.
                        getView().showLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideLoading();
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResult(Boolean result) {
                        // Loading is hidden before either branch, and onComplete calls hideLoading
                        // again afterwards.
                        getView().hideLoading();
                        // A false result carries no error code of its own, so the generic
                        // AliceResponse.SERVER_ERROR is shown.
                        if(result) {
                            getView().onInfoReady();
                        } else {
                            getView().showError(AliceResponse.SERVER_ERROR);
                        }
                    }
                }));
    }

    public void updateUserInfo(UserInfo info) {
        // Every field is read from info at once, so info must not be null; each getter's value is
        // sent unchanged.
        subscriptions.add(ApiClient.getInstance().updatePersonal(info.getNick(), info.getSex(), info.getBirthday(), info.getDesc(), info.getAvatar())
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UserInfoWrap>>() {
                    @Override
                    public void onNext(AliceResponse<UserInfoWrap> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideLoading();
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResponse(AliceResponse<UserInfoWrap> response) {
                        // Unlike registerUser, loading is hidden here only on success. A non-ok
                        // response calls showUpdateFailed and leaves hiding to onComplete.
                        if(response.isOk()) {
                            getView().hideLoading();
                            getView().onUserInfoSaved(response.getData().user);
                        } else {
                            getView().showUpdateFailed();
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes both kinds of request and leaves the composite usable.
        subscriptions.clear();
    }
}
