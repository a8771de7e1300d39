/*
 * Contract of the chat room service: an Observable of updates for one room, Flowable results for
 * creating and entering, and exit and restore calls that return nothing.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.CharRoomInfoWrap;

/**
 * Chat room service: creating a room, entering and leaving the current one, and its updates.
 */
public interface ChatRoomGateway {
    /**
     * Room info as the current room's heartbeat refreshes it.
     */
    Observable<CharRoomInfoWrap> observeRoom(long roomId);

    /**
     * x and y are the map cell of the room; lng and lat its position as decimal strings.
     */
    Flowable<AliceResponse<CharRoomInfoWrap>> createChatRoom(int x, int y, String title, String address, String country, String province, String city, String district, String generalize, String lng, String lat, String type);

    /**
     * Leaves the current room, if any, then enters roomId on the server and the IM service.
     */
    Flowable<CharRoomInfoWrap> enterChatRoom(long roomId);

    /**
     * Returns nothing, so callers cannot learn whether leaving succeeded.
     */
    void exitChatRoom();

    void restoreRoom();
}
