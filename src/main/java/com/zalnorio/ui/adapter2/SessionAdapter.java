/*
 * Binds chat session rows and manages an edit mode for picking sessions. Selection is kept as a
 * set of user ids rather than row positions, so it survives view recycling. Bind restores each
 * checkbox from the set, and each checkbox change goes through updateSelection, which updates the
 * set and notifies the SelectionListener. A long press asks for confirmation and passes that one
 * id to the delete callback.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.IChattingItem;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.ui.Callback;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.utils.ActivityNavigator;
import com.bumptech.glide.Glide;

import java.util.HashSet;
import java.util.Set;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SessionAdapter<W extends IChattingItem> extends me.drakeet.multitype.ItemViewBinder<W, SessionAdapter.SessionViewHolder> {

    /**
     * User ids of the checked rows, cleared whenever edit mode is set.
     */
    private HashSet<Long> selectedIds = new HashSet<>();

    /**
     * May be null; updateSelection checks it before notifying.
     */
    SelectionListener selectionListener;
    Callback<Long[]> deleteCallback;


    public SessionAdapter(Callback<Long[]> deleteCallback, SelectionListener listener) {
        this.deleteCallback = deleteCallback;
        this.selectionListener = listener;
    }

    @Override
    @NonNull
    protected SessionViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_chatting, parent, false);
        return new SessionViewHolder(view, this);
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void onBindViewHolder(@NonNull SessionViewHolder holder, @NonNull W item) {
        // The checkbox is shown only in edit mode, and its checked state comes from selectedIds.
        // The item is set first, so a check change here reaches onCheckedChanged with this item.
        holder.item = item;
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // When a recycled checkbox's state differs from the set, setChecked fires
        // onCheckedChanged. That writes the same value back into the set, notifies the listener
        // and recolours the row.
        holder.checkBox.setChecked(selectedIds.contains(item.getUserId()));


        holder.lastMsgView.setText(item.getLastMsg());
        String sendTime = item.getSendTime(holder.timeView.getContext());
        holder.timeView.setText(sendTime);
        holder.nameView.setText(item.getName());


        int nameBg;
        // Sex 1 gets the male chip; every other value gets the female chip.
        if (item.getSex() == 1) {
            nameBg = R.drawable.chips_male;
        } else {
            nameBg = R.drawable.chips_female;
        }
        holder.nameView.setBackgroundResource(nameBg);
        holder.nameView.setTextColor(Color.WHITE);

        holder.unreadView.setVisibility(item.isUnread() ? View.VISIBLE : View.GONE);
        // The state icon shows only when the last message type is 1.
        holder.stateIcon.setVisibility(item.getLastMsgType() == 1 ? View.VISIBLE : View.GONE);
        // Same avatar choice as contact rows: a local drawable by sex when there is no URL,
        // otherwise a circle-cropped Glide load.
        if (TextUtils.isEmpty(item.getAvatar())) {
            if (item.getSex() == 1) {
                holder.avatarView.setImageResource(R.drawable.avatar_male_small);
            } else if (item.getSex() == 2) {
                holder.avatarView.setImageResource(R.drawable.avatar_female_small);
            } else {
                holder.avatarView.setImageResource(R.drawable.avator_null_small);
            }
        } else {
            Glide.with(holder.avatarView.getContext())
                    .load(item.getAvatar())
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(holder.avatarView);
        }
    }

    /**
     * One holder handles row taps, long presses and checkbox changes. It asks the adapter for the
     * mode and the selection, and item is reassigned on each bind.
     */
    static class SessionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView lastMsgView;
        private final ImageView unreadView;
        private final TextView timeView;
        private final ImageView stateIcon;
        private final CheckBox checkBox;
        private final SessionAdapter adapter;
        public IChattingItem item;

        public SessionViewHolder(View itemView, SessionAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            lastMsgView = (TextView) itemView.findViewById(R.id.tv_last_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_send_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avator);
            unreadView = (ImageView) itemView.findViewById(R.id.iv_unread);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_delete);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_msg_state);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // In edit mode a tap toggles the checkbox, whose change listener updates the
            // selection; otherwise it opens the chat for the bound session.
            if (adapter.isEditMode()) {
                checkBox.toggle();
            } else {
                Activity activity = UiConfig.findActivity(v);
                if (activity != null) {
                    ActivityNavigator.openChat(activity, AliceSession.fromChattingItem(item), false);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            Context context = v.getContext();
            final Resources resources = context.getResources();
            final long userId = item.getUserId();
            new SweetAlertDialog(context, 0)
                    .setTitleText(resources.getString(R.string.prompt_delete_session))
                    .setConfirmText(resources.getString(R.string.delete))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The session long-pressed, even if the row was bound to another
                            // one while the dialog was open.
                            deleteSession(userId);
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelText(resources.getString(R.string.cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
            // Returning true consumes the long press, so the row's click handler does not also
            // run, in edit mode as well.
            return true;
        }

        private void deleteSession(long userId) {
            // Wraps the single id in an array to match the batch type of the delete callback.
            adapter.deleteCallback.accept(new Long[]{userId});
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            adapter.updateSelection(item.getUserId(), isChecked);

            // The selection tint needs both a checked box and edit mode; any other case paints the
            // row white.
            if (isChecked && adapter.isEditMode()) {
                itemView.setBackgroundColor(0x145AC7FB);
            } else {
                itemView.setBackgroundColor(0xFFFFFFFF);
            }
        }
    }


    private boolean editMode;

    /**
     * Clears the selection on entering and on leaving edit mode, without notifying the
     * SelectionListener or rebinding. Rows show the new mode and unchecked boxes only once the
     * owner refreshes them.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedIds.clear();
    }

    /**
     * Returns the live set, not a copy, so a caller's changes alter the adapter's selection.
     */
    public HashSet<Long> getSelectedIds() {
        return selectedIds;
    }


    public interface SelectionListener {
        void onSelectionChanged(Set<Long> selected);
    }

    /**
     * Adding an id already present, or removing one that is absent, leaves the set unchanged, but
     * the listener is still notified with the whole set.
     */
    private void updateSelection(long itemId, boolean isSelected) {
        if (isSelected) {
            selectedIds.add(itemId);
        } else {
            selectedIds.remove(itemId);
        }

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedIds);
        }
    }

}
