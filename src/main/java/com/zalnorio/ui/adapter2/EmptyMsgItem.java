/*
 * Shared MsgItem with fixed placeholder values, used for a row that carries no message, such as
 * the load-more row bound by LoadMoreAdapter. Ids are the string "-1" and the user id is -1. The
 * setters ignore their input, so the one instance stays unchanged wherever it is used.
 */
package com.zalnorio.ui.adapter2;

import com.zalnorio.entity.MsgItem;
import com.zalnorio.service.response.Msg;

public class EmptyMsgItem implements MsgItem {

    private static EmptyMsgItem instance = new EmptyMsgItem();

    public static EmptyMsgItem getInstance() {
        return instance;
    }

    @Override
    public long getUserId() {
        return -1;
    }

    @Override
    public String getDistance() {
        return "";
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isMale() {
        return false;
    }

    @Override
    public String getMsgId() {
        return String.valueOf(-1);
    }

    @Override
    public String getServerId() {
        return String.valueOf(-1);
    }

    @Override
    public Msg getMsg() {
        return null;
    }

    @Override
    public long getCreateTime() {
        return 0;
    }

    @Override
    public boolean isFromSameUser() {
        return false;
    }

    @Override
    public void setFromSameUser(boolean fromSameUser) {

    }

    @Override
    public void setTip(String tip) {

    }

    @Override
    public String getTip() {
        return null;
    }
}
