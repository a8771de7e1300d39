// Stand-in for the Qiniu upload SDK's upload manager: instead of the Qiniu hosts, the bytes go to
// the app's backend stand-in, POST <zalnorio.api.url>stub/upload?key=..&token=.., which answers in
// its reply envelope {code, msg, data}; data is the upload's JSON ({"key": ...}) handed on as
// Qiniu's reply, and a code other than 200 is the upload's failure. Only a loopback backend is ever contacted.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The options argument is ignored here, whereas the Qiniu SDK applies its extra parameters,
     * mime type and progress handler; useHttps from the Configuration is ignored too.
     */
    public ResponseInfo syncPut(File file, String key, String token, UploadOptions options) {
        return put(RequestBody.create(OCTET_STREAM, file), key, token);
    }

    public ResponseInfo syncPut(String filePath, String key, String token, UploadOptions options) {
        return syncPut(new File(filePath), key, token, options);
    }

    public ResponseInfo syncPut(byte[] data, String key, String token, UploadOptions options) {
        return put(RequestBody.create(OCTET_STREAM, data), key, token);
    }

    private ResponseInfo put(RequestBody body, String key, String token) {
        HttpUrl upload = HttpUrl.parse(System.getProperty("zalnorio.api.url", "https://api.chatservice.example/") + "stub/upload");
        if (upload == null) {
            return new ResponseInfo(ResponseInfo.NetworkError, "bad upload url", null);
        }
        HttpUrl url = upload.newBuilder()
                .addQueryParameter("key", key)
                .addQueryParameter("token", token)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            JSONObject json = null;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                // not a JSON reply: no response object
            }
            int status = response.code();
            if (status == 200 && json != null && json.has("code")) {
                // the stand-in's envelope: its code is the upload's status, its data the reply
                status = json.optInt("code");
                json = status == 200 ? json.optJSONObject("data") : new JSONObject().put("error", json.optString("msg"));
            }
            String error = null;
            if (status != 200) {
                error = json != null && json.has("error") ? json.optString("error") : text;
            }
            return new ResponseInfo(status, error, json);
        } catch (IOException | JSONException e) {
            return new ResponseInfo(ResponseInfo.NetworkError, e.toString(), null);
        }
    }
}
