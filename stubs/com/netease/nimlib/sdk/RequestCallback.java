// Stand-in for the NetEase IM (NIM) SDK's request callback: success, failure code or exception.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
