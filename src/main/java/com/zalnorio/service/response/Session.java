/*
 * Holds one session as received, with getters only; every count and time is a long, sessionType
 * included.
 */
package com.zalnorio.service.response;

/**
 * A one-to-one chat session as the server lists it. Times are epoch millis.
 */
public class Session {
    /**
     * A numeric session kind whose values come from the server.
     */
    long sessionType;
    AliceMsg lastMessage;
    long lastReadTime;
    long lastTime;
    long unreadCount;
    /**
     * The other user of the session.
     */
    UserInfo withUser;

    public long getSessionType() {
        return sessionType;
    }

    public AliceMsg getLastMessage() {
        return lastMessage;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public UserInfo getWithUser() {
        return withUser;
    }
}
