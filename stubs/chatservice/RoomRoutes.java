// Stand-in backend (see ChatServer): the chat rooms, their positions, visitors and heartbeats.
// Positions are level-20 pixels of the Web Mercator plane (x east, y south), the app's ChatRoomInfo
// x/y. A room's bubble is anchored at its bottom-left corner and reaches FOOTPRINT pixels right and
// up; two rooms may not overlap. A room lives for the lifetime setting (system property
// chatservice.room.lifetime, seconds, default two hours) from its creation:
// its lifeline percentage falls with time, and at 0 (or once its owner deletes it) it is closed.
package chatservice;

import com.netease.nimlib.sdk.ImServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RoomRoutes {
    static final String LIFETIME_SETTING = "chatservice.room.lifetime";
    static final int FOOTPRINT_WIDTH = 400;
    static final int FOOTPRINT_HEIGHT = 160;
    /** A visitor counts as online while its last enter or heartbeat is this recent. */
    static final long ONLINE_MS = 30_000;
    /** getPushUserNum counts the other accounts whose last reported position is within this distance. */
    static final double PUSH_RADIUS_M = 5_000;
    static final String[] TYPES = {"ASK", "CHAT", "ACTIVITIES"};

    static final class Room {
        long id;
        int x;
        int y;
        double lng;
        double lat;
        String title;
        String address;
        String type;
        long createTime = System.currentTimeMillis();
        long lifetimeMs;
        boolean deleted;
        Accounts.User creator;
        final Map<Long, Long> online = new LinkedHashMap<>();
        final Set<Long> visitors = new LinkedHashSet<>();

        int lifeLeftPercent() {
            if (deleted) return 0;
            long left = createTime + lifetimeMs - System.currentTimeMillis();
            return left <= 0 ? 0 : (int) Math.min(100, (left * 100 + lifetimeMs - 1) / lifetimeMs);
        }

        boolean live() {
            return lifeLeftPercent() > 0;
        }

        boolean overlaps(int ox, int oy) {
            return Math.abs(ox - x) < FOOTPRINT_WIDTH && Math.abs(oy - y) < FOOTPRINT_HEIGHT;
        }

        /** The room as the app's ChatRoomInfo reads it. */
        Map<String, Object> view() {
            long now = System.currentTimeMillis();
            int onlineCount = 0;
            for (long seen : online.values()) {
                if (now - seen < ONLINE_MS) onlineCount++;
            }
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("chatroomId", id);
            v.put("title", title);
            v.put("address", address);
            v.put("type", type);
            v.put("lifeLeftPercent", lifeLeftPercent());
            v.put("createTime", createTime);
            v.put("x", x);
            v.put("y", y);
            v.put("creator", creator);
            v.put("onlineUserCount", onlineCount);
            v.put("totalUserCount", visitors.size());
            v.put("totalTimeInSec", (now - createTime) / 1000);
            return v;
        }

        Map<String, Object> wrap() {
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("chatroom", view());
            return w;
        }
    }

    static final Map<Long, Room> ROOMS = new LinkedHashMap<>();
    private static long nextId = 1;
    private static long nextInfoId = 1;

    static {
        // Room ids are never handed out twice, not even after a reset.
        ChatServer.onReset(ROOMS::clear);
    }

    private RoomRoutes() {
    }

    static void register() {
        ChatServer.route("api/chatroom/recommendList", call -> {
            long x = call.longParam("x");
            long y = call.longParam("y");
            long w = call.longParam("width");
            long h = call.longParam("height");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Room room : ROOMS.values()) {
                if (room.live() && room.x >= x && room.x <= x + w && room.y >= y && room.y <= y + h) {
                    list.add(room.view());
                }
            }
            return roomList(list);
        });
        ChatServer.route("api/chatroom/listByIds", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : call.params("chatroomIds[]")) {
                Room room = ROOMS.get(ChatServer.parseId(id));
                if (room != null && !room.deleted) list.add(room.view());
            }
            return roomList(list);
        });
        ChatServer.route("api/chatroom/recommendPosition", call -> {
            double lng = call.doubleParam("lng");
            double lat = call.doubleParam("lat");
            long type = call.longParam("type");
            long index = call.longParam("index");
            String wanted = type >= 1 && type <= TYPES.length ? TYPES[(int) type - 1] : null;
            List<Room> candidates = new ArrayList<>();
            for (Room room : ROOMS.values()) {
                if (room.live() && room.type != null && room.type.equals(wanted)) candidates.add(room);
            }
            if (candidates.isEmpty()) {
                for (Room room : ROOMS.values()) if (room.live()) candidates.add(room);
            }
            candidates.sort((a, b) -> Double.compare(SystemRoutes.distance(lat, lng, a.lat, a.lng), SystemRoutes.distance(lat, lng, b.lat, b.lng)));
            Map<String, Object> point = new LinkedHashMap<>();
            Room pick = candidates.isEmpty() ? null : candidates.get((int) (Math.abs(index) % candidates.size()));
            point.put("x", pick == null ? lng : pick.lng);
            point.put("y", pick == null ? lat : pick.lat);
            return point;
        });
        ChatServer.route("api/chatroom/checkPosition", call -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("result", !overlapsAny((int) call.longParam("x"), (int) call.longParam("y")));
            return result;
        });
        ChatServer.route("api/chatroom/create", call -> {
            Accounts.User user = call.user();
            int x = (int) call.longParam("x");
            int y = (int) call.longParam("y");
            if (overlapsAny(x, y)) throw new ChatServer.ApiError(601, "chatroom overlaps another one");
            Room room = new Room();
            room.id = nextId++;
            room.x = x;
            room.y = y;
            room.title = call.require("title");
            room.address = call.param("address");
            room.type = call.require("type");
            room.lng = call.doubleParam("lng");
            room.lat = call.doubleParam("lat");
            room.creator = user;
            room.lifetimeMs = Long.getLong(LIFETIME_SETTING, 7200L) * 1000;
            ROOMS.put(room.id, room);
            return room.wrap();
        });
        ChatServer.route("api/chatroom/enter", call -> {
            Accounts.User user = call.user();
            Room room = liveRoom(call);
            room.online.put(user.userId, System.currentTimeMillis());
            room.visitors.add(user.userId);
            pushRoomInfo(room);
            return room.wrap();
        });
        ChatServer.route("api/chatroom/heartbeat", call -> {
            Accounts.User user = call.user();
            Room room = room(call);
            if (!room.online.containsKey(user.userId)) throw new ChatServer.ApiError(604, "not in this chatroom");
            if (room.live()) room.online.put(user.userId, System.currentTimeMillis());
            return room.wrap();
        });
        ChatServer.route("api/chatroom/exit", call -> {
            Accounts.User user = call.user();
            Room room = room(call);
            if (room.online.remove(user.userId) == null) throw new ChatServer.ApiError(604, "not in this chatroom");
            pushRoomInfo(room);
            return room.wrap();
        });
        ChatServer.route("api/chatroom/getHistoryUserList", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long userId : room(call).visitors) {
                Accounts.User visitor = Accounts.byId(userId);
                if (visitor == null) continue;
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("nick", visitor.nick);
                entry.put("aliceId", visitor.aliceId);
                entry.put("sex", visitor.sex == 1 ? "MALE" : "FEMALE");
                list.add(entry);
            }
            return list;
        });
        ChatServer.route("api/chatroom/getPushUserNum", call -> {
            Accounts.User user = call.user();
            double lng = call.doubleParam("lng");
            double lat = call.doubleParam("lat");
            int count = 0;
            for (Accounts.User near : SystemRoutes.usersNear(lat, lng, PUSH_RADIUS_M)) {
                if (near.userId != user.userId) count++;
            }
            return count;
        });
        ChatServer.route("api/chatroom/deleteChatroom", call -> {
            Accounts.User user = call.user();
            Room room = room(call);
            if (room.creator.userId != user.userId) throw new ChatServer.ApiError(403, "only the creator may close the chatroom");
            room.deleted = true;
            return true;
        });
    }

    /** Whether the room is there and still open; room message adds refuse with 602 otherwise. */
    static boolean roomExists(long roomId) {
        Room room = ROOMS.get(roomId);
        return room != null && room.live();
    }

    /** Whether the account has entered the room (and not left); room message adds refuse with 604 otherwise. */
    static boolean isInRoom(Accounts.User user, long roomId) {
        Room room = ROOMS.get(roomId);
        return room != null && room.online.containsKey(user.userId);
    }

    /** Tells the accounts in the room its new state (online count, lifeline) as a type-301 message. */
    private static void pushRoomInfo(Room room) {
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("chatroom", room.view());
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("messageId", "i" + nextInfoId++);
        msg.put("messageType", 301);
        msg.put("createTime", System.currentTimeMillis());
        msg.put("ext", ext);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("chatroomId", String.valueOf(room.id));
        info.put("message", msg);
        ImServer.deliverToRoom(String.valueOf(room.id), "", null, ChatServer.GSON.toJson(info));
    }

    private static Map<String, Object> roomList(List<Map<String, Object>> list) {
        Map<String, Object> wrap = new LinkedHashMap<>();
        wrap.put("chatroomList", list);
        return wrap;
    }

    private static boolean overlapsAny(int x, int y) {
        for (Room room : ROOMS.values()) {
            if (room.live() && room.overlaps(x, y)) return true;
        }
        return false;
    }

    /** The room the call names (chatroomId), whatever its state; 602 when there is none. */
    private static Room room(ChatServer.Call call) throws ChatServer.ApiError {
        Room room = ROOMS.get(ChatServer.parseId(call.require("chatroomId")));
        if (room == null) throw new ChatServer.ApiError(602, "chatroom not found");
        return room;
    }

    private static Room liveRoom(ChatServer.Call call) throws ChatServer.ApiError {
        Room room = room(call);
        if (!room.live()) throw new ChatServer.ApiError(602, "chatroom is closed");
        return room;
    }
}
