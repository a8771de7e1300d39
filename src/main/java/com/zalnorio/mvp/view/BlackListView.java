/*
 * Contract with one callback that receives the list of blocked users.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.service.response.UserInfo;

import java.util.List;

/**
 * List of blocked users.
 */
public interface BlackListView extends BaseView {
    void showUsers(List<UserInfo> users);
}
