/*
 * Text message item whose body is the message's content field, read on each call.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.ITextMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public class TextMsg extends ITextMsgItem {

    private Msg msg;

    public TextMsg(UserInfo owner, Msg msg) {
        super(owner, msg);

        this.msg = msg;
    }

    @Override
    public String getTextMsg() {
        return msg.content;
    }

}
