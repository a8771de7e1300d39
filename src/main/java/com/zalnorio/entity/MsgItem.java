/*
 * Common view of a chat message row: sender details, local and server ids, the underlying Msg,
 * creation time, a settable tip and a same-sender flag.
 */
package com.zalnorio.entity;

import com.zalnorio.service.response.Msg;

public interface MsgItem {


    String getTip();

    void setTip(String tip);

    long getUserId();

    String getDistance();        //距离

    String getName();            //用户名

    boolean isMale();           //是否为男性


    /**
     * 消息id           本地id
     */
    String getMsgId();

    /**
     * 消息id           服务id
     */
    String getServerId();

    Msg getMsg();

    /**
     * 创建时间
     */
    long getCreateTime();

    /**
     * 和上一条消息是否来自同一人
     */
    boolean isFromSameUser();

    void setFromSameUser(boolean isFromSameUser);

    /**
     * Send-state codes; because they are interface fields they are implicitly public static final.
     */
    int SEND_ING = 100,
            SEND_SUCCEED = 200,
            SEND_BLOCKED = 300,
            SEND_FAILED = 400,
            USER_LOGGED_OUT = 500;
}
