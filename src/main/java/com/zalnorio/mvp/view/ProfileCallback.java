/*
 * Contract with a loading pair and the fetched user to display.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.service.response.UserInfo;

/**
 * Profile card of another user.
 */
public interface ProfileCallback extends BaseView {
    void showLoading();

    void hideLoading();

    void showUserInfo(UserInfo info);
}
