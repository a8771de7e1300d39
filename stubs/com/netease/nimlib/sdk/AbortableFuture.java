// Stand-in for the NetEase IM (NIM) SDK's abortable request: abort() drops an outcome not yet delivered.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
