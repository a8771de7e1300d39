package com.zalnorio.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnorio.testing.TestAccounts;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The other side of a chat: an account registered through the app, then used over plain HTTP
 * with its own login cookie while the app is signed in as someone else.
 */
final class Peer {
    final long id;
    private String cookie;

    private Peer(long id) {
        this.id = id;
    }

    /** Registers (the app is then signed in as it) and logs in over HTTP. */
    static Peer register(String nick) throws Exception {
        String mobile = TestAccounts.newMobile();
        Peer peer = new Peer(TestAccounts.register(mobile, nick));
        JsonObject login = new Peer(0).post("api/login", "mobile=" + mobile + "&password=" + TestAccounts.PASSWORD);
        // the login cookie holds the reply's access token
        peer.cookie = "access_token=" + login.getAsJsonObject("data").getAsJsonObject("accessToken").get("accessToken").getAsString();
        return peer;
    }

    /** Sends a text to the user; returns the reply's code. */
    int sendText(long to, String text) throws Exception {
        return post("api/message/add/text", "toUserId=" + to + "&content=" + URLEncoder.encode(text, "UTF-8"))
                .get("code").getAsInt();
    }

    /**
     * Uploads the bytes as the app does (kind picture, voice or video: a token, then the upload
     * stand-in) and sends them to the user with the add call's other fields; returns the url.
     */
    String sendMedia(long to, String kind, String type, byte[] bytes, String fields) throws Exception {
        JsonObject token = get("api/upload/token/" + kind + "?fileName=a.bin").getAsJsonObject("data");
        String key = token.get("key").getAsString();
        read(open("stub/upload?key=" + key + "&token=" + token.get("token").getAsString(), bytes, "application/octet-stream"));
        String url = System.getProperty("zalnorio.media.url") + "/" + key;
        post("api/message/add/" + type, "toUserId=" + to + "&" + type + "Url=" + URLEncoder.encode(url, "UTF-8") + "&" + fields);
        return url;
    }

    JsonObject post(String path, String form) throws Exception {
        return read(open(path, form.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded"));
    }

    JsonObject get(String pathAndQuery) throws Exception {
        return read(open(pathAndQuery, null, null));
    }

    private HttpURLConnection open(String path, byte[] body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zalnorio.api.url") + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        return c;
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
