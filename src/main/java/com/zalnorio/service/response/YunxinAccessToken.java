/*
 * Carries an access token string, exposed read-only through its getter.
 */
package com.zalnorio.service.response;

/**
 * Token for signing in to the IM service with the user's account.
 */
public class YunxinAccessToken {
    String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
