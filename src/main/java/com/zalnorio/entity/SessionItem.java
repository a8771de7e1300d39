/*
 * Adapts a stored AliceSession to a chat row by reading its fields on each call, so later changes
 * to the session show through; the session must be non-null.
 */
package com.zalnorio.entity;

import android.content.Context;

import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.utils.TimeFormatter;

public class SessionItem implements IChattingItem {
    private AliceSession session;

    public SessionItem(AliceSession session) {
        this.session = session;
    }

    @Override
    public String getLastMsg() {
        return session.lastMessage;
    }

    @Override
    public String getSendTime(Context context) {
        // Formats the session's lastTime through TimeFormatter with the Context and its boolean
        // flag set to false.
        return TimeFormatter.formatTime(context, session.lastTime, false);
    }

    @Override
    public String getName() {
        return  session.name;
    }

    @Override
    public boolean isUnread() {
        // The session counts as unread when at least one message is unread; a count of 0 or below
        // counts as read.
        return session.unreadCount > 0;
    }

    @Override
    public long getUserId() {
        return session.targetId;
    }

    @Override
    public String getAvatar() {
        return session.avatar;
    }

    @Override
    public int getSex() {
        return session.getSex();
    }

    @Override
    public int getLastMsgType() {
        // The message type is taken from the session's sortIndex field.
        return session.sortIndex;
    }
}
