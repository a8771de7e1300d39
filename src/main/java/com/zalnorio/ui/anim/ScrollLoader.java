/*
 * Every scroll callback of the list runs onScrolled, which compares the last visible row from the
 * LinearLayoutManager with the item count and, on a match, calls back through LoadMoreListener.
 * The listener's isProgressShown is the only guard against repeat requests, since each further
 * pixel of scroll calls onScrolled again.
 */
package com.zalnorio.ui.anim;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Loads more results when a list is scrolled down to its last row: the listener's onSearchDone is
 * asked for the next page, unless a load is already showing its progress.
 */
public class ScrollLoader extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private final LoadMoreListener listener;

    public ScrollLoader(LinearLayoutManager layoutManager, LoadMoreListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls ask for more; a list filled without scrolling asks nothing.
        if (dy <= 0) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // Example: with 20 items and row 19 visible, 19 >= 19 holds, so a load is asked for; an
        // empty list never asks.
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - 1
                && !listener.isProgressShown()) {
            listener.onSearchDone();
        }
    }

    public interface LoadMoreListener {
        /**
         * True while a load is running, so no further one is asked for.
         */
        boolean isProgressShown();

        /**
         * The list reached its end: load the next page of results.
         */
        void onSearchDone();
    }
}
