// Stand-in for the app's backend REST server: a small working replacement with in-memory state,
// served over HTTP on 127.0.0.1 in the app's own process. The app reaches it through the base URL
// setting `zalnorio.api.url` that ApiClient reads. Each group of endpoints lives in its own *Routes
// class; every answer is computed from what was sent and from the state built by earlier requests.
package chatservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public final class ChatServer {
    public static final String URL_SETTING = "zalnorio.api.url";
    static final Logger LOG = Logger.getLogger("chatservice");
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One endpoint: returns the reply's data (null for none) or throws ApiError for a failed reply. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static HttpServer server;
    private static String baseUrl;

    static {
        Accounts.register();
        Files.register();
        RoomRoutes.register();
        MessageRoutes.register();
        PeopleRoutes.register();
        MeRoutes.register();
        SystemRoutes.register();
    }

    private ChatServer() {
    }

    static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    static void onReset(Runnable reset) {
        RESETS.add(reset);
    }

    /**
     * Starts the server once per process on the port the URL setting names (a free port when it is
     * unset, which then fills the setting) and returns the base URL.
     */
    public static synchronized String start() throws IOException {
        if (server != null) return baseUrl;
        String setting = System.getProperty(URL_SETTING);
        int port = setting == null ? 0 : URI.create(setting).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ChatServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chatservice");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(URL_SETTING, baseUrl);
        return baseUrl;
    }

    /** Forgets every account, room, message and file. */
    public static synchronized void reset() {
        for (Runnable r : RESETS) r.run();
    }

    public static String baseUrl() {
        return baseUrl;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Call call = new Call(exchange, path);
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith(Files.PATH)) {
                body = Files.read(path.substring(Files.PATH.length()));
                type = "application/octet-stream";
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            } else {
                Route route = ROUTES.get(path);
                if (route == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("currentTime", System.currentTimeMillis());
                try {
                    Object data;
                    synchronized (ChatServer.class) {
                        data = route.handle(call);
                    }
                    reply.addProperty("code", 200);
                    reply.addProperty("msg", "success");
                    if (data instanceof Page) {
                        reply.add("data", GSON.toJsonTree(((Page) data).items));
                        reply.add("pageInfo", GSON.toJsonTree(((Page) data).info()));
                    } else {
                        reply.add("data", GSON.toJsonTree(data));
                    }
                } catch (ApiError e) {
                    reply.addProperty("code", e.code);
                    reply.addProperty("msg", e.getMessage());
                }
                LOG.info(exchange.getRequestMethod() + " /" + path + " " + call.params + " -> " + reply);
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOG.warning("/" + path + " failed: " + e);
            body = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        for (String cookie : call.setCookies) exchange.getResponseHeaders().add("Set-Cookie", cookie);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A failed reply: the code and message the app reads. */
    public static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A list reply with its cursor: the next cursor is the index after the last item sent. */
    static class Page {
        final List<?> items;
        final Long next;

        Page(List<?> all, Long cursor, int size) {
            int from = cursor == null ? 0 : (int) Math.min(all.size(), cursor);
            int to = Math.min(all.size(), from + Math.max(size, 1));
            items = new ArrayList<>(all.subList(from, to));
            next = to < all.size() ? (long) to : null;
        }

        Map<String, Object> info() {
            Map<String, Object> info = new HashMap<>();
            info.put("hasMore", next != null);
            info.put("cursor", next);
            return info;
        }
    }

    /** One request: its query and form parameters, its body and its login cookie. */
    public static class Call {
        final Map<String, List<String>> params = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        final String path;
        final String token;
        byte[] body;

        Call(HttpExchange exchange, String path) throws IOException {
            this.path = path;
            parse(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            String found = null;
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String header : cookies) {
                    for (String pair : header.split(";")) {
                        String[] kv = pair.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("access_token")) found = kv[1];
                    }
                }
            }
            token = found;
        }

        private void parse(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], "UTF-8");
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        String require(String name) throws ApiError {
            String value = param(name);
            if (value == null || value.trim().isEmpty()) throw new ApiError(524, "missing " + name);
            return value;
        }

        long longParam(String name) throws ApiError {
            try {
                return Long.parseLong(require(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(524, "bad " + name);
            }
        }

        double doubleParam(String name) throws ApiError {
            try {
                return Double.parseDouble(require(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(524, "bad " + name);
            }
        }

        /** The signed-in account of this request's access_token cookie. */
        Accounts.User user() throws ApiError {
            Accounts.User user = token == null ? null : Accounts.byToken(token);
            if (user == null) throw new ApiError(521, "not logged in");
            return user;
        }
    }

    /** An id the app sent as text (a path part or one of a list); a bad one fails the reply. */
    static long parseId(String text) throws ApiError {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(524, "bad id " + text);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
