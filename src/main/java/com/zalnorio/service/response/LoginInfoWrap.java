/*
 * Combines a login response's access token and user with a Yunxin access token; the SDK LoginInfo
 * is attached later through setLoginInfo and stays null until then.
 */
package com.zalnorio.service.response;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class LoginInfoWrap {
    final AccessToken mAccessToken;
    final UserInfo mUserInfo;
    final String yunxinToken;

    private LoginInfo loginInfo;

    /**
     * Both arguments are dereferenced immediately, so neither may be null.
     */
    public LoginInfoWrap(LoginResponse loginResponse, YunxinAccessToken yunxinAccessToken) {
        this.mAccessToken = loginResponse.accessToken;
        this.mUserInfo = loginResponse.getUserInfo();
        this.yunxinToken = yunxinAccessToken.getAccessToken();
    }

    /**
     * Renders the numeric user id as a decimal string, e.g. 1024 becomes "1024".
     */
    public String getUserId() {
        return String.valueOf(mUserInfo.getUserId());
    }

    public String getYunxinToken() {
        return yunxinToken;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }
}
