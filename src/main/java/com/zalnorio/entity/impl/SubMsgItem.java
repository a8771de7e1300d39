/*
 * Message row that is not backed by a Msg. It carries only a creation time or an info type, plus a
 * tip text, and its other MsgItem members return fixed empty values.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.MsgItem;
import com.zalnorio.service.response.Msg;

public class SubMsgItem implements MsgItem {

    /**
     * Values for the info type passed to the int constructor and returned by getMsgType.
     */
    public static final int TYPE_BLOCKED = 1;
    public static final int TYPE_NICK_CHANGED = 2;

    private long createTime;
    private String message;
    private int mInfoType;

    /**
     * Each constructor sets one field and leaves the other at zero, so an item built from a time
     * has type 0 and an item built from a type has time 0.
     */
    public SubMsgItem(long createTime) {
        this.createTime = createTime;
    }

    public SubMsgItem(int type) {
        this.mInfoType = type;
    }


    @Override
    public String getTip() {
        return message;
    }

    @Override
    public void setTip(String tip) {
        this.message = tip;
    }

    @Override
    public long getUserId() {
        return 0;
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
        // The id is "TM_" plus the creation time, so 1500 gives "TM_1500"; every item built from a
        // type shares the id "TM_0".
        return String.valueOf("TM_" + createTime);
    }

    @Override
    public String getServerId() {
        return null;
    }

    @Override
    public Msg getMsg() {
        return null;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean isFromSameUser() {
        return false;
    }

    @Override
    public void setFromSameUser(boolean isFromSameUser) {
    }

    public int getMsgType() {
        return mInfoType;
    }
}
