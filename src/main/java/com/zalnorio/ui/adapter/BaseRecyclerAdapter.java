/*
 * Ties adapters of this kind to BaseViewHolder through the VH bound and adds nothing else to
 * RecyclerView.Adapter.
 */
package com.zalnorio.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of adapters whose rows keep their views in a BaseViewHolder.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Holds a row's views; subclasses look them up once in their constructor. It also works as a
     * plain view tag for list views.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            // Only keeps itemView; the views come from subclasses.
            super(itemView);
        }
    }
}
