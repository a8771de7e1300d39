/*
 * Lists chat sessions of one type. While started it observes sessionDao.getSessionsByType for the
 * type given at construction, maps each emitted list into chatting items and passes them to
 * setItems. It also watches the YunxinManager status and tells the view when the account is kicked
 * out. deleteSessions removes sessions by id through SessionService and reports a boolean result.
 * The streams go into disposables, cleared in both onStop and onDestroy, while deletions have a
 * separate composite.
 */
package com.zalnorio.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.entity.IChattingItem;
import com.zalnorio.entity.SessionItem;
import com.zalnorio.entity.impl.StrangerItem;
import com.zalnorio.mvp.view.ChattingView;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.SessionService;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class SessionListPresenter extends ErrorHandlingPresenter<ChattingView> {

    /**
     * Fixed at construction and passed to getSessionsByType on each load.
     */
    private final int sessionType;

    /**
     * Builds the list the view shows. Sessions with targetId 0 become a StrangerItem placed first,
     * and all others become SessionItems in input order. For example, input [A(target 5), S(target
     * 0), B(target 7)] gives [Stranger(S), Session(A), Session(B)]. If several sessions have
     * targetId 0, only the last one is kept.
     */
    private final Function<List<AliceSession>, List<IChattingItem>> sessionMapper = new Function<List<AliceSession>, List<IChattingItem>>() {
        @Override
        public List<IChattingItem> apply(List<AliceSession> aliceSessions) throws Exception {
            List<IChattingItem> result = new ArrayList<>();
            StrangerItem strangerItem = null;
            for(AliceSession session : aliceSessions) {
                if (session.targetId == 0) {
                    strangerItem = new StrangerItem(session);
                } else {
                    SessionItem item = new SessionItem(session);
                    result.add(item);
                }
            }
            // Inserting at index 0 after the loop keeps the stranger entry on top wherever it
            // appeared in the input.
            if(strangerItem != null)
                result.add(0, strangerItem);
            return result;
        }
    };

    private CompositeDisposable disposables = new CompositeDisposable();
    // Deletes outlive a stop; onDestroy ends them.
    private CompositeDisposable deletions = new CompositeDisposable();

    public SessionListPresenter(int type) {
        super();
        this.sessionType = type;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads afresh on each start because onStop clears the previous subscription.
        loadSessions();

        // Kick codes call showKickedOut; other codes are only logged, and stream errors are
        // ignored.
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
                            getView().showKickedOut();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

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
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposables again has no effect after onStop, but it ends the streams if onStop
        // did not run first.
        disposables.clear();
        // Ends any delete still running, so its result never reaches the view.
        deletions.clear();
    }

    private void loadSessions() {
        // sessionMapper runs on each emitted list, so each emission replaces the view's items.
        // Errors from the query or the mapper end the stream and are only printed.
        DisposableSubscriber<List<IChattingItem>> subscription = Repos.getInstance().sessionDao().getSessionsByType(sessionType)
                .map(sessionMapper)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<List<IChattingItem>>() {

                    @Override
                    public void onNext(List<IChattingItem> sessions) {
                        showSessions(sessions);
                    }
                    @Override
                    public void onError(Throwable t) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(t);
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void showSessions(List<IChattingItem> sessions) {
                        getView().setItems(sessions);
                    }
                });
        disposables.add(subscription);
    }

    /**
     * Shows loading in onStart. hideLoading is called from onComplete and onError; onError also
     * reports a false result.
     */
    public void deleteSessions(Long[] sessionIds) {
        deletions.add(ServiceLocator.getService(SessionService.class).deleteSessions(sessionIds)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        handleDeleteResult(result);
                    }

                    private void handleDeleteResult(Boolean result) {
                        // The service's Boolean goes to the view unchanged, so a false from the
                        // service looks to the view the same as a failed stream.
                        getView().showDeleteResult(result);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showDeleteResult(false);
                        getView().hideLoading();
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }
                }));
    }

}
