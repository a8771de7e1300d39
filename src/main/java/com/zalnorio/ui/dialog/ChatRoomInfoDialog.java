/*
 * Shows a chat room's details in a title-less dialog: title, address, creation date, online and
 * total user counts, total time, and a list of members drawn as chips. Every field is filled once
 * in the constructor from the given channel. The member list is supplied separately through
 * setMembers. The delete button appears only for the room's creator, and a tap on it is forwarded
 * to the DeleteListener set with setDeleteListener; the dialog itself deletes nothing and does not
 * close.
 */
package com.zalnorio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.entity.ChatRoomInfoDialogEntity;
import com.zalnorio.entity.IChannel;
import com.zalnorio.utils.TimeFormatter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChatRoomInfoDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private final IChannel channel;
    private RecyclerView peopleList;
    private DeleteListener deleteListener;
    private MemberAdapter adapter;

    public ChatRoomInfoDialog(@NonNull Context context, IChannel channel) {
        super(context, R.style.DialogTheme);
        this.channel = channel;
        // initView reads the channel, so the field has to be assigned before this call, as it is.
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chat_room_info);

        final TextView titleView = (TextView) findViewById(R.id.tv_title);
        final TextView addressView = (TextView) findViewById(R.id.tv_address);
        final TextView createTimeView = (TextView) findViewById(R.id.tv_create_time);
        final TextView numOfPeopleView = (TextView) findViewById(R.id.tv_num_of_people);
        final TextView deltaTimeView = (TextView) findViewById(R.id.tv_delta_time);
        final TextView numOfHistoryView = (TextView) findViewById(R.id.tv_num_of_history);
        final Button deleteRoomButton = (Button) findViewById(R.id.btn_delete_room);

        // Only the room's creator may delete it
        if (channel.getUserInfo() != null) {
            // TextUtils.equals also counts two null ids as equal, so a current user and an owner
            // who both lack an Alice id would see the button.
            deleteRoomButton.setVisibility(TextUtils.equals(AccountManager.getInstance().getCurrentUser().getAliceId(), channel.getUserInfo().getAliceId()) ? View.VISIBLE : View.GONE);
        } else {
            deleteRoomButton.setVisibility(View.GONE);
        }

        peopleList = (RecyclerView) findViewById(R.id.rv_history_people);

        deleteRoomButton.setOnClickListener(this);

        setOnDismissListener(this);

        titleView.setText(channel.getTitle());
        addressView.setText(channel.getAddress());
        createTimeView.setText(getContext().getString(R.string.chat_room_create_time
                , TimeFormatter.format(channel.getCreateTime(), "yyyy年MM月dd日")));
        numOfPeopleView.setText(String.valueOf(channel.getOnlineUserCount()));
        deltaTimeView.setText(TimeFormatter.formatDuration(channel.getTotalTime()));
        numOfHistoryView.setText(String.valueOf(channel.getTotalUserCount()));
        setCanceledOnTouchOutside(true);

        // The adapter is built during construction, so setMembers works at any time after the
        // constructor returns, even before show.
        adapter = new MemberAdapter();

        peopleList.setLayoutManager(new LinearLayoutManager(getContext()));
        peopleList.setAdapter(adapter);

    }

    public void setMembers(List<ChatRoomInfoDialogEntity> members) {
        // Replaces the adapter's whole data set with the given list; it does not append to what is
        // shown.
        adapter.setNewData(members);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete_room:
                // With no listener registered, the tap does nothing and the dialog stays open.
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
                break;
            default:
                break;
        }
    }


    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void onDelete();
    }

    class MemberAdapter extends BaseQuickAdapter<ChatRoomInfoDialogEntity,BaseViewHolder> {
        public MemberAdapter() {
            super(R.layout.alice_chatroominfo_dialog_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChatRoomInfoDialogEntity item) {
            helper.setText(R.id.tv_people,item.getNick());
            // The current user's own entry is checked first and gets the "me" chip whatever its
            // sex.
            if (TextUtils.equals(item.getAliceId(), AccountManager.getInstance().getCurrentUser().getAliceId())){
                helper.setBackgroundRes(R.id.tv_people,R.drawable.chips_me);
            }else {
                // Only the exact string "MALE" gets the male chip; any other value, including null
                // or a lowercase spelling, gets the female chip.
                helper.setBackgroundRes(R.id.tv_people,TextUtils.equals("MALE",item.getSex())?R.drawable.chips_male:R.drawable.chips_female);
            }
        }
    }
}
