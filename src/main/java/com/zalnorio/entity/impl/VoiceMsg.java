/*
 * Voice message item that reads the duration and voice URL from the message ext on each call.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.IVoiceMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public class VoiceMsg extends IVoiceMsgItem {

    private Msg msg;

    public VoiceMsg(UserInfo owner, Msg msg) {
        super(owner, msg);

        this.msg = msg;
    }

    @Override
    public int getDuration() {
        return msg.ext.duration;
    }

    @Override
    public boolean isPreparing() {
        // True only for an item constructed with a null Msg; the ext-based getters would throw for
        // such an item.
        return msg == null;
    }

    @Override
    public String getVoicePath() {
        return msg.ext.voiceUrl;
    }

}
