package com.zalnorio.service;

import b.a.b_2;
import b.a.k_2;
import b.a.l_2;
import b.a.m_2;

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
        // Always passes null as the second argument and PAGE_SIZE 20; force is forwarded
        // unchanged.
        AliceResponse<List<Session>> response = ApiClient.getInstance().fetchSessions(force, null ,PAGE_SIZE).d();
        return response;
    }

    @Override
    public k_2<Boolean> deleteSessions(final Long[] ids)
    {
        // Local rows are removed only after the server accepts the delete. A failed or null
        // response emits false, not an error.
        k_2<Boolean> k = k_2.a(new m_2<Boolean>() {
            @Override
            public void a(l_2<Boolean> emitter) throws Exception {
                try {
                    AliceResponse resp = ApiClient.getInstance().deleteSessions(ids).d();
                    if(resp != null && resp.isOk())
                    {
                        AliceSessionDao dao = Repos.getInstance().sessionDao();
                        AliceSession[] sessions = new AliceSession[ids.length];
                        for(int i=0;i < ids.length;i++)
                        {
                            // Placeholders have only targetId set; all other fields keep their
                            // defaults.
                            sessions[i] = new AliceSession();
                            sessions[i].targetId = ids[i];
                        }
                        int rs = dao.delete(sessions);
                        // The summary row is inserted after the delete whatever its count.
                        dao.insert(AliceSession.createUnreadSummary());
                        // True only if at least one local row was removed.
                        emitter.a(rs > 0);
                    }else {
                        emitter.a(false);
                    }
                } catch (Throwable th) {
                    emitter.a(th);
                }finally {
                    emitter.V_();
                }
            }
        },b_2.LATEST);
        return k;
    }
}
