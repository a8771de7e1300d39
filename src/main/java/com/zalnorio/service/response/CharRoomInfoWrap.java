/*
 * Wraps one ChatRoomInfo in a field named chatroom.
 */
package com.zalnorio.service.response;

public class CharRoomInfoWrap {
    public ChatRoomInfo chatroom;
}
