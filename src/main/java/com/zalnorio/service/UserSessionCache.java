/*
 * Keeps the latest user and session lists delivered through UserDataListener, and runs
 * AnalyticsSetup.init each time users arrive.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;

import io.reactivex.functions.Function;

import com.zalnorio.listener.UserDataListener;
import com.zalnorio.service.response.Session;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.utils.AnalyticsSetup;

import java.util.List;

class UserSessionCache implements UserDataListener {
    private List<UserInfo> userList;
    private List<Session> sessionList;

    @Override
    public void onUsersLoaded(List<UserInfo> users) {
        this.userList = users;
        // No scheduler is set, so subscribe() runs the map, and with it AnalyticsSetup.init, on
        // the calling thread before onUsersLoaded returns. A null list makes Flowable.just throw.
        Flowable.just(userList).map(new Function<List<UserInfo>, List<UserInfo>>() {
            @Override
            public List<UserInfo> apply(List<UserInfo> users) throws Exception {
                AnalyticsSetup.init();
                return users;
            }
        }).subscribe();
    }

    @Override
    public void onSessionsLoaded(List<Session> sessions) {
        this.sessionList = sessions;
    }

    @Override
    public List<UserInfo> getUsers() {
        return null;
    }
}
