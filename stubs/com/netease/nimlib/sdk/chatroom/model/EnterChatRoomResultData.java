// Stand-in for the NetEase IM (NIM) SDK's answer to entering a chat room.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.StatusCode;

public class EnterChatRoomResultData {
    private final StatusCode status;

    public EnterChatRoomResultData(StatusCode status) {
        this.status = status;
    }

    public StatusCode getStatus() {
        return status;
    }
}
