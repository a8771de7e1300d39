/*
 * Shows stranger items as chat-list style rows using the item_chatting layout. bindStranger fills
 * the name, last message and unread marker from the item, always hides the send time and uses a
 * fixed inbox avatar. The holder registers itself as click listener once, in its constructor. A
 * tap opens the stranger screen through ActivityNavigator without reading the bound item.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.impl.StrangerItem;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.utils.ActivityNavigator;

public class StrangerBinder extends me.drakeet.multitype.ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindStranger((StrangerViewHolder) holder, (StrangerItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected StrangerViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_chatting, parent, false);
        StrangerViewHolder holder = new StrangerViewHolder(v);
        return holder;
    }

    protected void bindStranger(@NonNull StrangerViewHolder holder, @NonNull StrangerItem item) {
        holder.item = item;
        holder.lastMsgView.setText(item.getLastMsg());
        // The time view is hidden on every bind, so this row type never shows a time.
        holder.timeView.setVisibility(View.GONE);
        holder.nameView.setText(item.getName());
        // Visibility is written in both cases so a recycled holder does not keep the previous
        // item's unread marker.
        holder.unreadView.setVisibility(item.isUnread() ? View.VISIBLE : View.GONE);
        holder.avatarView.setImageResource(R.drawable.avator_inbox);
    }

    static class StrangerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StrangerItem item;
        private final TextView nameView;

        private final TextView lastMsgView;
        private final TextView timeView;
        private final ImageView avatarView;
        private final ImageView unreadView;

        public StrangerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            lastMsgView = (TextView) itemView.findViewById(R.id.tv_last_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_send_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avator);
            unreadView = (ImageView) itemView.findViewById(R.id.iv_unread);

            // The listener is registered once per holder rather than on each bind, because the
            // click handler does not depend on which item is bound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // nameView is used only to reach the hosting activity; if no activity is found, the
            // tap does nothing.
            Activity activity = UiConfig.findActivity(nameView);
            if (activity != null) {
                ActivityNavigator.openStranger(activity);
            }
        }

    }
}
