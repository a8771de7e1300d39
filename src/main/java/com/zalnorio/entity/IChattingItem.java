/*
 * Per-conversation data implemented by SessionItem and StrangerItem; getSendTime takes a Context,
 * which SessionItem passes on to its time formatter.
 */
package com.zalnorio.entity;

import android.content.Context;

public interface IChattingItem
{
    /**
     * 最后一条聊天记录
     */
    String getLastMsg();

    String getSendTime(Context context);

    String getName();

    boolean isUnread();

    long getUserId();

    String getAvatar();

    int getSex();

    int getLastMsgType();
}
