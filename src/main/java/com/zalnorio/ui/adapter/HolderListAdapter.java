/*
 * Base ListView adapter built on view holders. getView creates a holder for a new row or recovers
 * it from the recycled view's tag, records the position, then calls bindViewHolder. Subclasses
 * must call super.bindViewHolder, which sets the bound flag that getView checks afterwards.
 * findViewHolderAt and refreshItem scan the visible rows of listView to rebind one item in place.
 */
package com.zalnorio.ui.adapter;

import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zalnorio.R;

/**
 * For List view only.
 */
public abstract class HolderListAdapter<T extends HolderListAdapter.BaseViewHolder> extends BaseAdapter {

    /**
     * A resource id serves as the tag key because View.setTag(int, Object) accepts only
     * application resource ids.
     */
    private final static int TAG_KEY = R.string.alice;

    /**
     * While null, findViewHolderAt returns null and refreshItem does nothing.
     */
    AbsListView listView;
    private boolean bound;

    abstract public int getViewTypeCount();

    public abstract T createViewHolder(ViewGroup root, int viewType);

    public void bindViewHolder(T holder, int position) {
        bound = true;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, and getItemId returns the same number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // The count comes from itemCount, which is 0 unless a subclass overrides it or getCount.
        return itemCount();
    }

    public int itemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        T holder;

        if (convertView == null) {
            holder = createViewHolder(parent, viewType);
            //noinspection ConstantConditions
            holder.getView().setTag(TAG_KEY, holder);

        } else {
            //noinspection unchecked
            holder = (T) convertView.getTag(TAG_KEY);
        }

        holder.position = position;
        // Reset before every bind, so a subclass that skips super is caught on each call, not only
        // the first.
        bound = false;
        bindViewHolder(holder, position);

        if (!bound) {
            throw new AndroidRuntimeException("adapter " + getClass().getSimpleName() + " did not call through to super.onBindViewHolder()");
        }
        return holder.getView();
    }


    public T findViewHolderAt(int position) {
        T result = null;
        if (listView != null) {
            final int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Matches the position last bound, so a recycled row that now shows another item
                // is not returned for its old position.
                final T holder = holderOf(listView.getChildAt(i));
                if (holder != null && holder.position == position) {
                    result = holder;
                    break;
                }
            }
        }
        return result;
    }

    public final void refreshItem(int position) {
        final T holder = findViewHolderAt(position);
        if (holder != null) {
            bindViewHolder(holder, position);
        }
    }

    private T holderOf(View view) {
        @SuppressWarnings("unchecked")
        final T viewHolder = (T) view.getTag(TAG_KEY);
        return viewHolder;
    }

    public static class BaseViewHolder {
        public final View itemView;
        // the position last bound to
        int position;

        public BaseViewHolder(View itemView) {
            if (itemView == null) {
                // A null itemView is rejected at once, since getView and the tag lookup both need
                // a view.
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public View getView() {
            return itemView;
        }

        public void recycle() {

        }
    }
}
