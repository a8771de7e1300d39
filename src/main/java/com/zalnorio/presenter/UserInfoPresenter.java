/*
 * Backs a user profile screen. loadUserInfo fetches a user's detail, and addContact and
 * removeContact change the contact relation. All three call FriendService by id and, on an ok
 * response, pass the returned user to showUserInfo so the screen shows the result. Each shows
 * loading from its start and hides it on completion or failure. Non-ok codes go to showError, and
 * stream failures go to the inherited handleError.
 */
package com.zalnorio.presenter;

import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.ProfileCallback;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfoWrap;
import com.zalnorio.utils.RxSchedulers;

public class UserInfoPresenter extends ErrorHandlingPresenter<ProfileCallback> {

    /**
     * Holds whichever of the three requests started last; onStop disposes only that one.
     */
    private DisposableSubscriber subscription;

    /**
     * Loads a user's detail by id. Loading is shown in onStart and hidden by onComplete or onError.
     */
    public void loadUserInfo(long userId) {
        // Replaces subscription, so a later addContact or removeContact takes its place in the
        // field.
        subscription = ServiceLocator.getService(FriendService.class).getUserDetail(userId)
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
                        if(response.isOk()) {
                            // The returned user is shown as it is. A non-ok response shows its
                            // code and leaves the displayed user unchanged.
                            getView().showUserInfo(response.getData().user);
                        } else {
                            getView().showError(response.getCode());
                        }
                    }

                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing cancels the latest request, so its result never reaches the view.
        RxSchedulers.disposeSafely(subscription);
    }

    /**
     * Same handling as loadUserInfo, but goes through addContact.
     */
    public void addContact(long userId) {
        // An ok response's user goes to showUserInfo, so the screen redraws with the data that
        // addContact returns.
        subscription = ServiceLocator.getService(FriendService.class).addContact(userId)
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
                        if(response.isOk()) {
                            getView().showUserInfo(response.getData().user);
                        } else {
                            getView().showError(response.getCode());
                        }
                    }

                });
    }

    /**
     * Removes the contact through removeContact. Response handling matches the other two
     * loaders.
     */
    public void removeContact(long account) {
        // account is sent to the service unchanged, the same way the other two requests send their
        // ids.
        subscription = ServiceLocator.getService(FriendService.class).removeContact(account)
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
                        // Here handleError runs before hideLoading, the reverse of the order in
                        // the other two requests.
                        handleError(e);
                        getView().hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }

                    private void handleResponse(AliceResponse<UserInfoWrap> response) {
                        if(response.isOk()) {
                            getView().showUserInfo(response.getData().user);
                        } else {
                            getView().showError(response.getCode());
                        }
                    }
                });
    }
}
