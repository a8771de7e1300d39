/*
 * Voice message item that hands the owner and message to BaseMsgItem; subclasses such as VoiceMsg
 * supply the int duration, the voice file path and whether the item is still preparing.
 */
package com.zalnorio.entity;

import com.zalnorio.entity.impl.BaseMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public abstract class IVoiceMsgItem extends BaseMsgItem {

    public IVoiceMsgItem(UserInfo owner, Msg msg) {
        super(owner, msg);
    }

    /**
     * 语音播放时长
     */
    public abstract int getDuration();

    public abstract boolean isPreparing();

    // 语音文件地址
    public abstract String getVoicePath();

}
