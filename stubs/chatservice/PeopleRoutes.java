// Stand-in backend (see ChatServer): contacts, user info and search, blacklist and reports.
package chatservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PeopleRoutes {
    /** The reasons a user can be reported for: the server's dictionary, id -> text. */
    private static final Map<Integer, String> REASONS = new LinkedHashMap<>();
    /** Owner's user id -> the user ids in the owner's contact book, in the order added. */
    private static final Map<Long, Set<Long>> CONTACTS = new HashMap<>();
    /** Owner's user id -> the user ids the owner has blocked, in the order blocked. */
    private static final Map<Long, Set<Long>> BLOCKS = new HashMap<>();
    /** Each report received: reporter id, reported id, reason id. */
    static final List<long[]> REPORTS = new ArrayList<>();

    static {
        REASONS.put(1, "色情低俗");
        REASONS.put(2, "广告骚扰");
        REASONS.put(3, "政治敏感");
        REASONS.put(4, "违法犯罪");
        REASONS.put(5, "侮辱谩骂");
        REASONS.put(6, "其他");
        ChatServer.onReset(() -> {
            CONTACTS.clear();
            BLOCKS.clear();
            REPORTS.clear();
        });
    }

    private PeopleRoutes() {
    }

    static void register() {
        ChatServer.route("api/contactBook/list", call -> {
            Accounts.User me = call.user();
            return usersViewedBy(set(CONTACTS, me), me);
        });
        ChatServer.route("api/contactBook/add", call -> {
            Accounts.User me = call.user();
            Accounts.User other = other(call, "userId", me);
            set(CONTACTS, me).add(other.userId);
            return wrap(other.viewedBy(me));
        });
        ChatServer.route("api/contactBook/remove", call -> {
            Accounts.User me = call.user();
            Accounts.User other = other(call, "userId", me);
            set(CONTACTS, me).remove(other.userId);
            return wrap(other.viewedBy(me));
        });
        ChatServer.route("api/user/info", call -> {
            Accounts.User user = Accounts.existing(call.longParam("userId"));
            // Signed out, the card still shows; the relation is then that of a stranger.
            return wrap(user.viewedBy(call.token == null ? null : Accounts.byToken(call.token)));
        });
        ChatServer.route("api/search/user", call -> {
            String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
            Accounts.User viewer = call.token == null ? null : Accounts.byToken(call.token);
            List<Accounts.User> found = new ArrayList<>();
            String lower = keyword.toLowerCase(Locale.ROOT);
            // An empty keyword finds no one.
            for (Accounts.User user : keyword.isEmpty() ? new ArrayList<Accounts.User>() : Accounts.all()) {
                boolean byNick = user.nick != null && user.nick.toLowerCase(Locale.ROOT).contains(lower);
                boolean byAliceId = user.aliceId != null && user.aliceId.contains(keyword);
                // A phone number is found only whole.
                if (byNick || byAliceId || keyword.equals(user.mobile)) found.add(user.viewedBy(viewer));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userList", found);
            return data;
        });
        ChatServer.route("api/backlist/getStatusBlacklist", call -> {
            call.user();
            // Whether touserid has blocked userid: the settings screen asks (them, me), the send
            // path asks (me, them) before it uploads a message.
            Accounts.User user = Accounts.existing(call.longParam("userid"));
            Accounts.User toUser = Accounts.existing(call.longParam("touserid"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("result", isBlocked(toUser, user));
            return data;
        });
        ChatServer.route("api/backlist/addBackListToBack", call -> {
            Accounts.User me = owner(call);
            Accounts.User other = other(call, "touserid", me);
            String status = call.require("statu").trim();
            if (status.equals("1")) set(BLOCKS, me).add(other.userId);
            else if (status.equals("0")) set(BLOCKS, me).remove(other.userId);
            else throw new ChatServer.ApiError(524, "bad statu");
            return null;
        });
        ChatServer.route("api/backlist/getBlacklistByuserid", call -> {
            Accounts.User me = call.user();
            return usersViewedBy(set(BLOCKS, me), me);
        });
        ChatServer.route("api/reportinfor/getDictionaryList", call -> {
            List<Map<String, Object>> reasons = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : REASONS.entrySet()) {
                Map<String, Object> reason = new LinkedHashMap<>();
                reason.put("id", entry.getKey());
                reason.put("reason", entry.getValue());
                reasons.add(reason);
            }
            return reasons;
        });
        ChatServer.route("api/reportinfor/submitReportinFormation", call -> {
            Accounts.User me = owner(call);
            Accounts.User other = other(call, "touserid", me);
            int reason = (int) call.longParam("value");
            if (!REASONS.containsKey(reason)) throw new ChatServer.ApiError(524, "bad value");
            REPORTS.add(new long[]{me.userId, other.userId, reason});
            ChatServer.LOG.info("report: user " + me.userId + " reports " + other.userId + " for " + REASONS.get(reason));
            return wrap(other.viewedBy(me));
        });
    }

    /** Whether owner has other in the contact book. */
    static boolean isContact(Accounts.User owner, Accounts.User other) {
        Set<Long> ids = CONTACTS.get(owner.userId);
        return ids != null && ids.contains(other.userId);
    }

    /** Whether owner has blocked other (other's messages to owner are then refused). */
    static boolean isBlocked(Accounts.User owner, Accounts.User other) {
        Set<Long> ids = BLOCKS.get(owner.userId);
        return ids != null && ids.contains(other.userId);
    }

    /** The signed-in user, who must be the one the request's userid names. */
    private static Accounts.User owner(ChatServer.Call call) throws ChatServer.ApiError {
        Accounts.User me = call.user();
        if (call.longParam("userid") != me.userId) throw new ChatServer.ApiError(403, "not your account");
        return me;
    }

    /** The existing user named by the parameter, who is not the signed-in user. */
    private static Accounts.User other(ChatServer.Call call, String param, Accounts.User me) throws ChatServer.ApiError {
        Accounts.User other = Accounts.existing(call.longParam(param));
        if (other.userId == me.userId) throw new ChatServer.ApiError(524, "that is yourself");
        return other;
    }

    private static Set<Long> set(Map<Long, Set<Long>> sets, Accounts.User owner) {
        Set<Long> ids = sets.get(owner.userId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            sets.put(owner.userId, ids);
        }
        return ids;
    }

    private static List<Accounts.User> usersViewedBy(Set<Long> ids, Accounts.User viewer) {
        List<Accounts.User> users = new ArrayList<>();
        for (Long id : ids) {
            Accounts.User user = Accounts.byId(id);
            if (user != null) users.add(user.viewedBy(viewer));
        }
        return users;
    }

    private static Map<String, Object> wrap(Accounts.User user) {
        return Collections.<String, Object>singletonMap("user", user);
    }
}
