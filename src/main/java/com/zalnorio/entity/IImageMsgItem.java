/*
 * Image message item that passes the owner and message to BaseMsgItem and leaves the image width,
 * height and path to subclasses such as ImgMsg.
 */
package com.zalnorio.entity;

import com.zalnorio.entity.impl.BaseMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public abstract class IImageMsgItem extends BaseMsgItem {


    public IImageMsgItem(UserInfo owner, Msg msg) {
        super(owner, msg);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getImagePath();

}
