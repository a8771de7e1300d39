package com.zalnorio.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AddressEntity;
import com.zalnorio.ui.UiConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for saved address history with an optional header and footer view. Adapter
 * positions run header at 0, history entries after it and footer last; getItemViewType,
 * bindHistoryHolder and the grid span lookup all follow that layout. Tapping an entry returns its
 * latitude and longitude as the activity result and finishes the activity. The remove button
 * deletes the entry through historyDao off the UI thread before dropping it from the list.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private View headerView;
    private View footerView;
    private RecyclerView recyclerView;
    /**
     * View type ids for rows, the header and the footer; onCreateViewHolder uses them to choose
     * which view a holder wraps.
     */
    private int TYPE_ITEM = 1000, TYPE_HEADER = 1001, TYPE_FOOTER = 1002;
    /**
     * The adapter's own list of entries; setData refills it and the remove button takes entries
     * out of it.
     */
    private List<AddressEntity> history = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders come through here too; bindHistoryHolder returns early for
        // them.
        bindHistoryHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryHolder(parent, viewType);
    }

    public SearchHistoryAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    public HistoryViewHolder createHistoryHolder(ViewGroup parent, int viewType) {
        HistoryViewHolder mHistoryHolder;
        // Header and footer holders wrap the single views given to setHeaderView and
        // setFooterView. Their fields are never used, since binding returns early at those
        // positions.
        if (viewType == TYPE_FOOTER) {
            mHistoryHolder = new HistoryViewHolder(footerView);
        } else if (viewType == TYPE_HEADER) {
            mHistoryHolder = new HistoryViewHolder(headerView);
        } else {
            mHistoryHolder = new HistoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_location_history_list, parent, false));
        }
        return mHistoryHolder;
    }

    public void bindHistoryHolder(HistoryViewHolder holder, final int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        // With a header, position 3 maps to history index 2; without one, positions map one to
        // one.
        int finalPositon = position;
        if (hasHeader()) {
            finalPositon--;
        }
        AddressEntity address = history.get(finalPositon);
        holder.nameText.setText(address.historyPrimary);
        holder.contentLayout.setOnClickListener(v -> {
            finishWithLocation(v, address);
        });
        holder.removeButton.setOnClickListener(v -> {
            // Removes the entry from historyDao on a new thread, then from the in-memory list on
            // the UI thread, by entry, so a second tap before the refresh removes nothing else.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Repos.getInstance().historyDao().delete(address);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            history.remove(address);
                            SearchHistoryAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        });
    }

    @Override
    public int getItemCount() {
        // Example: five entries with both a header and a footer give 7, with the footer at
        // position 6.
        int dataCount = history == null ? 0 : history.size();
        int footer = footerView == null ? 0 : 1;
        int header = headerView == null ? 0 : 1;
        return dataCount + footer + header;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {
            // A view passed to the constructor is kept; the attached view is adopted only when
            // that field is null. Any exception from the span setup is printed and ignored.
            if (this.recyclerView == null && this.recyclerView != recyclerView) {
                this.recyclerView = recyclerView;
            }
            refreshGridSpan();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }


    private View inflateView(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    /**
     * Only one header is allowed, and a second call throws. The header gets full width and
     * wrap-content height, then is announced as inserted at position 0.
     */
    public void setHeaderView(View headerView) {
        if (hasHeader()) {
            throw new IllegalStateException("hearview has already exists!");
        } else {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.headerView = headerView;
            refreshGridSpan();
            notifyItemInserted(0);
        }
    }

    public void setFooterView(View footerView) {
        if (hasFooter()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.footerView = footerView;
            refreshGridSpan();
            // Read after footerView is set, so getItemCount() - 1 is the footer's own position.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    private void refreshGridSpan() {
        // Only a GridLayoutManager gets a span lookup. Other layout managers are left alone, and
        // nothing happens while no RecyclerView is known.
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
                gridLayoutManager.getSpanSizeLookup();
                // In a grid, header and footer positions take gridLayoutManager.getSpanCount() spans; every
                // other position takes 1.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeaderPosition(position) || isFooterPosition(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }
        }
    }

    private boolean hasHeader() {
        return headerView != null;
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        // The footer is always the last adapter position, so this relies on getItemCount counting
        // the header and footer.
        return hasFooter() && position == getItemCount() - 1;
    }

    /**
     * Copies the entries into the adapter's list, so later changes to the caller's list do not
     * show. A null list empties it, and in both cases the whole list is redrawn.
     */
    public void setData(List<AddressEntity> list) {
        if (list == null) {
            history.clear();
        } else {
            history.clear();
            history.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the three views of a history row; for header and footer holders the lookups run on the
     * supplied views.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private TextView nameText;
        private ImageView removeButton;

        public HistoryViewHolder(View view) {
            super(view);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            nameText = (TextView) view.findViewById(R.id.tv_location_name);
            removeButton = (ImageView) view.findViewById(R.id.iv_remove);
        }

    }

    /**
     * Sets the result on the activity that owns view, found through its context chain. If none is
     * found the tap does nothing. The coordinates go out as the extras lat and lng.
     */
    private void finishWithLocation(View view, AddressEntity address) {
        Activity activity = UiConfig.findActivity(view);
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("lat", address.latitude);
            data.putExtra("lng", address.longitude);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
