/*
 * Pulls the friend list and the sessions from remote services found through ServiceLocator and
 * writes them into the Room database held by Repos. Both public sync methods lock the one shared
 * instance, so a user sync and a session sync never run at the same time.
 */
package com.zalnorio.repo;

import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.ApiException;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.SessionService;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.Session;
import com.zalnorio.service.response.UserInfo;

import java.util.List;

/**
 * Read data from network, parse it and save it to database.
 */
public class DataSyncer {

    private static final DataSyncer INSTANCE = new DataSyncer();
    private DataSyncer() {
    }

    public static DataSyncer getInstance() {
        return INSTANCE;
    }

    /**
     * Throws ApiException when the response is not ok, before anything is written; a null data
     * list writes nothing. Every fetched user is stored with relation set to 1.
     */
    public synchronized void syncUsers() {
        FriendService friendService = ServiceLocator.getService(FriendService.class);
        AliceResponse<List<UserInfo>> response = friendService.getFriendList();
        if (!response.isOk()) {
            throw new ApiException(response.getCode(), response.getMsg());
        }
        List<UserInfo> users = response.getData();
        if (users != null) {
            for (UserInfo user : users) {
                user.setRelation(1);
            }
            Repos.getInstance().userDao().insertAll(users);
        }
    }

    /**
     * Saves the getSessions(false) list, then the getSessions(true) list, then an unread summary
     * row. Any Throwable is printed and swallowed, so a failure skips the later steps and the
     * caller is never told.
     */
    public synchronized void syncSessions() {
        try {
            saveSessions(ServiceLocator.getService(SessionService.class).getSessions(false));
            saveSessions(ServiceLocator.getService(SessionService.class).getSessions(true));
            AliceSession appSession = AliceSession.createUnreadSummary();
            Repos.getInstance().sessionDao().insert(appSession);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response or a null or empty list writes nothing; unlike syncUsers, isOk is not
     * checked here.
     */
    private void saveSessions(AliceResponse<List<Session>> response) {
        if (response != null) {
            List<Session> sessions = response.getData();
            if (sessions != null && !sessions.isEmpty()) {
                Repos.getInstance().sessionDao().insertList(AliceSession.fromSessions(sessions));
            }
        }
    }

}
