/*
 * Wraps one UserInfo in a field named user.
 */
package com.zalnorio.service.response;

public class UserInfoWrap {
    public UserInfo user;
}
