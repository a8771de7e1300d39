/*
 * Runs the report-a-user screen. loadReportReasons fetches the list of reasons, and reportUser
 * submits a report with a reason code. Each response is checked with isOk, and either its content
 * is shown or its code goes to showError. Stream failures go to the inherited handleError. Neither
 * request shows a loading indicator. Both subscriptions live in one composite.
 */
package com.zalnorio.presenter;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.entity.ReportUserReason;
import com.zalnorio.mvp.view.ReportView;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfoWrap;
import com.zalnorio.utils.RxSchedulers;

import java.util.List;

public class ReportPresenter extends ErrorHandlingPresenter<ReportView> {

    /**
     * Shared by reportUser and loadReportReasons. onStop disposes all of them.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Sends the report through reportUser with the reporter, target and reason. Only the
     * response's ok flag and code are used; its data is ignored.
     */
    public void reportUser(long reporterId, long targetId, int reason) {
        // A new call does not cancel an earlier one; each report is sent and answered on its own.
        subscriptions.add(ServiceLocator.getService(FriendService.class).reportUser(reporterId, targetId, reason)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<UserInfoWrap>>() {
                    @Override
                    public void onNext(AliceResponse<UserInfoWrap> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleResponse(AliceResponse<UserInfoWrap> response) {
                        // Logs the response code under the tag "Alice" before branching, for both
                        // outcomes.
                        Log.d("Alice", "report user :" + response.getCode());
                        if(response.isOk()) {
                            getView().showReportSuccess();
                        } else {
                            getView().showError(response.getCode());
                        }
                    }

                }));
    }

    public void loadReportReasons() {
        // On success the reason list inside the response goes to showReasons as it arrives.
        subscriptions.add(ServiceLocator.getService(FriendService.class).getReportReasons()
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<List<ReportUserReason>>>() {
                    @Override
                    public void onNext(AliceResponse<List<ReportUserReason>> response) {
                        handleReasons(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleReasons(AliceResponse<List<ReportUserReason>> response) {
                        if(response.isOk()) {
                            getView().showReasons(response.getData());
                        } else {
                            getView().showError(response.getCode());
                        }
                    }

                }));
    }

    @Override
    public void onStop() {
        super.onStop();
        // A report still pending when the screen stops reaches neither showReportSuccess nor
        // showError.
        subscriptions.clear();
    }
}
