/*
 * Drives a user search screen. searchContacts asks FriendService for users matching a query and
 * passes either the user list or the response's error code to the view. onStart subscribes to the
 * YunxinManager status stream and sends the view to login when the account is kicked. Both
 * subscriptions share one CompositeDisposable that onStop clears. Because clear leaves the
 * composite usable, the next onStart subscribes again.
 */
package com.zalnorio.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.SearchUserView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfoListWrap;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.netease.nimlib.sdk.StatusCode;

public class ContactPresenter extends ErrorHandlingPresenter<SearchUserView> {

    /**
     * Holds both the search and the status subscriptions. onStop is the only place this object is
     * cleared.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public void searchContacts(String query) {
        // Each call adds a new subscription and does not cancel an earlier search, so several
        // queries can be pending and each reaches the view as it arrives.
        DisposableSubscriber<AliceResponse<UserInfoListWrap>> subscription = ServiceLocator.getService(FriendService.class).searchUsers(query)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UserInfoListWrap>>() {
                    @Override
                    public void onNext(AliceResponse<UserInfoListWrap> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(AliceResponse<UserInfoListWrap> response) {
                        // The user list is read only on success; a non-ok response passes its code
                        // to showError instead.
                        if(response.isOk()) {
                            getView().showUserResults(response.getData().userList);
                        } else {
                            getView().showError(response.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream failures go to the inherited handleError, unlike non-ok
                        // responses, which go to showError.
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(subscription);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This subscribes again on every onStart, since onStop clears the previous one. Status
        // codes other than the two kick codes are only logged.
        DisposableObserver<StatusCode> disposable = YunxinManager.getInstance()
                .getStatusSubject()
                .compose(RxSchedulers.ioToMainObservable())
                .subscribeWith(new DisposableObserver<StatusCode>() {
                    @Override
                    public void onNext(StatusCode statusCode) {
                        onStatusChanged(statusCode);
                    }

                    private void onStatusChanged(StatusCode code) {
                        Logger.log("Yunxin Online Status changed: status = " + code);
                        if(code.equals(StatusCode.KICK_BY_OTHER_CLIENT) || code.equals(StatusCode.KICKOUT)) {
                            getView().openLogin();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors on the status stream are only printed; the view is not told.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(t);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposes the search and status subscriptions, so a search still pending when the screen
        // stops never reaches the view.
        disposables.clear();
    }
}
