// Stand-in for the NetEase IM (NIM) SDK's parser of custom attachment JSON.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
