/*
 * Stores one chat message as a Room row tied to a session, and deserializes it from JSON where the
 * sender sits under fromUser. makeMsgItemList turns these rows into display items by message type.
 * DiffCallBack then compares an older item list with a newer one so only changed rows update.
 */
package com.zalnorio.service.response;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;

import com.zalnorio.entity.MsgItem;
import com.zalnorio.entity.impl.BaseMsgItem;
import com.zalnorio.entity.impl.ImgMsg;
import com.zalnorio.entity.impl.TextMsg;
import com.zalnorio.entity.impl.VideoMsg;
import com.zalnorio.entity.impl.VoiceMsg;
import com.zalnorio.repo.entity.AliceSession;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The primary key is the embedded message's messageId column (msg_ prefix), and the cascading
 * foreign key deletes a session's messages with its AliceSession row.
 */
@android.arch.persistence.room.Entity(primaryKeys = {"msg_messageId"},
        indices = {@Index(value = {"sessionId"})},
        foreignKeys = @ForeignKey(entity = AliceSession.class,
                parentColumns = "id",
                childColumns = "sessionId",
                onDelete = ForeignKey.CASCADE))

public class AliceMsg implements Serializable {
    //存放与获取都需要,所以没有添加Ignore
    public long sessionId;

    //群聊的时候存放聊天室id
    public String chatroomId;

    // Starts at 200, the same value as AliceResponse.SUCCESS.
    public int state = 200;
    // The prefix turns Msg's messageId into msg_messageId, the column named as primary key above.
    @Embedded(prefix = "msg_")
    @NonNull
    public Msg message;
    public int updateCount = 0;
    /**
     * 发送消息的人
     */
    @SerializedName("fromUser")
    @Embedded
    public UserInfo owner;

    public AliceMsg(long sessionId, UserInfo owner, @NonNull Msg message) {
        this.sessionId = sessionId;
        this.owner = owner;
        this.message = message;
    }


    public int getMsgType() {
        return message.messageType;
    }

    public Msg getMessage() {
        return message;
    }

    public UserInfo getOwner() {
        return owner;
    }

    /**
     * 包括发送中和发送成功的都转换
     */
    private MsgItem convertToMsgItem() {
        // A type outside the four media constants, such as MSG_CHAT_ROOM_INFO, leaves msgItem
        // null, and null is returned.
        BaseMsgItem msgItem = null;
        switch (getMsgType()) {
            case Msg.MSG_TEXT:
                msgItem = new TextMsg(getOwner(), getMessage());
                break;
            case Msg.MSG_IMAGE:
                msgItem = new ImgMsg(getOwner(), getMessage());
                break;
            case Msg.MSG_VOICE:
                msgItem = new VoiceMsg(getOwner(), getMessage());
                break;
            case Msg.MSG_VIDEO:
                msgItem = new VideoMsg(getOwner(), getMessage());
                break;
            default:
                break;
        }
        return msgItem;
    }


    // One output per input in the same order, so unrecognized types become null entries; an empty
    // input gives an empty list.
    public static List<MsgItem> makeMsgItemList(List<AliceMsg> aliceMsgs) {
        List<MsgItem> temp = new ArrayList<>();
        for (AliceMsg data : aliceMsgs) {
            temp.add(data.convertToMsgItem());
        }
        return temp;
    }

    // Null lists report size zero.
    public static class DiffCallBack extends DiffUtil.Callback {

        List<MsgItem> lastItems;
        List<MsgItem> msgItems;

        public DiffCallBack(List<MsgItem> lastItems, List<MsgItem> msgItems) {
            this.lastItems = lastItems;
            this.msgItems = msgItems;
        }

        @Override
        public int getOldListSize() {
            return lastItems == null ? 0 : lastItems.size();
        }

        @Override
        public int getNewListSize() {
            return msgItems == null ? 0 : msgItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            MsgItem oldItem = lastItems.get(oldItemPosition);
            MsgItem newItem = msgItems.get(newItemPosition);
            String oldMsgId = oldItem.getMsgId();
            String newMsgId = newItem.getMsgId();
            String msgServerId = newItem.getServerId();
            String oldServerId = oldItem.getServerId();

            // Matches on an unchanged local id, or when the new server id equals the old local id;
            // e.g. old msgId "42" against new msgId "7" with serverId "42" is the same item.
            if (oldMsgId.equals(newMsgId)) return true;
            if (oldMsgId.equals(msgServerId)) return true;

            // Otherwise a present old server id may match either id of the new item.
            return oldServerId != null && (oldServerId.equals(newMsgId)
                    || oldServerId.equals(msgServerId));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            MsgItem oldItem = lastItems.get(oldItemPosition);
            MsgItem newItem = msgItems.get(newItemPosition);
            // Only isFromSameUser is compared; other fields don't affect equality.
            return oldItem.isFromSameUser() == newItem.isFromSameUser();
        }
    }
}
