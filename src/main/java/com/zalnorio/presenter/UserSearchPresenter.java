/*
 * searchUsers asks ApiClient for users under a mobile number and tells the view only whether the
 * result is empty, with loading shown while the request runs; the user list itself is not passed
 * to the view.
 */
package com.zalnorio.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.RegisterPhoneView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfoListWrap;
import com.zalnorio.utils.RxSchedulers;

/**
 * Runs user searches by mobile number. onStop and onDestroy both clear disposables.
 */
public class UserSearchPresenter extends ErrorHandlingPresenter<RegisterPhoneView> {

    /**
     * Each search is added here; clear leaves the composite usable for the next search after a
     * stop.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        disposables.clear();
    }

    public void searchUsers(String mobile) {
        DisposableSubscriber<AliceResponse<UserInfoListWrap>> subscription = ApiClient.getInstance().fetchUserInfoList(mobile)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UserInfoListWrap>>() {
                    @Override
                    public void onNext(AliceResponse<UserInfoListWrap> response) {
                        handleResponse(response);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    private void handleResponse(AliceResponse<UserInfoListWrap> response) {
                        // Loading is hidden on every response before branching, and onComplete
                        // hides it again afterwards.
                        getView().hideLoading();
                        if(response.isOk()) {
                            // Only a non-null, empty list counts as empty. For example, a userList
                            // of size 0 gives showEmptyState(true), while size 2 or null gives
                            // false.
                            if(response.getData().userList != null && response.getData().userList.isEmpty()) {
                                getView().showEmptyState(true);
                            } else {
                                getView().showEmptyState(false);
                            }
                        } else {
                            // A non-ok code goes to showError, and showEmptyState is not called.
                            getView().showError(response.getCode());
                        }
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
                });
        // Earlier searches are not cancelled, so each pending search still reaches the view.
        disposables.add(subscription);
    }
}
