// Stand-in for the NetEase IM (NIM) SDK's message service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface MsgService {
    /** Not chatting with anyone: every one-to-one message gets a notification. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Messages from the account the user is chatting with get no notification. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
