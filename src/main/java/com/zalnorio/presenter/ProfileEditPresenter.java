/*
 * Saves an edited profile. updateUserInfo sends nick, sex, birthday, description and avatar from a
 * UserInfo to updatePersonal, then reports the saved user or a failure to the view, with loading
 * shown during the request. The latest subscription is kept in a field and disposed only in
 * onDestroy, so a save in progress survives onStop.
 */
package com.zalnorio.presenter;

import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.ProfileEditView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.service.response.UserInfoWrap;
import com.zalnorio.utils.RxSchedulers;

public class ProfileEditPresenter extends ErrorHandlingPresenter<ProfileEditView> {

    /**
     * Overwritten by each updateUserInfo call; onDestroy disposes the one it holds.
     */
    private DisposableSubscriber subscription;

    public void updateUserInfo(UserInfo info) {
        // Every field is read from info at once, so info must not be null.
        subscription = ApiClient.getInstance().updatePersonal(info.getNick(), info.getSex(), info.getBirthday(), info.getDesc(), info.getAvatar())
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UserInfoWrap>>() {
                    @Override
                    public void onNext(AliceResponse<UserInfoWrap> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs as the subscription starts, before the request is sent.
                        getView().showLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideLoading();
                        // Stream failures go to the inherited handleError; non-ok responses use
                        // onUpdateFailed instead.
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResponse(AliceResponse<UserInfoWrap> response) {
                        // Loading is hidden here only on success. A failed response shows
                        // onUpdateFailed and leaves the indicator for onComplete.
                        if(response.isOk()) {
                            getView().hideLoading();
                            getView().onUserInfoSaved(response.getData().user);
                        } else {
                            getView().onUpdateFailed();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a save still running, so its result never reaches the view.
        RxSchedulers.disposeSafely(subscription);
    }
}
