/*
 * Plain holder for a chat room's title and id as strings; both stay null until their setters run.
 */
package com.zalnorio.entity;

public class UPushChatRoomEntity {

    private String chatroomTitle;
    private String chatroomId;

    public String getChatroomTitle() {
        return chatroomTitle;
    }

    public void setChatroomTitle(String chatroomTitle) {
        this.chatroomTitle = chatroomTitle;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }
}
