/*
 * Contract that receives the users a search returned, plus the prompt to log in again.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.service.response.UserInfo;

import java.util.List;

/**
 * Search for users on the server.
 */
public interface SearchUserView extends BaseView {
    void showUserResults(List<UserInfo> users);

    /**
     * The IM account was signed in elsewhere; the user has to log in again.
     */
    void openLogin();
}
