// Stand-in backend (see ChatServer): feedback sent from the Mine tab. (Profile updates and
// invitation codes are with the accounts in Accounts.)
package chatservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeRoutes {
    /** Feedback received, oldest first: userId, userText, pathImgs, appVersion, time. */
    private static final List<Map<String, Object>> FEEDBACK = new ArrayList<>();

    static {
        ChatServer.onReset(FEEDBACK::clear);
    }

    private MeRoutes() {
    }

    static void register() {
        ChatServer.route("api/helpImprove/savePictureInfo", call -> {
            Accounts.User user = call.user();
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("userId", user.userId);
            entry.put("userText", call.require("userText"));
            entry.put("pathImgs", call.param("pathImgs"));
            entry.put("appVersion", call.param("appVersion"));
            entry.put("time", System.currentTimeMillis());
            FEEDBACK.add(entry);
            ChatServer.LOG.info("feedback from " + user.userId + ": " + entry.get("userText"));
            return null;
        });
    }

    /** The feedback texts received so far, oldest first. */
    public static List<String> feedbackTexts() {
        List<String> texts = new ArrayList<>();
        synchronized (ChatServer.class) {
            for (Map<String, Object> entry : FEEDBACK) texts.add((String) entry.get("userText"));
        }
        return texts;
    }
}
