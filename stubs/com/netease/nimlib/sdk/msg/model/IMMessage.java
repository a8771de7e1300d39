// Stand-in for the NetEase IM (NIM) SDK's received message. One-to-one: session id is the sender's account.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    String getSessionId();

    String getFromNick();

    String getContent();

    /** The custom attachment made by the registered parser; null without one. */
    MsgAttachment getAttachment();
}
