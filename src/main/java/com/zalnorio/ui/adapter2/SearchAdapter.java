/*
 * Shows a search entry row with no data of its own, and a tap on it is forwarded to the
 * OnSearchListener set on the adapter.
 */
package com.zalnorio.ui.adapter2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.R;
import com.zalnorio.entity.impl.SearchItem;

public class SearchAdapter extends me.drakeet.multitype.ItemViewBinder<SearchItem, SearchAdapter.SearchViewHolder> {
    @Override
    @NonNull
    protected SearchViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_search_view, parent, false);
        return new SearchViewHolder(view);
    }

    /**
     * SearchItem carries nothing to show, so binding is empty.
     */
    @Override
    protected void onBindViewHolder(@NonNull SearchViewHolder holder, @NonNull SearchItem item) {
        // do nothing.
    }

    /**
     * An inner, non-static class, so onClick reads the adapter's current listener. A listener set
     * after rows exist still gets the taps, and a null listener makes a tap do nothing.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SearchViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSearch();
            }
        }
    }

    private OnSearchListener listener;

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public interface OnSearchListener {
        void onSearch();
    }
}
