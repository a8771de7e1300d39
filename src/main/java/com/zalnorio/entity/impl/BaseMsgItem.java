/*
 * Base for message items built from a sender's UserInfo and a Msg. Sender getters read owner,
 * message getters read msg and msg.ext, and two mutable values, the tip and the same-sender flag,
 * are set by callers after construction.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.MsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public abstract class BaseMsgItem implements MsgItem {

    String tip;
    final Msg msg;
    final UserInfo owner;

    public BaseMsgItem(UserInfo u, Msg msg) {
        this.msg = msg;
        this.owner = u;
    }

    /**
     * Final, like the other sender getters, so subclasses cannot change where the sender id,
     * distance, name or sex come from.
     */
    @Override
    public final long getUserId() {
        return owner.getUserId();
    }

    @Override
    public final String getDistance() {
        return msg.ext.distance;
    }

    @Override
    public final String getName() {
        return owner.getNick();
    }

    @Override
    public final boolean isMale() {
        // Only a sex value of 1 counts as male; 0, 2 or any other value gives false.
        return owner.getSex() == 1;
    }

    @Override
    public String getMsgId() {
        return msg.getMsgId();
    }

    @Override
    public String getServerId() {
        return msg.serverId;
    }

    @Override
    public Msg getMsg() {
        return msg;
    }

    @Override
    public long getCreateTime() {
        return msg.createTime;
    }

    /**
     * Stays false until setFromSameUser is called.
     */
    boolean fromSameUser = false;

    @Override
    public boolean isFromSameUser() {
        return fromSameUser;
    }

    @Override
    public void setFromSameUser(boolean isFromSameUser) {
        this.fromSameUser = isFromSameUser;
    }

    @Override
    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public String getTip() {
        return tip;
    }
}
