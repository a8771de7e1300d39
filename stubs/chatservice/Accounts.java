// Stand-in backend (see ChatServer): the accounts, their login tokens and IM tokens.
package chatservice;

import com.netease.nimlib.sdk.ImServer;

import java.util.ArrayList;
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

        /** This account as the viewer sees it: relation 1 when it is in the viewer's contacts. */
        User viewedBy(User viewer) {
            User copy = ChatServer.GSON.fromJson(ChatServer.GSON.toJson(this), User.class);
            copy.relation = viewer != null && PeopleRoutes.isContact(viewer, this) ? 1 : 0;
            return copy;
        }
    }

    static final Map<Long, User> USERS = new LinkedHashMap<>();
    static final Map<String, User> TOKENS = new LinkedHashMap<>();
    private static long nextId = 10001;

    static {
        ChatServer.onReset(() -> {
            USERS.clear();
            TOKENS.clear();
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
    }

    static User create(String mobile, String password, String nick, int sex) {
        User user = new User();
        user.userId = nextId++;
        user.aliceId = String.valueOf(100000 + user.userId);
        user.serialnumber = user.aliceId;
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
