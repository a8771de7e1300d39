/*
 * Wraps a list of ChatRoomInfo in a field named chatroomList.
 */
package com.zalnorio.service.response;

import java.util.List;

public class ChatRoomListWrap {

    public List<ChatRoomInfo> chatroomList;
}
