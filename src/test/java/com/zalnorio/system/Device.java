package com.zalnorio.system;

import chatservice.ChatServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnorio.testing.TestAccounts;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Another user's device: talks to the backend stand-in over plain HTTP with its own cookies. */
final class Device {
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
    long userId;

    /** Registers a new account with the number (password TestAccounts.PASSWORD), signed in on this device. */
    static Device register(String mobile, String nick) throws Exception {
        Device d = new Device();
        d.post("api/common/sendCode", "nationCode", "86", "mobile", mobile);
        d.post("api/common/verifyCode", "mobile", mobile, "code", TestAccounts.codeSentTo(mobile));
        JsonObject reply = d.post("api/user/registerUser", "password", TestAccounts.PASSWORD, "nick", nick, "sex", "1");
        d.userId = reply.getAsJsonObject("data").getAsJsonObject("user").get("userId").getAsLong();
        return d;
    }

    /** Posts the form (name, value, ...) and returns the reply. */
    JsonObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        try (Response r = http.newCall(new Request.Builder().url(ChatServer.baseUrl() + path).post(body.build()).build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }
}
