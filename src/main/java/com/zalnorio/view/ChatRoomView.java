/*
 * Extends the chat view contract with room callbacks: room deletion, showing a channel, showing
 * and updating room info, a message list and a list of history users.
 */
package com.zalnorio.view;

import com.zalnorio.entity.ChatRoomInfoDialogEntity;
import com.zalnorio.entity.IChannel;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.mvp.view.ChatView;
import com.zalnorio.service.response.ChatRoomInfo;

import java.util.List;

public interface ChatRoomView extends ChatView {
    void onChatRoomDeleted();

    void showChannel(IChannel channel);

    void showRoomInfo(ChatRoomInfo info);

    void showMessages(List<MsgItem> messages);

    void updateRoomInfo(ChatRoomInfo info);

    void showHistoryUsers(List<ChatRoomInfoDialogEntity> users);
}
