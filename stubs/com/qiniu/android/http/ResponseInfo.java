// Stand-in for the Qiniu upload SDK's upload answer: HTTP status, error text and the JSON reply.
package com.qiniu.android.http;

import org.json.JSONObject;

public final class ResponseInfo {
    /** Status of a request that got no HTTP answer. */
    public static final int NetworkError = -1;

    public final int statusCode;
    public final String error;
    public final JSONObject response;

    public ResponseInfo(int statusCode, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.error = error;
        this.response = response;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo:statusCode:" + statusCode + ", error:" + error + ", response:" + response + "}";
    }
}
