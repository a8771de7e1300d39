// Stand-in for the NetEase IM (NIM) SDK's pending request: its outcome goes to the callback set on it.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
