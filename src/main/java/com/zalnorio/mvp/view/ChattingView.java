/*
 * Contract for the session list: loading, the items to show, the boxed result of a delete, and a
 * kicked-out notice.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.entity.IChattingItem;

import java.util.List;

/**
 * Session list page.
 */
public interface ChattingView extends BaseView {
    void showLoading();

    void hideLoading();

    void setItems(List<? extends IChattingItem> items);

    void showDeleteResult(Boolean success);

    void showKickedOut();
}
