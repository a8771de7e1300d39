/*
 * Callback contract for loading: the two on-methods receive the loaded lists, and getUsers lets
 * the loader read back the implementer's current users.
 */
package com.zalnorio.listener;

import com.zalnorio.service.response.Session;
import com.zalnorio.service.response.UserInfo;

import java.util.List;

/**
 * Receives the users and sessions loaded from the server and hands the users back on request.
 */
public interface UserDataListener {
    void onUsersLoaded(List<UserInfo> users);

    void onSessionsLoaded(List<Session> sessions);

    List<UserInfo> getUsers();
}
