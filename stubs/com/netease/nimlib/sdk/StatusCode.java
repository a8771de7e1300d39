// Stand-in for the NetEase IM (NIM) SDK's online status of the signed-in client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED,
    KICKOUT,
    KICK_BY_OTHER_CLIENT,
    FORBIDDEN,
    PWD_ERROR;

    /** Kicked out, banned or rejected token: the SDK will not sign in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == FORBIDDEN || this == PWD_ERROR;
    }

    /** Not signed in: a request needs a new login first. */
    public boolean shouldReLogin() {
        return this == UNLOGIN;
    }
}
