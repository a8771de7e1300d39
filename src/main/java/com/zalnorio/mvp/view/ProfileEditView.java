/*
 * Contract for profile editing: loading, the saved profile, and a failed update reported apart
 * from coded errors.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.service.response.UserInfo;

/**
 * Screens that edit the signed-in user's profile.
 */
public interface ProfileEditView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * userInfo is the profile as the server stored it.
     */
    void onUserInfoSaved(UserInfo userInfo);

    void onUpdateFailed();
}
