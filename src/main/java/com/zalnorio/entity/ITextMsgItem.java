/*
 * Text message item that hands the owner and message to BaseMsgItem and leaves the text body to
 * subclasses such as TextMsg.
 */
package com.zalnorio.entity;

import com.zalnorio.entity.impl.BaseMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public abstract class ITextMsgItem extends BaseMsgItem {

    public ITextMsgItem(UserInfo owner, Msg msg) {
        super(owner, msg);
    }

    public abstract String getTextMsg();

}
