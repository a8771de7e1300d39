/*
 * Video message item that reads the URL, size and duration from the message ext; the thumbnail
 * path is derived from the video URL.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.IVideoMsgItem;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

public class VideoMsg extends IVideoMsgItem {

    public static final String VFRAME = "?vframe/png/offset/0.01"; // 作为视频的封面

    private Msg msg;

    public VideoMsg(UserInfo owner, Msg msg) {
        super(owner, msg);

        this.msg = msg;
    }

    @Override
    public String getThumbImgPath() {

        // A path starting with "/" is returned as is; any other URL gets VFRAME appended, so
        // "v.mp4" becomes "v.mp4?vframe/png/offset/0.01". A null videoUrl throws
        // NullPointerException.
        return msg.ext.videoUrl.startsWith("/") ? msg.ext.videoUrl : (msg.ext.videoUrl + VFRAME);
    }

    @Override
    public int getThumbImgWidth() {
        return msg.ext.videoWidth;
    }

    @Override
    public int getThumbImgHeight() {
        return msg.ext.videoHeight;
    }

    @Override
    public String getVideoPath() {
        return msg.ext.videoUrl;
    }

    @Override
    public long getDuration() {
        return msg.ext.duration;
    }
}
