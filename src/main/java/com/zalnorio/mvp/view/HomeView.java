/*
 * Contract for the main screen presenter; the two unread flags drive separate indicators, and
 * entering a room carries a Rect along with the channel.
 */
package com.zalnorio.mvp.view;

import android.graphics.Rect;

import com.zalnorio.entity.IChannel;
import com.zalnorio.entity.UploadVersionEntity;

/**
 * Main screen: unread badges, entering a chat room, relogin and the version check.
 */
public interface HomeView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * Unread one-to-one messages.
     */
    void showMessageUnread(boolean show);

    /**
     * Unread chat room messages.
     */
    void showChatRoomUnread(boolean show);

    void onEnterChatRoom(Rect rect, IChannel channel, boolean isJoined);

    void onReloginRequired();

    /**
     * Receives the whole version answer, so the view itself decides from forceUpdate whether the
     * update may be skipped.
     */
    void onVersionInfo(UploadVersionEntity entity);
}
