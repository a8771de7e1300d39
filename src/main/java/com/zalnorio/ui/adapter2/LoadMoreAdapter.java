/*
 * Shows a fixed load-more layout for the EmptyMsgItem placeholder.
 */
package com.zalnorio.ui.adapter2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.R;

public class LoadMoreAdapter extends me.drakeet.multitype.ItemViewBinder<EmptyMsgItem, LoadMoreAdapter.LoadMoreViewHolder> {
    @Override
    @NonNull
    protected LoadMoreViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more, parent, false));
    }

    /**
     * Binding has nothing to do, because the layout is static and the placeholder carries no data.
     */
    @Override
    protected void onBindViewHolder(@NonNull LoadMoreViewHolder holder, @NonNull EmptyMsgItem item) {
        // do nothing.
    }

    /**
     * Keeps no view references, since nothing is updated after inflation.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
