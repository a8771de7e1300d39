/*
 * Single string holder with a getter and no setter.
 */
package com.zalnorio.service.response;

/**
 * Token the login response carries; it is sent back as the access_token cookie.
 */
public class AccessToken {
    String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
