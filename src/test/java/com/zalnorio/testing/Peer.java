package com.zalnorio.testing;

import chatservice.ChatServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Another user's device: an account registered over plain HTTP, which then talks to the backend
 * stand-in with its own login cookie while the app is signed in as someone else, or as nobody.
 */
public final class Peer {
    /**
     * Every cookie received is appended here, and the whole list is sent with each request
     * whatever its url.
     */
    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient http = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            cookies.addAll(list);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return cookies;
        }
    }).build();
    public final long id;

    /** Registers a new account with the number (password TestAccounts.PASSWORD), signed in on this device. */
    private Peer(String mobile, String nick) throws Exception {
        // The order matters. The code can be read only after sendCode has made the server log it,
        // and registration follows verification on the same cookies.
        post("api/common/sendCode", "nationCode=86&mobile=" + mobile);
        post("api/common/verifyCode", "mobile=" + mobile + "&code=" + TestAccounts.codeSentTo(mobile));
        JsonObject reply = post("api/user/registerUser", "password=" + TestAccounts.PASSWORD + "&nick=" + URLEncoder.encode(nick, "UTF-8") + "&sex=1");
        // The new id is read from data.user.userId in the registration reply.
        id = reply.getAsJsonObject("data").getAsJsonObject("user").get("userId").getAsLong();
    }

    public static Peer register(String nick) throws Exception {
        return new Peer(TestAccounts.newMobile(), nick);
    }

    public static Peer register(String mobile, String nick) throws Exception {
        return new Peer(mobile, nick);
    }

    /** Sends a text to the user; returns the reply's code. */
    public int sendText(long to, String text) throws Exception {
        return post("api/message/add/text", "toUserId=" + to + "&content=" + URLEncoder.encode(text, "UTF-8"))
                .get("code").getAsInt();
    }

    /**
     * Uploads the bytes as the app does (kind picture, voice or video: a token, then the upload
     * stand-in) and sends them to the user with the add call's other fields; returns the url.
     */
    public String sendMedia(long to, String kind, String type, byte[] bytes, String fields) throws Exception {
        // Asks for an upload token for the kind. The key in the reply names the stored file and
        // also ends the media url.
        JsonObject token = get("api/upload/token/" + kind + "?fileName=a.bin").getAsJsonObject("data");
        String key = token.get("key").getAsString();
        send("stub/upload?key=" + key + "&token=" + token.get("token").getAsString(),
                RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
        // The url joins the zalnorio.media.url system property and the key, so base b and key k1
        // give b/k1.
        String url = System.getProperty("zalnorio.media.url") + "/" + key;
        // The url field is named after the type, so type voice sends voiceUrl. fields is appended
        // as it stands, so its values must already be encoded.
        post("api/message/add/" + type, "toUserId=" + to + "&" + type + "Url=" + URLEncoder.encode(url, "UTF-8") + "&" + fields);
        return url;
    }

    /** Posts the form (name=value&..., values encoded) and returns the reply. */
    public JsonObject post(String path, String form) throws Exception {
        return send(path, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
    }

    public JsonObject get(String pathAndQuery) throws Exception {
        return send(pathAndQuery, null);
    }

    private JsonObject send(String path, RequestBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(ChatServer.baseUrl() + path);
        // A null body leaves the request a GET.
        if (body != null) request.post(body);
        try (Response r = http.newCall(request.build()).execute()) {
            // A reply that is not a JSON object makes getAsJsonObject throw. try-with-resources
            // closes the response either way.
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }
}
