/*
 * Holds one row of the chat-session list, stored by Room with targetId as its key and passed
 * between Android components as a Parcelable. Static factories build rows from a server Session, a
 * UserInfo, a chatting item or a channel; fromSession and the summary row also fill in preview
 * text, times and unread counts, while the others set only identity fields. applyMessage updates a
 * row in place as messages arrive. createUnreadSummary reads the session DAO through Repos to
 * build an aggregate row under DEFAULT_ID.
 */
package com.zalnorio.repo.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalnorio.entity.IChannel;
import com.zalnorio.entity.IChattingItem;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.Session;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.UiConfig;

import java.util.ArrayList;
import java.util.List;

@Entity
public class AliceSession implements Parcelable {
    /**
     * Target id given to the summary row built by createUnreadSummary.
     */
    public static final long DEFAULT_ID = 0;

    /**
     * Converts in list order, one row per session; a null list throws NullPointerException from
     * the loop.
     */
    public static List<AliceSession> fromSessions(List<Session> sessions) {
        ArrayList<AliceSession> result = new ArrayList<>();
        for (Session session : sessions) {
            result.add(fromSession(session));
        }
        return result;
    }

    /**
     * Peer identity comes from getWithUser(), so a session without a peer user throws
     * NullPointerException here; lastMessage stores the preview text from UiConfig, not the raw
     * message.
     */
    public static AliceSession fromSession(Session session) {
        AliceSession as = new AliceSession();
        as.viewType = SessionKind.DEFAULT_TYPE;
        as.sessionType = session.getSessionType();
        as.lastMessage = UiConfig.getMessagePreview(session.getLastMessage());
        as.lastReadTime = session.getLastReadTime();
        as.lastTime = session.getLastTime();
        as.unreadCount = session.getUnreadCount();
        as.name = session.getWithUser().getNick();
        as.targetId = session.getWithUser().getUserId();
        as.avatar = session.getWithUser().getAvatar();
        as.sex = session.getWithUser().getSex();
        return as;
    }

    public static AliceSession fromUserInfo(UserInfo user) {
        AliceSession session = new AliceSession();
        session.viewType = SessionKind.DEFAULT_TYPE;
        session.name = user.getNick();
        session.targetId = user.getUserId();
        session.sex = user.getSex();
        session.avatar = user.getAvatar();
        return session;
    }


    public static AliceSession fromChattingItem(IChattingItem chattingItem) {
        AliceSession session = new AliceSession();
        session.viewType = SessionKind.DEFAULT_TYPE;
        session.name = chattingItem.getName();
        session.targetId = chattingItem.getUserId();
        session.avatar = chattingItem.getAvatar();
        session.sex = chattingItem.getSex();
        return session;
    }

    /**
     * When the unread count is positive the preview is the latest session's name, " : " and its
     * last message, e.g. name "Room" and message "hi" give "Room : hi"; otherwise it is the shared
     * no-messages text. sessionType is fixed to 1 and viewType keeps the field default.
     */
    public static AliceSession createUnreadSummary() {
        Repos repos = Repos.getInstance();
        AliceSessionDao dao = repos.sessionDao();
        int unreadCount = dao.getUnreadCountGroup20();
        AliceSession session = new AliceSession();
        session.targetId = DEFAULT_ID;
        session.unreadCount = unreadCount;
        if (unreadCount > 0) {
            AliceSession lastSession = dao.getLatestSession();
            session.lastMessage = lastSession.name + " : " + lastSession.lastMessage;
        } else {
            session.lastMessage = UiConfig.noMessagesText;
        }
        session.sessionType = 1;
        return session;
    }

    /**
     * Values stored in viewType to tell channel rows (10) from ordinary user rows (20).
     */
    public static class SessionKind {
        //会话类型
        public static final int CHANNEL_TYPE = 0x0A;
        public static final int DEFAULT_TYPE = 0x14;
    }

    public static class SessionFlag {
        public static final int FLAG_OFF = 0x00;
        public static final int FLAG_ON = 0x01;
    }


    /**
     * Returns null for a null channel, so callers must check; channel rows use the channel id as
     * targetId.
     */
    public static AliceSession fromChannel(IChannel channel) {
        AliceSession session = null;
        if (channel != null) {
            session = new AliceSession();
            session.serverId = -1;
            session.targetId = channel.getChannelId();
            session.viewType = SessionKind.CHANNEL_TYPE;
            session.name = channel.getTitle();
        }
        return session;
    }


    /**
     * Sets only the target id and view type; serverId is reset to -1, the same as the field
     * default.
     */
    public static AliceSession create(int sessionKind, long targetId) {
        AliceSession session = new AliceSession();
        session.serverId = -1;
        session.targetId = targetId;
        session.viewType = sessionKind;
        return session;
    }

    /**
     * Primary key, so the table holds one row per target id, whether a user, a channel or the
     * DEFAULT_ID summary.
     */
    @PrimaryKey
    public long targetId;
    public String name;
    public String avatar;
    public long unreadCount;
    public int sex;
    public String lastMessage;
    public long lastTime;
    public long lastReadTime;
    public long sessionType;
    /**
     * Starts at -1, and no factory here assigns any other value.
     */
    public long serverId = -1;
    //会话类型
    public int viewType = SessionKind.DEFAULT_TYPE;
    //user flag
    private int flags = SessionFlag.FLAG_OFF;
    public int sortIndex = 0;

    public int getSex() {
        return sex;
    }

    public AliceSession() {

    }
    /**
     * Muting stores -1 in flags and unmuting stores FLAG_OFF; getFlags and parceling keep
     * whichever value was stored.
     */
    public void setMuted(boolean isMuted) {
        this.flags = isMuted ? -1 : SessionFlag.FLAG_OFF;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Only a message at least as new as lastTime replaces the time and preview. For example, with
     * lastTime 100 a message at 90 keeps the old preview but still adds one unread. An open
     * session resets the count to 0 instead of incrementing it.
     */
    public void applyMessage(AliceMsg msg, boolean isOpenSession) {
        long time = msg.getMessage().createTime;
        if ((time) >= this.lastTime) {
            this.lastTime = time;
            this.lastMessage = UiConfig.getMessagePreview(msg);
        }
        if (isOpenSession) {
            this.unreadCount = 0;
        } else {
            this.unreadCount++;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; sortIndex is not parceled, so
     * it comes back as 0.
     */
    protected AliceSession(Parcel in) {
        sessionType = in.readLong();
        targetId = in.readLong();
        name = in.readString();
        lastMessage = in.readString();
        flags = in.readInt();
        avatar = in.readString();
        unreadCount = in.readLong();
        lastTime = in.readLong();
        lastReadTime = in.readLong();
        serverId = in.readLong();
        sex = in.readInt();
        viewType = in.readInt();
    }

    public static final Creator<AliceSession> CREATOR = new Creator<AliceSession>() {
        @Override
        public AliceSession createFromParcel(Parcel in) {
            return new AliceSession(in);
        }

        @Override
        public AliceSession[] newArray(int size) {
            return new AliceSession[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parameter named flags is Android's write flag; the session's own flags are written
     * through this.flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionType);
        dest.writeLong(targetId);
        dest.writeString(name);
        dest.writeString(lastMessage);
        dest.writeInt(this.flags);
        dest.writeString(avatar);
        dest.writeLong(unreadCount);
        dest.writeLong(lastTime);
        dest.writeLong(lastReadTime);
        dest.writeLong(serverId);
        dest.writeInt(sex);
        dest.writeInt(viewType);
    }
}
