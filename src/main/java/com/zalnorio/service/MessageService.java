/*
 * Declares the chat message operations for a session: preparing and paging stored messages,
 * fetching a server page with a minTime, and building text, voice, image and video messages. It
 * also covers resending an item, read marks, the current-session marker, the distance value and
 * listening for incoming messages.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import com.zalnorio.entity.MsgItem;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.service.response.Msg;

import java.util.List;

/**
 * getChatRoomInfo returns an Observable; the other asynchronous methods return a Flowable.
 */
public interface MessageService {
    Flowable<Long> prepareMessages(int sessionType,long sessionId);
    Flowable<AliceResponse<List<AliceMsg>>> fetchMessages(int sessionType, long targetId, Long minTime);
    Flowable<Long> loadOlderMessages(AliceSession session);
    /**
     * Unlike the create builders, which return a Msg, resend takes and returns a MsgItem.
     */
    MsgItem resendMessage(int sessionType, AliceSession session, MsgItem record);
    Msg createTextMessage(int type, AliceSession session, String text);
    Msg createVoiceMessage(int msgType, AliceSession session, String path, int duration);
    void observeIncomingMessages();
    void setCurrentSession(long sessionId);
    void markSessionRead(long sessionId, AliceMsg msg);
    void markMessageRead(String msgId);
    Observable<ChatRoomInfo> getChatRoomInfo();
    Msg createImageMessage(int sessionType,AliceSession session,String path);
    void setDistance(String distance);
    Msg createVideoMessage(int sessionType,AliceSession session,String path);
}
