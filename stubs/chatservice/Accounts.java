// Stand-in backend (see ChatServer): the accounts, their login tokens and IM tokens, SMS verify
// codes, registration by phone or by a third-party account, password login and change, account
// binding, profile update and invitation codes. A visitor who is not signed in gets a
// session token in the access_token cookie, so the verified number or the declined third-party
// profile is tied to the registration call that follows it.
package chatservice;

import com.netease.nimlib.sdk.ImServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Accounts {
    /** One account; the public fields are what the app's UserInfo reads. */
    static final class User {
        long userId;
        String aliceId;
        String mobile;
        String loginType = "mobile";
        String nick;
        String avatar = "";
        int sex;
        String desc = "";
        int age;
        String constellation = "";
        int relation;
        long birthday;
        String serialnumber;
        long createTime = System.currentTimeMillis();
        long updateTime = createTime;
        transient String password;
        transient String imToken;
        transient String inviteCode;
        /** Bound third-party accounts by platform name: uid, name, icon. */
        transient Map<String, Map<String, String>> bound = new LinkedHashMap<>();

        /** This account as the viewer sees it: relation 1 when it is in the viewer's contacts. */
        User viewedBy(User viewer) {
            User copy = ChatServer.GSON.fromJson(ChatServer.GSON.toJson(this), User.class);
            copy.relation = viewer != null && PeopleRoutes.isContact(viewer, this) ? 1 : 0;
            return copy;
        }
    }

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    /** The day of each month on which the next star sign begins. */
    private static final int[] SIGN_STARTS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    static final Map<Long, User> USERS = new LinkedHashMap<>();
    static final Map<String, User> TOKENS = new LinkedHashMap<>();
    /** The last verify code sent to each number. */
    private static final Map<String, String> CODES = new HashMap<>();
    /** What a session token (a visitor's or a signed-in user's) has proven so far. */
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    /** Issued invitation codes and the account each was issued to. */
    private static final Map<String, User> INVITES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextId = 10001;

    /** A session's verified number and the third-party profile the server declined. */
    private static final class Session {
        String mobile;
        Map<String, String> thirdParty;
    }

    static {
        ChatServer.onReset(() -> {
            USERS.clear();
            TOKENS.clear();
            CODES.clear();
            SESSIONS.clear();
            INVITES.clear();
            nextId = 10001;
        });
    }

    private Accounts() {
    }

    static void register() {
        ChatServer.route("api/yunxin/token", call -> {
            User user = call.user();
            user.imToken = UUID.randomUUID().toString().replace("-", "");
            ImServer.registerToken(String.valueOf(user.userId), user.imToken);
            Map<String, String> token = new LinkedHashMap<>();
            token.put("accessToken", user.imToken);
            return token;
        });
        ChatServer.route("api/common/sendCode", call -> {
            String mobile = call.require("mobile").trim();
            if (!mobile.matches("[+]?[0-9]{5,15}")) throw new ChatServer.ApiError(524, "bad mobile");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(mobile, code);
            // This stub sends no text message, unlike a real SMS verify service, which would text
            // the code to the number; here the code only goes to the log.
            ChatServer.LOG.info("SMS to " + mobile + ": " + code);
            return null;
        });
        ChatServer.route("api/common/verifyCode", call -> {
            String mobile = call.require("mobile").trim();
            boolean ok = call.require("code").trim().equals(CODES.get(mobile));
            if (ok) session(call).mobile = mobile;
            return result(ok);
        });
        ChatServer.route("api/user/registerUser", call -> {
            Session session = call.token == null ? null : SESSIONS.get(call.token);
            if (session == null || session.mobile == null) throw new ChatServer.ApiError(524, "number not verified");
            if (byMobile(session.mobile) != null) throw new ChatServer.ApiError(523, "user already exists");
            User user = create(session.mobile, call.require("password"), call.require("nick"), sexParam(call));
            CODES.remove(session.mobile);
            SESSIONS.remove(call.token);
            return login(call, user);
        });
        ChatServer.route("api/login", call -> {
            String mobile = call.param("mobile");
            User user = null;
            if (mobile != null) {
                user = byMobile(mobile.trim());
            } else {
                String aliceId = call.require("aliceId").trim();
                for (User u : USERS.values()) if (aliceId.equals(u.aliceId)) user = u;
            }
            if (user == null) throw new ChatServer.ApiError(522, "user not found");
            if (user.password == null || !user.password.equals(call.param("password"))) {
                throw new ChatServer.ApiError(525, "wrong password");
            }
            return login(call, user);
        });
        ChatServer.route("api/user/changePassword", call -> {
            String mobile = call.require("mobile").trim();
            User user = byMobile(mobile);
            if (user == null) throw new ChatServer.ApiError(522, "user not found");
            if (!call.require("code").trim().equals(CODES.get(mobile))) throw new ChatServer.ApiError(525, "wrong code");
            user.password = call.require("password");
            user.updateTime = System.currentTimeMillis();
            CODES.remove(mobile);
            return login(call, user);
        });
        ChatServer.route("api/login/thirdParty", call -> {
            Map<String, String> profile = new LinkedHashMap<>();
            for (String key : new String[]{"platform", "uid", "name", "gender", "iconurl", "other"}) {
                profile.put(key, call.param(key));
            }
            String platform = call.require("platform");
            String uid = call.require("uid");
            User user = byBinding(platform, uid);
            if (user != null) return login(call, user);
            session(call).thirdParty = profile;
            throw new ChatServer.ApiError(526, "third app not registered");
        });
        ChatServer.route("api/user/registerUserByThirdParty", call -> {
            Session session = call.token == null ? null : SESSIONS.get(call.token);
            if (session == null || session.thirdParty == null) throw new ChatServer.ApiError(525, "no third-party sign-in");
            Map<String, String> p = session.thirdParty;
            if (byBinding(p.get("platform"), p.get("uid")) != null) throw new ChatServer.ApiError(527, "account already bound");
            User user = create(null, null, p.get("name") == null ? p.get("platform") : p.get("name"), sexOf(p.get("gender")));
            user.loginType = p.get("platform");
            user.avatar = p.get("iconurl") == null ? "" : p.get("iconurl");
            bind(user, p.get("platform"), p.get("uid"), p.get("name"), p.get("iconurl"));
            SESSIONS.remove(call.token);
            return login(call, user);
        });
        ChatServer.route("api/user/bindAccount", call -> {
            User user = call.user();
            String platform = call.require("platform");
            String uid = call.require("uid").trim();
            if (user.bound.containsKey(platform) || (platform.equals("mobile") && user.mobile != null)) {
                throw new ChatServer.ApiError(528, "already bound");
            }
            if (platform.equals("mobile")) {
                Session session = SESSIONS.get(call.token);
                if (session == null || !uid.equals(session.mobile)) throw new ChatServer.ApiError(524, "number not verified");
                if (byMobile(uid) != null) throw new ChatServer.ApiError(527, "number already bound");
                user.mobile = uid;
                session.mobile = null;
            } else {
                if (byBinding(platform, uid) != null) throw new ChatServer.ApiError(527, "account already bound");
                bind(user, platform, uid, call.param("name"), call.param("iconurl"));
            }
            return null;
        });
        ChatServer.route("api/user/getAccountBindInfo", call -> {
            User user = call.user();
            Map<String, Map<String, String>> info = new LinkedHashMap<>();
            if (user.mobile != null) {
                Map<String, String> mobile = new LinkedHashMap<>();
                mobile.put("userId", user.mobile);
                mobile.put("name", user.mobile);
                info.put("mobile", mobile);
            }
            info.putAll(user.bound);
            return info;
        });
        ChatServer.route("api/user/updatePersonal", call -> {
            User user = call.user();
            if (call.param("nick") != null && call.param("nick").trim().isEmpty()) throw new ChatServer.ApiError(524, "empty nick");
            if (call.param("nick") != null) user.nick = call.param("nick");
            if (call.param("sex") != null) user.sex = sexParam(call);
            if (call.param("description") != null) user.desc = call.param("description");
            if (call.param("avatar") != null) user.avatar = call.param("avatar");
            if (call.param("birthday") != null && call.longParam("birthday") > 0) {
                user.birthday = call.longParam("birthday");
                Calendar born = Calendar.getInstance();
                born.setTimeInMillis(user.birthday);
                Calendar now = Calendar.getInstance();
                int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
                if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
                user.age = Math.max(age, 0);
                int month = born.get(Calendar.MONTH);
                user.constellation = born.get(Calendar.DAY_OF_MONTH) < SIGN_STARTS[month] ? SIGNS[month] : SIGNS[(month + 1) % 12];
            }
            user.updateTime = System.currentTimeMillis();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("user", user);
            return reply;
        });
        ChatServer.route("api/invitation/generateCode", call -> {
            User user = call.user();
            if (user.inviteCode == null) {
                String code;
                do {
                    code = Long.toString(100000 + RANDOM.nextInt(900000), 36).toUpperCase() + user.userId % 100;
                } while (INVITES.containsKey(code));
                user.inviteCode = code;
                INVITES.put(code, user);
            }
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("result", user.inviteCode);
            return reply;
        });
        ChatServer.route("api/invitation/verificationInvitationCode", call ->
                result(INVITES.containsKey(call.require("invitaCode").trim().toUpperCase())));
    }

    /** The session of this request's token; a visitor without one gets a new token as a cookie. */
    private static Session session(ChatServer.Call call) {
        String token = call.token;
        if (token == null || (!TOKENS.containsKey(token) && !SESSIONS.containsKey(token))) {
            token = UUID.randomUUID().toString().replace("-", "");
            call.setCookies.add("access_token=" + token + "; Path=/; Max-Age=31536000");
        }
        Session session = SESSIONS.get(token);
        if (session == null) {
            session = new Session();
            SESSIONS.put(token, session);
        }
        return session;
    }

    private static Map<String, Boolean> result(boolean value) {
        Map<String, Boolean> reply = new LinkedHashMap<>();
        reply.put("result", value);
        return reply;
    }

    private static int sexParam(ChatServer.Call call) throws ChatServer.ApiError {
        int sex = (int) call.longParam("sex");
        if (sex < 0 || sex > 2) throw new ChatServer.ApiError(524, "bad sex");
        return sex;
    }

    /** The platforms' gender words: 1 male, 2 female, 0 unknown. */
    private static int sexOf(String gender) {
        if (gender == null) return 0;
        String g = gender.trim().toLowerCase();
        if (g.equals("1") || g.equals("m") || g.equals("male") || g.equals("男")) return 1;
        if (g.equals("2") || g.equals("f") || g.equals("female") || g.equals("女")) return 2;
        return 0;
    }

    private static void bind(User user, String platform, String uid, String name, String icon) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("userId", uid);
        info.put("name", name);
        info.put("icon", icon);
        user.bound.put(platform, info);
    }

    static User byBinding(String platform, String uid) {
        for (User user : USERS.values()) {
            Map<String, String> info = user.bound.get(platform);
            if (info != null && uid.equals(info.get("userId"))) return user;
        }
        return null;
    }

    static User create(String mobile, String password, String nick, int sex) {
        User user = new User();
        user.userId = nextId++;
        user.aliceId = String.valueOf(100000 + user.userId);
        user.serialnumber = String.valueOf(USERS.size() + 1);
        user.mobile = mobile;
        user.password = password;
        user.nick = nick;
        user.sex = sex;
        USERS.put(user.userId, user);
        return user;
    }

    static User byId(long userId) {
        return USERS.get(userId);
    }

    /** The account with this id; none fails the reply. */
    static User existing(long userId) throws ChatServer.ApiError {
        User user = USERS.get(userId);
        if (user == null) throw new ChatServer.ApiError(522, "user not found");
        return user;
    }

    static User byMobile(String mobile) {
        for (User user : USERS.values()) {
            if (mobile != null && mobile.equals(user.mobile)) return user;
        }
        return null;
    }

    static User byToken(String token) {
        return TOKENS.get(token);
    }

    /** The login reply: the user and a new access token, also set as the access_token cookie. */
    static Map<String, Object> login(ChatServer.Call call, User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user);
        call.setCookies.add("access_token=" + token + "; Path=/; Max-Age=31536000");
        Map<String, String> accessToken = new LinkedHashMap<>();
        accessToken.put("accessToken", token);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("user", user);
        reply.put("accessToken", accessToken);
        return reply;
    }

    static List<User> all() {
        return new ArrayList<>(USERS.values());
    }
}
