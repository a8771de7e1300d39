/*
 * Image message item whose URL, width and height are read from the message's ext fields on each
 * call.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.IImageMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public class ImgMsg extends IImageMsgItem {

    /**
     * Holds the same Msg that was passed to the superclass.
     */
    private Msg msg;

    public ImgMsg(UserInfo owner, Msg msg) {
        super(owner, msg);

        this.msg = msg;
    }

    @Override
    public String getImagePath() {
        return msg.ext.imageUrl;
    }

    @Override
    public int getWidth() {
        return msg.ext.imageWidth;
    }

    @Override
    public int getHeight() {
        return msg.ext.imageHeight;
    }
}
