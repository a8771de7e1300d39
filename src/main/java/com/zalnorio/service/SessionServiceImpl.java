/*
 * Fetches the session list from ApiClient with a blocking call. Sessions are deleted on the server
 * first, and then in the local database only if the server accepts. Deletion runs inside
 * Flowable.create on the subscribing thread and ends with one Boolean or an error.
 */
package com.zalnorio.service;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.zalnorio.repo.Repos;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.Session;

import java.util.List;

class SessionServiceImpl implements SessionService {
    private static final int PAGE_SIZE = 20;

    @Override
    public AliceResponse<List<Session>> getSessions(boolean force) {
        // Blocks the caller until the first response, passing null as the second argument and
        // PAGE_SIZE, 20, as the third.
        AliceResponse<List<Session>> response = ApiClient.getInstance().fetchSessions(force, null ,PAGE_SIZE).blockingFirst();
        return response;
    }

    @Override
    public Flowable<Boolean> deleteSessions(final Long[] ids)
    {
        Flowable<Boolean> k = Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                try {
                    AliceResponse resp = ApiClient.getInstance().deleteSessions(ids).blockingFirst();
                    if(resp != null && resp.isOk())
                    {
                        AliceSessionDao dao = Repos.getInstance().sessionDao();
                        // Stub sessions carrying only targetId are handed to the dao's delete; rs
                        // > 0 is the success test.
                        AliceSession[] sessions = new AliceSession[ids.length];
                        for(int i=0;i < ids.length;i++)
                        {
                            sessions[i] = new AliceSession();
                            sessions[i].targetId = ids[i];
                        }
                        int rs = dao.delete(sessions);
                        // A fresh unread-summary session is inserted after every local delete.
                        dao.insert(AliceSession.createUnreadSummary());
                        // Example: the server accepts ids {3, 5} and only 5 is stored locally, so
                        // rs is 1 and true is emitted. If neither is stored, rs is 0 and false is
                        // emitted.
                        emitter.onNext(rs > 0);
                    }else {
                        emitter.onNext(false);
                    }
                } catch (Throwable th) {
                    emitter.onError(th);
                }finally {
                    emitter.onComplete();
                }
            }
        },BackpressureStrategy.LATEST);
        return k;
    }
}
