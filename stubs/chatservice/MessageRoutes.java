// Stand-in backend (see ChatServer): sessions and messages, one to one and in rooms, delivered through the IM stand-in.
// Each message is stored first, then handed to ImServer with its AliceMsg JSON as the attachment the app parses.
package chatservice;

import com.netease.nimlib.sdk.ImServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageRoutes {
    static final int TEXT = 201;
    static final int IMAGE = 202;
    static final int VOICE = 203;
    static final int VIDEO = 204;

    /** One stored message: one to one (roomId 0) or in a room (toId 0). */
    static final class Stored {
        long id;
        long fromId;
        long toId;
        long roomId;
        int type;
        String content;
        Map<String, Object> ext = new LinkedHashMap<>();
        long createTime;
    }

    /** The owner's view of a one-to-one conversation: read up to, and deleted up to. */
    static final class Mark {
        long readTime;
        long deletedTime;
    }

    private static final List<Stored> MESSAGES = new ArrayList<>();
    /** "owner:other" -> that owner's marks on the conversation. */
    private static final Map<String, Mark> MARKS = new HashMap<>();
    /**
     * Server ids are far above the app's local ids (counted from 1), so the two never meet; like a
     * real server's they are never handed out twice, not even after a reset.
     */
    private static long nextId = 900000001L;
    private static long lastTime;

    static {
        ChatServer.onReset(() -> {
            MESSAGES.clear();
            MARKS.clear();
        });
    }

    private MessageRoutes() {
    }

    static void register() {
        ChatServer.route("api/message/add/text", call -> addToUser(call, TEXT));
        ChatServer.route("api/message/add/image", call -> addToUser(call, IMAGE));
        ChatServer.route("api/message/add/voice", call -> addToUser(call, VOICE));
        ChatServer.route("api/message/add/video", call -> addToUser(call, VIDEO));
        ChatServer.route("api/chatroom/message/add/text", call -> addToRoom(call, TEXT));
        ChatServer.route("api/chatroom/message/add/image", call -> addToRoom(call, IMAGE));
        ChatServer.route("api/chatroom/message/add/voice", call -> addToRoom(call, VOICE));
        ChatServer.route("api/chatroom/message/add/video", call -> addToRoom(call, VIDEO));
        ChatServer.route("api/message/list", call -> {
            Accounts.User me = call.user();
            Accounts.User other = Accounts.existing(call.longParam("withUserId"));
            List<Object> list = new ArrayList<>();
            for (Stored m : conversation(me, other)) list.add(json(m, me));
            return new ChatServer.Page(list, cursor(call), size(call));
        });
        ChatServer.route("api/chatroom/message/list", call -> {
            long roomId = call.longParam("chatroomId");
            Accounts.User viewer = call.token == null ? null : Accounts.byToken(call.token);
            List<Object> list = new ArrayList<>();
            for (int i = MESSAGES.size() - 1; i >= 0; i--) {
                if (MESSAGES.get(i).roomId == roomId) list.add(json(MESSAGES.get(i), viewer));
            }
            return new ChatServer.Page(list, cursor(call), size(call));
        });
        ChatServer.route("api/message/session/list", call -> {
            Accounts.User me = call.user();
            boolean stranger = Boolean.parseBoolean(call.param("stranger"));
            List<Map<String, Object>> sessions = new ArrayList<>();
            for (Accounts.User other : Accounts.all()) {
                if (other.userId == me.userId || conversation(me, other).isEmpty()) continue;
                Map<String, Object> session = session(me, other);
                if (((Integer) session.get("sessionType") == 0) == stranger) sessions.add(session);
            }
            sessions.sort((a, b) -> Long.compare((Long) b.get("lastTime"), (Long) a.get("lastTime")));
            return new ChatServer.Page(sessions, cursor(call), size(call));
        });
        ChatServer.route("api/message/session/info", call -> {
            Accounts.User me = call.user();
            Accounts.User other = Accounts.existing(call.longParam("withUserId"));
            if (conversation(me, other).isEmpty()) throw new ChatServer.ApiError(701, "no messages with this user");
            Map<String, Object> wrap = new LinkedHashMap<>();
            wrap.put("session", session(me, other));
            return wrap;
        });
        ChatServer.route("api/message/session/delete", call -> {
            Accounts.User me = call.user();
            List<String> ids = call.params("withUserIds[]");
            if (ids.isEmpty()) throw new ChatServer.ApiError(524, "missing withUserIds[]");
            for (String id : ids) {
                Accounts.User other = Accounts.existing(ChatServer.parseId(id));
                mark(me, other).deletedTime = time();
            }
            return null;
        });
        ChatServer.route("api/message/read", call -> {
            Accounts.User me = call.user();
            long id = call.longParam("messageId");
            for (Stored m : MESSAGES) {
                if (m.id != id) continue;
                // a room's messages are read by whoever is in it; only conversations keep a mark
                if (m.roomId != 0) return null;
                if (m.fromId != me.userId && m.toId != me.userId) break;
                Mark mark = mark(me, Accounts.existing(m.fromId == me.userId ? m.toId : m.fromId));
                mark.readTime = Math.max(mark.readTime, m.createTime);
                return null;
            }
            throw new ChatServer.ApiError(701, "message not found");
        });
    }

    /** How many messages the room holds. */
    static synchronized int roomMessageCount(long roomId) {
        int count = 0;
        for (Stored m : MESSAGES) {
            if (m.roomId == roomId) count++;
        }
        return count;
    }

    private static Object addToUser(ChatServer.Call call, int type) throws ChatServer.ApiError {
        Accounts.User me = call.user();
        Accounts.User to = Accounts.existing(call.longParam("toUserId"));
        if (to.userId == me.userId) throw new ChatServer.ApiError(524, "that is yourself");
        if (PeopleRoutes.isBlocked(to, me)) throw new ChatServer.ApiError(1001, "you are blocked");
        Stored m = store(call, type, me);
        m.toId = to.userId;
        ImServer.deliverToAccount(String.valueOf(me.userId), me.nick, String.valueOf(to.userId),
                preview(m), ChatServer.GSON.toJson(json(m, to)));
        return wrap(m, me);
    }

    private static Object addToRoom(ChatServer.Call call, int type) throws ChatServer.ApiError {
        Accounts.User me = call.user();
        long roomId = call.longParam("chatroomId");
        if (!RoomRoutes.roomExists(roomId)) throw new ChatServer.ApiError(602, "chat room not found");
        if (!RoomRoutes.isInRoom(me, roomId)) throw new ChatServer.ApiError(604, "not in the chat room");
        Stored m = store(call, type, me);
        m.roomId = roomId;
        m.ext.put("distance", call.param("distance"));
        // Every account in the room gets it, the sender too; the app skips its own.
        ImServer.deliverToRoom(String.valueOf(roomId), me.nick, preview(m), ChatServer.GSON.toJson(json(m, null)));
        return wrap(m, me);
    }

    /** Builds and stores a message of the signed-in user from the add call's fields. */
    private static Stored store(ChatServer.Call call, int type, Accounts.User me) throws ChatServer.ApiError {
        Stored m = new Stored();
        m.fromId = me.userId;
        m.type = type;
        if (type == TEXT) {
            m.content = call.require("content");
        } else if (type == IMAGE) {
            m.ext.put("imageUrl", call.require("imageUrl"));
            m.ext.put("imageWidth", (int) call.longParam("imageWidth"));
            m.ext.put("imageHeight", (int) call.longParam("imageHeight"));
        } else if (type == VOICE) {
            m.ext.put("voiceUrl", call.require("voiceUrl"));
            m.ext.put("duration", (int) call.longParam("duration"));
        } else {
            m.ext.put("videoUrl", call.require("videoUrl"));
            m.ext.put("videoWidth", (int) call.longParam("videoWidth"));
            m.ext.put("videoHeight", (int) call.longParam("videoHeight"));
            m.ext.put("duration", (int) call.longParam("duration"));
        }
        m.id = nextId++;
        m.createTime = time();
        MESSAGES.add(m);
        return m;
    }

    /** The one-to-one messages between owner and other that owner has not deleted, newest first. */
    private static List<Stored> conversation(Accounts.User owner, Accounts.User other) {
        Mark mark = MARKS.get(owner.userId + ":" + other.userId);
        long deleted = mark == null ? 0 : mark.deletedTime;
        List<Stored> list = new ArrayList<>();
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            Stored m = MESSAGES.get(i);
            boolean between = m.roomId == 0 && ((m.fromId == owner.userId && m.toId == other.userId)
                    || (m.fromId == other.userId && m.toId == owner.userId));
            if (between && m.createTime > deleted) list.add(m);
        }
        return list;
    }

    /**
     * The owner's session with other. It is a stranger's (type 0) while other is not in the owner's
     * contacts and the owner has not written back.
     */
    private static Map<String, Object> session(Accounts.User owner, Accounts.User other) {
        List<Stored> messages = conversation(owner, other);
        Mark mark = mark(owner, other);
        int unread = 0;
        boolean wrote = false;
        for (Stored m : messages) {
            if (m.fromId == owner.userId) wrote = true;
            else if (m.createTime > mark.readTime) unread++;
        }
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("sessionType", wrote || PeopleRoutes.isContact(owner, other) ? 1 : 0);
        session.put("lastMessage", json(messages.get(0), owner));
        session.put("lastReadTime", mark.readTime);
        session.put("lastTime", messages.get(0).createTime);
        session.put("unreadCount", unread);
        session.put("withUser", other.viewedBy(owner));
        return session;
    }

    /** A message as the app's AliceMsg JSON, as viewer sees it (its session is the other side). */
    private static Map<String, Object> json(Stored m, Accounts.User viewer) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("createTime", m.createTime);
        message.put("serverId", String.valueOf(m.id));
        message.put("content", m.content);
        message.put("messageId", String.valueOf(m.id));
        message.put("ext", m.ext);
        message.put("messageType", m.type);
        message.put("isBlocked", false);
        Map<String, Object> json = new LinkedHashMap<>();
        long session = m.roomId != 0 ? m.roomId : viewer != null && viewer.userId == m.toId ? m.fromId : m.toId;
        json.put("sessionId", session);
        json.put("chatroomId", m.roomId != 0 ? String.valueOf(m.roomId) : null);
        json.put("state", 200);
        json.put("message", message);
        json.put("fromUser", user0(m.fromId).viewedBy(viewer));
        return json;
    }

    private static Map<String, Object> wrap(Stored m, Accounts.User viewer) {
        Map<String, Object> wrap = new LinkedHashMap<>();
        wrap.put("message", json(m, viewer));
        return wrap;
    }

    /** The notification text of a message. */
    private static String preview(Stored m) {
        switch (m.type) {
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            default:
                return m.content;
        }
    }

    private static Mark mark(Accounts.User owner, Accounts.User other) {
        String key = owner.userId + ":" + other.userId;
        Mark mark = MARKS.get(key);
        if (mark == null) {
            mark = new Mark();
            MARKS.put(key, mark);
        }
        return mark;
    }

    private static Accounts.User user0(long userId) {
        Accounts.User user = Accounts.byId(userId);
        return user != null ? user : new Accounts.User();
    }

    private static Long cursor(ChatServer.Call call) throws ChatServer.ApiError {
        return call.param("cursor") == null ? null : call.longParam("cursor");
    }

    private static int size(ChatServer.Call call) throws ChatServer.ApiError {
        return call.param("size") == null ? 20 : (int) call.longParam("size");
    }

    /** Now, but strictly after the last time handed out, so messages keep their order. */
    private static long time() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}
