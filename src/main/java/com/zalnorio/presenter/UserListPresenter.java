package com.zalnorio.presenter;

import com.zalnorio.mvp.view.BlackListView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.utils.RxSchedulers;

import java.util.List;

public class UserListPresenter extends ErrorHandlingPresenter<BlackListView> {
    private b.a.o.b_2<AliceResponse<List<UserInfo>>> subscription;

    /**
     * Loads users into the view. A non-ok response shows its code instead. No loading indicator is
     * used here.
     */
    public void loadUsers() {
        FriendService service = ServiceLocator.getService(FriendService.class);
        subscription = service.getUsers()
                .a(RxSchedulers.<AliceResponse<List<UserInfo>>>ioToMainFlowable())
                .f(new b.a.o.b_2<AliceResponse<List<UserInfo>>>() {
                    @Override
                    public void onNext(AliceResponse<List<UserInfo>> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error mapping is shared with the other presenters through
                        // ErrorHandlingPresenter.
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(AliceResponse<List<UserInfo>> response) {
                        if (response.isOk()) {
                            getView().showUsers(response.getData());
                        } else {
                            getView().showErrorCode(response.getCode());
                        }
                    }
                });
    }

    /**
     * Disposes the pending user load when the presenter stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        RxSchedulers.disposeSafely(subscription);
    }
}
