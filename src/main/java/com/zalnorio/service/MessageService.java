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
    Flowable<Long> insertRecord(int sessionType,long msgTime);
    /**
     * minTime is a boxed Long, so callers may pass null.
     */
    Flowable<AliceResponse<List<AliceMsg>>> fetchMessages(int sessionType, long targetId, Long minTime);
    Flowable<Long> saveSession(AliceSession data);
    MsgItem buildMessageItem(int sessionType, AliceSession session, MsgItem record);
    Msg createTextMessage(int type, AliceSession session, String text);
    Msg createCustomMessage(int msgType, AliceSession session, String content, int dataType);
    void clearAll();
    void removeSession(long id);
    void updateMessage(long sessionId, AliceMsg msg);
    void removeMessage(String msgId);
    Observable<ChatRoomInfo> getChatRoomInfo();
    Msg createImageMessage(int sessionType,AliceSession session,String path);
    void clearRoom(String roomId);
    Msg createAudioMessage(int sessionType,AliceSession session,String path);
}
