/*
 * Creates rows for SessionEntityItem entries by inflating item_session_entity_item;
 * onBindViewHolder casts the holder and item and passes them to bindSession. Every row shows the
 * layout as inflated, since bindSession leaves the view unchanged.
 */
package com.zalnorio.ui.adapter2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.R;
import com.zalnorio.entity.SessionEntityItem;

public class SessionEntityBinder extends me.drakeet.multitype.ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindSession((SessionEntityViewHolder) holder, (SessionEntityItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected SessionEntityViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row to parent itself; parent
        // still supplies the layout params.
        View v = inflater.inflate(R.layout.item_session_entity_item, parent, false);
        SessionEntityViewHolder holder = new SessionEntityViewHolder(v);
        return holder;
    }

    protected void bindSession(@NonNull SessionEntityViewHolder holder, @NonNull SessionEntityItem item) {
    }

    /**
     * Holds only the root view and looks up no child views.
     */
    static class SessionEntityViewHolder extends RecyclerView.ViewHolder {
        public SessionEntityViewHolder(View itemView) {
            super(itemView);
        }
    }
}
