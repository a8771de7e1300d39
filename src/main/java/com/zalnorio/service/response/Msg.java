/*
 * Describes one message's content and media metadata, serializable and embeddable in Room rows.
 * Every constructor assigns messageId a fresh value from IdGenerator.nextId(). The make factories
 * set messageType and the matching Extra fields, leaving content null for media messages.
 */
package com.zalnorio.service.response;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

import com.zalnorio.service.IdGenerator;

import java.io.Serializable;

public class Msg implements Serializable {
    /**
     * These four codes are the ones AliceMsg converts to display items.
     */
    public static final int MSG_TEXT = 201;
    public static final int MSG_IMAGE = 202;
    public static final int MSG_VOICE = 203;
    public static final int MSG_VIDEO = 204;
    public static int MSG_CHAT_ROOM_INFO = 301;
    public long createTime;
    public String msgTip;
    public String serverId;
    public String content;
    @NonNull
    public String messageId;
    @Embedded
    public Extra ext;
    public int messageType;
    public boolean isBlocked;

    public Msg(String content, int messageType, Extra ext) {
        this.messageType = messageType;
        this.content = content;
        this.ext = ext;
        messageId = String.valueOf(IdGenerator.nextId());
    }

    /**
     * Also generates an id, so a message built without arguments still has the NonNull messageId.
     */
    public Msg() {
        this.messageId = String.valueOf(IdGenerator.nextId());
    }


    public static Msg makeText(String content) {
        // Text messages get an empty Extra rather than null.
        return new Msg(content, MSG_TEXT, new Extra());
    }

    public static Msg makeVideo(String videoUrl, int duration, int videoWidth, int videoHeight) {
        Extra extra = new Extra();
        extra.duration = duration;
        extra.videoWidth = videoWidth;
        extra.videoHeight = videoHeight;
        extra.videoUrl = videoUrl;
        return new Msg(null, MSG_VIDEO, extra);
    }

    public static Msg makeVoiceMsg(String voicepath, int duration) {
        Extra extra = new Extra();
        extra.duration = duration;
        extra.voiceUrl = voicepath;
        return new Msg(null, MSG_VOICE, extra);
    }

    public static Msg makeImg(String imagePath, int imageWidth, int imageHeight) {
        Extra extra = new Extra();
        extra.imageWidth = imageWidth;
        extra.imageHeight = imageHeight;
        extra.imageUrl = imagePath;
        return new Msg(null, MSG_IMAGE, extra);
    }

    public String getMsgId() {
        return messageId;
    }

    /**
     * Replaces the id with a new one, which also changes the Room primary key of an AliceMsg
     * holding this message.
     */
    public void resetMsgId() {
        messageId = String.valueOf(IdGenerator.nextId());
    }


    /**
     * Its columns are stored inline with the Msg; Ignore keeps chatroom out of Room.
     */
    public static class Extra implements Serializable {

        public String distance;

        public int duration;

        public String voiceUrl;

        public String videoUrl;
        public int videoWidth;
        public int videoHeight;
        public int imageWidth;
        public int imageHeight;
        public String imageUrl;

        @Ignore
        public ChatRoomInfo chatroom;

    }
}
