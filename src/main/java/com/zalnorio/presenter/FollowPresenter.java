/*
 * Reads and changes the current user's relationship to another user through FriendService's
 * blacklist calls. checkFollowState asks for the status between that user and the current user and
 * shows the boolean result. setFollowState sends 0 when follow is true and 1 when false, and it
 * reports only failures through onFollowFailed. Every request goes into one CompositeDisposable
 * that onStop clears. Both methods require a current user, whose id is read directly.
 */
package com.zalnorio.presenter;

import com.zalnorio.AccountManager;
import com.zalnorio.mvp.view.FollowView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.BooleanResult;
import com.zalnorio.utils.RxSchedulers;

public class FollowPresenter extends ErrorHandlingPresenter<FollowView> {
    private io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

    public void checkFollowState(long userId) {
        long selfId = AccountManager.getInstance().getCurrentUser().getUserId();
        FriendService service = ServiceLocator.getService(FriendService.class);
        // The ids are passed here as (userId, selfId), while setFollowState passes (selfId,
        // userId).
        subscriptions.add(service.getBlacklistStatus(userId, selfId)
                .compose(RxSchedulers.<AliceResponse<BooleanResult>>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<AliceResponse<BooleanResult>>() {
                    @Override
                    public void onNext(AliceResponse<BooleanResult> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(AliceResponse<BooleanResult> response) {
                        if (response.isOk()) {
                            // The result field from getData() is handed to the view as is; a
                            // non-ok response shows its code instead.
                            getView().showFollowState(response.getData().result);
                        } else {
                            getView().showError(response.getCode());
                        }
                    }
                }));
    }

    public void setFollowState(final long userId, boolean follow) {
        long selfId = AccountManager.getInstance().getCurrentUser().getUserId();
        FriendService service = ServiceLocator.getService(FriendService.class);
        // follow true sends 0 and false sends 1, for example setFollowState(id, false) sends 1.
        subscriptions.add(service.updateBlacklist(selfId, userId, follow ? 0 : 1)
                .compose(RxSchedulers.<AliceResponse>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<AliceResponse>() {
                    @Override
                    public void onNext(AliceResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                        // onFollowFailed follows handleError, so the view is told on an exception
                        // as well as on a non-ok response.
                        getView().onFollowFailed();
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(AliceResponse response) {
                        // A successful response calls nothing on the view.
                        if (!response.isOk()) {
                            getView().onFollowFailed();
                        }
                    }
                }));
    }

    /**
     * Disposes both kinds of request, however many were started.
     */
    @Override
    public void onStop() {
        super.onStop();
        subscriptions.clear();
    }
}
