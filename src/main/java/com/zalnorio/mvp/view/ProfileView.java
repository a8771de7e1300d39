/*
 * Contract with a loading pair, two success callbacks that follow each other, and a failure
 * callback separate from showError.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.service.response.UserInfo;

/**
 * Nick and sex step of registration: the account is created, then the profile is saved.
 */
public interface ProfileView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * The account was created; the profile can be saved now.
     */
    void onInfoReady();

    void onUserInfoSaved(UserInfo userInfo);

    void showUpdateFailed();
}
