// Stand-in for the NetEase IM (NIM) SDK's event observer: one event at a time, on the main thread.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
