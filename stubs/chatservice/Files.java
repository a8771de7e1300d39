// Stand-in backend (see ChatServer): the upload store behind the Qiniu stand-in. An upload token
// names a key; the file posted under it is kept in memory and served back at files/<key>.
package chatservice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Files {
    static final String PATH = "files/";
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();

    static {
        ChatServer.onReset(() -> {
            FILES.clear();
            TOKENS.clear();
        });
    }

    private Files() {
    }

    static void register() {
        ChatServer.Route token = call -> {
            call.user();
            String name = call.param("fileName");
            String key = UUID.randomUUID().toString().replace("-", "")
                    + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            String upToken = UUID.randomUUID().toString();
            TOKENS.put(upToken, key);
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("key", key);
            reply.put("token", upToken);
            return reply;
        };
        ChatServer.route("api/upload/token/picture", token);
        ChatServer.route("api/upload/token/voice", token);
        ChatServer.route("api/upload/token/video", token);
        // Unlike Qiniu, which keeps an upload in a storage bucket, this stub holds the file in
        // this process's memory, so a reset or process exit loses it.
        ChatServer.route("stub/upload", call -> {
            String key = call.require("key");
            if (!key.equals(TOKENS.get(call.param("token")))) throw new ChatServer.ApiError(403, "bad upload token");
            FILES.put(key, call.body);
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("key", key);
            return reply;
        });
    }

    static synchronized byte[] read(String key) {
        return FILES.get(key);
    }
}
