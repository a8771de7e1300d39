/*
 * Holds the user and access token from login; LoginInfoWrap reads both fields directly.
 */
package com.zalnorio.service.response;

public class LoginResponse {


    UserInfo user;

    AccessToken accessToken;

    public UserInfo getUserInfo() {
        return user;
    }


    public AccessToken getAccessToken() {
        return accessToken;
    }

}
