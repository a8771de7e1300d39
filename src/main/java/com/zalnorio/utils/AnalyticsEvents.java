/*
 * Holds analytics event id strings and one trackEvent method that passes an id to
 * MobclickAgent.onEvent with the given Context. Callers pass one of these constants. The analytics
 * service records the string value, not the field name.
 */
package com.zalnorio.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsEvents {

    // Chat Room
    public static final String ENTER_CHATROOM = "enter_chatroom"; //进入聊天室
    public static final String CREATE_CHATROOM = "create_chatroom"; //创建聊天室
    public static final String CHATROOM_SEND = "chatroom_send"; //在聊天室发消息
    public static final String CHATROOM_VOICE_SEND = "chatroom_voicesend"; //在聊天室发语音消息
    public static final String CHATROOM_ROOM_PROFILE = "chatroom_roomprofile";
    public static final String CHATROOM_USER_PROFILE = "chatroom_userprofile"; //查看聊天室用户信息

    // 1V1 Chat
    public static final String CHAT_1V1_SEND = "1V1chat_send"; //发起1V1聊天消息
    public static final String CHAT_1V1_VOICE_SEND = "1V1chat_voicesend"; //在1V1会话中发语音消息
    // ContactBook
    public static final String ADD_TO_CONTACT_BOOK = "addtocontactbook";
    public static final String REMOVE_FROM_CONTACT_BOOK = "removefromecontbook";
    // Map
    public static final String POSITION = "position"; //定位信息
    public static final String CHATROOM_HOLD = "chatroom_hold";
    // Chat Room
    public static final String CHATROOM_USERPROFILE_MESSAGE = "chatroom_userprofile_message";
    public static final String CHATROOM_USER_PROFILE_MESSAGE = "chatroom_user_profile_message";
    // Notify & Share
    public static final String OPEN_NOTIFY_CREATE_ROOM = "open_notify_create_room";
    public static final String EDIT_PROFILE = "edit_profile"; //点击编辑资料
    public static final String INVITE_SHARE = "invite_share";//邀请分享链接
    // Map
    public static final String LONG_LOCATION = "long_location";
    // Chat Room
    public static final String CLOSE_CHATROOM = "close_chatroom"; //关闭聊天室

    /**
     * The event string is sent unchanged, so renaming a constant's value starts a new event
     * series.
     */
    public static void trackEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
