/*
 * instantiateItem creates and binds a holder, moves its view into the container and returns the
 * holder as the page key. isViewFromObject matches pages by that holder's itemView, and
 * destroyItem removes the same view. Subclasses supply only holder creation, binding and, if they
 * want, view types.
 */
package com.zalnorio.ui.anim;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter in the holder style: a subclass creates a holder for a page and binds it; this
 * class adds the holder's view to the pager, uses the holder as the page's key and removes the
 * view again when the pager drops the page.
 */
public abstract class HolderAdapterBase<T extends HolderAdapterBase.HolderBase> extends PagerAdapter {

    public abstract T createItemHolder(ViewGroup root, int viewType, int position);

    public abstract void bindItemHolder(T holder, int position);

    /**
     * All pages have view type 0 unless a subclass says otherwise.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view type comes from getItemViewType, 0 unless overridden.
        T holder = createItemHolder(container, getItemViewType(position), position);
        bindItemHolder(holder, position);
        // A view reused by the subclass may still hang in a parent from an earlier instantiation.
        ViewGroup parent = (ViewGroup) holder.itemView.getParent();
        if (parent != null) {
            parent.removeView(holder.itemView);
        }
        container.addView(holder.itemView);
        // The holder, not the view, is the page object; destroyItem and isViewFromObject cast it
        // back to HolderBase.
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; a holder the subclass keeps for reuse is still its own.
        container.removeView(((HolderBase) object).itemView);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Compared by identity: the page's object owns exactly this view.
        return ((HolderBase) object).itemView == view;
    }

    /**
     * One page's view.
     */
    public static class HolderBase {
        public final View itemView;

        public HolderBase(View itemView) {
            this.itemView = itemView;
        }
    }
}
