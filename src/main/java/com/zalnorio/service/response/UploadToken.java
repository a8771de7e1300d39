/*
 * Holds a key and a token; only getters are exposed, so neither can be set here.
 */
package com.zalnorio.service.response;

public class UploadToken {
    private String key;
    private String token;

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
