/*
 * Wraps a list of UserInfo in a field named userList.
 */
package com.zalnorio.service.response;

import java.util.List;

public class UserInfoListWrap {
    public List<UserInfo> userList;
}
