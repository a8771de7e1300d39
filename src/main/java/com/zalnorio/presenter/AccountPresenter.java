/*
 * Sends an account binding (provider, uid and profile fields) and loads the existing bindings
 * through FriendService, reporting to an AccountBindView. Each request runs on an IO thread and
 * delivers on the main thread. Each one shows loading when it starts and hides it on success,
 * error response or exception. Every subscription is added to one CompositeDisposable, which
 * onStop clears so that later responses do not reach the view.
 */
package com.zalnorio.presenter;

import com.zalnorio.AccountBindInfo;
import com.zalnorio.mvp.view.AccountBindView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.utils.RxSchedulers;

import java.util.Map;

public class AccountPresenter extends ErrorHandlingPresenter<AccountBindView> {
    /**
     * One container for all requests from this presenter, however many bindAccount or loadSettings
     * calls were made.
     */
    private io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Pushes the bound account's profile. Success hands provider and name to onBindSuccess.
     */
    public void bindAccount(String provider, String uid, String name, String gender, String iconUrl, String other) {
        // The service is looked up on each call rather than cached.
        FriendService service = ServiceLocator.getService(FriendService.class);
        // Every request is kept; onStop disposes them all.
        subscriptions.add(service.bindAccount(provider, uid, name, gender, iconUrl, other)
                .compose(RxSchedulers.<AliceResponse>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<AliceResponse>() {
                    @Override
                    public void onNext(AliceResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // handleError picks the message; hideLoading follows so the loading
                        // indicator does not stay up after a failure.
                        handleError(e);
                        getView().hideLoading();
                    }

                    @Override
                    protected void onStart() {
                        // super.onStart() makes the default request for unbounded items; without
                        // it the Flowable would get no demand and never emit.
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Both branches end in hideLoading, as onError does, so the showLoading in onStart
                    // is always matched.
                    public void handleResponse(AliceResponse response) {
                        if (response.isOk()) {
                            // provider and name come from this method's arguments, not from the
                            // response.
                            getView().onBindSuccess(provider, name);
                        } else {
                            getView().showError(response.getCode());
                        }
                        getView().hideLoading();
                    }
                }));

    }

    /**
     * Loads binding info keyed by string and shows it, with the same loading pairing as bindAccount.
     */
    public void loadSettings() {
        // Same request pattern as bindAccount: IO scheduling, loading shown in onStart and cleared
        // on every outcome.
        FriendService service = ServiceLocator.getService(FriendService.class);
        subscriptions.add(service.getAccountBindInfo()
                .compose(RxSchedulers.<AliceResponse<Map<String, AccountBindInfo>>>ioToMainFlowable())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<AliceResponse<Map<String, AccountBindInfo>>>() {
                    @Override
                    public void onNext(AliceResponse<Map<String, AccountBindInfo>> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                        getView().hideLoading();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(AliceResponse<Map<String, AccountBindInfo>> response) {
                        if (response.isOk()) {
                            // The provider-keyed map from getData() is handed to the view as
                            // received.
                            getView().showBindInfo(response.getData());
                        } else {
                            getView().showError(response.getCode());
                        }
                        getView().hideLoading();
                    }
                }));
    }

    /**
     * Disposes the requests held in subscriptions when the presenter stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        // clear() disposes the held requests but leaves the container usable, so requests started
        // after a later restart are still tracked.
        subscriptions.clear();
    }
}
