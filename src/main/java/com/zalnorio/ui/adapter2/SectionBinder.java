/*
 * Renders section header rows: createViewHolder inflates item_section, whose root view is the
 * title TextView, and bindSection writes the item's section text into it.
 */
package com.zalnorio.ui.adapter2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.impl.SectionItem;

public class SectionBinder extends me.drakeet.multitype.ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The list must map only SectionItem to this binder, or this cast fails.
        bindSection((SectionViewHolder) holder, (SectionItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected SectionViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_section, parent, false);
        SectionViewHolder holder = new SectionViewHolder(v);
        return holder;
    }

    protected void bindSection(@NonNull SectionViewHolder holder, @NonNull SectionItem item) {
        holder.titleView.setText(item.getSection());
    }

    /**
     * This is an inner class rather than a static one, so each holder keeps a reference to its
     * SectionBinder.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            // The cast relies on item_section having a TextView as its root; any other root throws
            // ClassCastException here.
            titleView = (TextView) itemView;
        }
    }
}
