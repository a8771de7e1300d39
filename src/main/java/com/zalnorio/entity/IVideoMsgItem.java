/*
 * Video message item that hands the owner and message to BaseMsgItem; subclasses such as VideoMsg
 * must supply the thumbnail path and size, the video path, and the duration as a long.
 */
package com.zalnorio.entity;

import com.zalnorio.entity.impl.BaseMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public abstract class IVideoMsgItem extends BaseMsgItem {

    public IVideoMsgItem(UserInfo owner, Msg msg) {
        super(owner, msg);
    }

    public abstract String getThumbImgPath();

    public abstract int getThumbImgWidth();

    public abstract int getThumbImgHeight();

    public abstract String getVideoPath();

    public abstract long getDuration();
}
