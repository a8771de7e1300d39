package com.zalnorio.presenter;

import b.a.c.CompositeDisposable;
import b.a.o.b_2;

import com.zalnorio.mvp.view.RegisterPhoneView;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfoListWrap;
import com.zalnorio.utils.RxSchedulers;

/**
 * Runs user searches by mobile number. onStop and onDestroy both hand disposables to a().
 */
public class UserSearchPresenter extends ErrorHandlingPresenter<RegisterPhoneView> {

    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        disposables.a();
    }

    public void searchUsers(String mobile) {
        b_2<AliceResponse<UserInfoListWrap>> subscription = ApiClient.getInstance().fetchUserInfoList(mobile)
                .a(RxSchedulers.ioToMainFlowable())
                .f(new b_2<AliceResponse<UserInfoListWrap>>() {
                    @Override
                    public void onNext(AliceResponse<UserInfoListWrap> response) {
                        handleResponse(response);
                    }

                    @Override
                    protected void a() {
                        super.a();
                        getView().showLoading();
                    }

                    // hideLoading runs here as well as in onComplete, so the indicator clears as
                    // soon as a response arrives, ok or not.
                    private void handleResponse(AliceResponse<UserInfoListWrap> response) {
                        getView().hideLoading();
                        if(response.isOk()) {
                            // Only a non-null, empty list shows the empty state. A null userList
                            // falls into the else branch and clears it, like a non-empty list.
                            if(response.getData().userList != null && response.getData().userList.isEmpty()) {
                                getView().showEmptyState(true);
                            } else {
                                getView().showEmptyState(false);
                            }
                        } else {
                            // Server failure codes go to showError. Stream errors take the onError
                            // path instead.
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
        disposables.a(subscription);
    }
}
