/*
 * Chat row for strangers built on an AliceSession. The name comes from UiConfig.strangerName; the
 * unread state, last message, sex and type come from the session; the send time, avatar and user
 * id are fixed at null, null and 0.
 */
package com.zalnorio.entity.impl;

import android.content.Context;

import com.zalnorio.entity.IChattingItem;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.ui.UiConfig;

public class StrangerItem implements IChattingItem {


    /**
     * Final and required to be non-null, because the session-backed getters dereference it on each
     * call.
     */
    private final AliceSession session;

    public StrangerItem(AliceSession session) {
        this.session = session;
    }

    @Override
    public String getLastMsg() {
        return session.lastMessage;
    }

    @Override
    public String getSendTime(Context context) {
        return null;
    }

    @Override
    public String getName() {
        return UiConfig.strangerName;
    }

    @Override
    public boolean isUnread() {
        return session.unreadCount > 0;
    }

    @Override
    public long getUserId() {
        return 0;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public int getSex() {
        return session.getSex();
    }

    @Override
    public int getLastMsgType() {
        return session.sortIndex;
    }
}
