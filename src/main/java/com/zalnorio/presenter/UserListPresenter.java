/*
 * Loads a user list from FriendService.getBlacklist on an IO thread and shows it on a
 * BlackListView on the main thread. A non-ok response shows its code, and failures go through
 * handleError. onStop disposes the request.
 */
package com.zalnorio.presenter;

import com.zalnorio.mvp.view.BlackListView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.utils.RxSchedulers;

import java.util.List;

public class UserListPresenter extends ErrorHandlingPresenter<BlackListView> {
    /**
     * Holds only the latest request; a second loadUsers overwrites it, so onStop disposes only
     * that one.
     */
    private io.reactivex.subscribers.DisposableSubscriber<AliceResponse<List<UserInfo>>> subscription;

    public void loadUsers() {
        FriendService service = ServiceLocator.getService(FriendService.class);
        subscription = service.getBlacklist()
                .compose(RxSchedulers.<AliceResponse<List<UserInfo>>>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<AliceResponse<List<UserInfo>>>() {
                    @Override
                    public void onNext(AliceResponse<List<UserInfo>> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(AliceResponse<List<UserInfo>> response) {
                        if (response.isOk()) {
                            // getData() goes to the view unchanged.
                            getView().showUsers(response.getData());
                        } else {
                            getView().showError(response.getCode());
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Goes through the RxSchedulers helper, since subscription is still null if loadUsers
        // never ran.
        RxSchedulers.disposeSafely(subscription);
    }
}
