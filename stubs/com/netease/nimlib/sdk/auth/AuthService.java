// Stand-in for the NetEase IM (NIM) SDK's sign-in service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Succeeds when the account and token were registered with ImServer; else fails with code 302. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
