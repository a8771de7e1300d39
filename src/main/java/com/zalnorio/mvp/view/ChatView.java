/*
 * Contract a chat presenter drives: loading, the message list and its history paging, picked
 * images, and the kicked-out and expired-session cases.
 */
package com.zalnorio.mvp.view;

import android.net.Uri;

import com.zalnorio.entity.MsgItem;

import java.util.List;

/**
 * Message list of a one-to-one chat or a chat room.
 */
public interface ChatView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * hasMore is true while older history can still be loaded.
     */
    void updateMessages(List<MsgItem> items, boolean hasMore);

    /**
     * A message just sent or resent, shown before the server has answered.
     */
    void addMessage(MsgItem item);

    void onImagePicked(Uri uri, int type);

    void onKickedOut();

    /**
     * The history cursor was saved; the next page of history may be requested.
     */
    void onCursorLoaded();

    /**
     * Paging of older history ends here, so no further history request is made through
     * onCursorLoaded.
     */
    void onNoMoreHistory();

    void handleSessionExpired();
}
