package com.zalnorio.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.ui.anim.HolderAdapterBase;
import com.zalnorio.ui.page.BasePage;

import java.util.ArrayList;

/**
 * Holder adapter whose items are BasePage objects. Creating a holder for a position takes that
 * page's root view and calls its onCreate, and binding does nothing.
 */
public class ItemListAdapter extends HolderAdapterBase<ItemListAdapter.ItemViewHolder>{
    private final ArrayList<BasePage> items;

    public ItemListAdapter(ArrayList<BasePage> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void bindItemHolder(ItemViewHolder holder, int position) {

    }

    @Override
    public ItemViewHolder createItemHolder(ViewGroup root, int viewType, int position) {
        // Because the position is passed in, each holder wraps one page's own view rather than an
        // inflated layout.
        BasePage basePage = items.get(position);
        View view = basePage.getRootView();
        basePage.onCreate();
        return new ItemViewHolder(view);
    }


    @Override
    public void finishUpdate(ViewGroup container) {
    }

    class ItemViewHolder extends HolderBase{

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
