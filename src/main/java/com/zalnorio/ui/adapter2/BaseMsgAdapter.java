/*
 * Binds the parts every chat message row shares: the final onBindViewHolder fills the name chip,
 * title visibility, distance and state icon, then passes the row and its send state to the
 * subclass through bindItem. Each MsgViewHolder registers with the RequestDispatcher as a result
 * callback, so later state changes arrive in onResult, which updates the icon and calls the
 * subclass hook updateState. Bind sets the holder's msgItem, and the click handler and isTagValid
 * read it.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.data.RequestDispatcher;
import com.zalnorio.service.MsgListener;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.dialog.ResendMsgDialog;
import com.zalnorio.ui.dialog.UserProfileDialog;
import com.zalnorio.utils.AnalyticsEvents;

public abstract class BaseMsgAdapter<W extends MsgItem, H extends BaseMsgAdapter.MsgViewHolder> extends me.drakeet.multitype.ItemViewBinder<W, H> {
    private final RequestDispatcher msgStateHelper = RequestDispatcher.getInstance();

    public interface Listener {
        void onDataChanged();
    }

    private MsgListener service;

    public Listener listener = null;

    public BaseMsgAdapter(MsgListener service) {
        this.service = service;
    }

    @Override
    protected final void onBindViewHolder(@NonNull H holder, @NonNull W item) {
        // Set first because the click handler and isTagValid read msgItem.
        holder.msgItem = item;
        int nameBg;
        if (item.isMale()) {
            nameBg = R.drawable.chips_male;
        } else {
            nameBg = R.drawable.chips_female;
        }
        holder.nameView.setBackgroundResource(nameBg);
        holder.nameView.setTextColor(Color.BLACK);
        if (item.isFromSameUser()) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }

        // The current user's row replaces the gender chip and name and drops the click listener,
        // so no profile opens. Other rows set the listener again, as a reused holder may have last
        // shown the current user.
        if (AccountManager.getInstance().isCurrentUser(item.getUserId())) {
            holder.nameView.setBackgroundResource(R.drawable.chips_me);
            holder.nameView.setText(AccountManager.getInstance().getCurrentUser().getNick());
            holder.nameView.setOnClickListener(null);
        } else {
            holder.nameView.setText(item.getName());
            holder.nameView.setOnClickListener(holder.clickListener);
        }

        String distance = item.getDistance();
        holder.distanceView.setTextColor(holder.distanceView.getContext().getResources().getColor(R.color.md_grey));
        holder.distanceView.setText(distance == null ? "" : distance);

        // Registers the holder under the message id and returns the state known now. A state of
        // 100 or 200 hides the icon and any other value shows it; for example, 300 shows it so it
        // can be tapped to resend.
        int state = msgStateHelper.bindCallback(item.getMsgId(), holder);
        holder.stateIcon.setVisibility((state == 100 || state == 200) ? View.GONE : View.VISIBLE);

        bindItem(holder, item, state);
    }


    protected abstract void bindItem(@NonNull H holder, @NonNull W item, int state);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static abstract class MsgViewHolder extends RecyclerView.ViewHolder implements RequestDispatcher.ResultCallback {
        final TextView nameView;
        final View titleView;
        final TextView distanceView;
        final ImageView stateIcon;
        MsgItem msgItem;
        final MsgListener service;

        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * the constructor hands it to stateIcon. It branches on the clicked view's id.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_user_name) {
                    long userId = msgItem.getUserId();
                    if (!AccountManager.getInstance().isCurrentUser(userId)) {
                        Activity activity = UiConfig.findActivity(nameView);
                        if (activity != null) {
                            final UserProfileDialog dialog = new UserProfileDialog(activity, userId);
                            dialog.setListener(new UserProfileDialog.ProfileListener() {
                                @Override
                                public void onSendMessage() {
                                }
                            });
                            dialog.show();
                            // The analytics event and the source are set only when the row sits
                            // inside MainActivity.
                            if (activity instanceof MainActivity) {
                                AnalyticsEvents.trackEvent(activity, "chatroom_userprofile");
                                dialog.setSource(0);
                            }
                        }
                    }
                } else if (v.getId() == R.id.iv_msg_state) {
                    Activity activity = UiConfig.findActivity(v);
                    if (activity != null) {
                        new ResendMsgDialog(activity, msgItem, service).show();
                    }
                }
            }
        };

        public MsgViewHolder(View itemView, BaseMsgAdapter adapter) {
            super(itemView);
            this.service = adapter.service;

            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_msg_state);
            titleView = itemView.findViewById(R.id.tv_item_title);
            stateIcon.setOnClickListener(clickListener);
        }

        @Override
        public final void onResult(int result, String taskId) {
            // Results 300, 400 and 500 show the icon and all others hide it; 500 also shows error
            // 521.
            stateIcon.setVisibility((result == 400 || result == 300 || result == 500) ? View.VISIBLE : View.GONE);
            updateState(result, taskId);

            if (result == 500) {
                UiConfig.showError(titleView.getContext(), 521);
            }
        }

        @Override
        public boolean isTagValid(String tag) {
            // True only for a non-empty tag equal to the bound message's id or server id, so once
            // the holder is rebound, tags of the former message give false.
            return !TextUtils.isEmpty(tag) && (tag.equals(msgItem.getMsgId()) || tag.equals(msgItem.getServerId()));
        }

        /**
         * Subclass hook called on every result, after the icon has been updated.
         */
        protected abstract void updateState(int result, String taskId);
    }
}
