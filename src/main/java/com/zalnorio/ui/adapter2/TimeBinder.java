/*
 * Renders label rows between messages for SubMsgItem entries, showing a blocked notice, a tip text
 * or a formatted creation time, chosen by message type. The text colour and background drawable
 * are binder fields set to the day values in the constructor and swapped by setNightMode. bindTime
 * applies them to the view on every bind, so a mode change shows up as rows are bound again.
 */
package com.zalnorio.ui.adapter2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.impl.SubMsgItem;
import com.zalnorio.utils.TimeFormatter;

public class TimeBinder extends me.drakeet.multitype.ItemViewBinder {

    private Context context;
    private int textColor;
    /**
     * This holds a drawable resource id, not a loaded drawable; setBackgroundResource resolves it
     * at bind time.
     */
    private int backgroundResId;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindTime((TimeViewHolder) holder, (SubMsgItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public TimeBinder(Context context) {
        this.context = context;
        textColor = this.context.getResources().getColor(R.color.white);
        backgroundResId = R.drawable.alice_shape_time_bg_day;
    }

    @NonNull
    protected TimeViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TimeViewHolder(inflater.inflate(R.layout.layout_time, parent, false));
    }

    protected void bindTime(@NonNull TimeViewHolder holder, @NonNull SubMsgItem item) {
        long time = item.getCreateTime();
        // Colour and background are applied before the text, so every branch below shares them.
        holder.timeView.setTextColor(textColor);
        holder.timeView.setBackgroundResource(backgroundResId);
        // type 1 shows the blocked notice, type 2 shows the tip, anything else the time
        if (item.getMsgType() == 1) {
            holder.timeView.setText(holder.timeView.getContext().getText(R.string.msg_blocked));
        } else if (item.getMsgType() == 2) {
            holder.timeView.setText(item.getTip());
        } else {
            // The creation time is read for every item but used only in this branch.
            String timestr = TimeFormatter.format(holder.timeView.getContext(), time, true);
            holder.timeView.setText(timestr);
        }
    }

    /**
     * Changes only the stored values; visible rows keep their old colour and background until they
     * are bound again.
     */
    public void setNightMode(boolean night) {
        if (night) {
            textColor = context.getResources().getColor(R.color.md_grey);
            backgroundResId = R.drawable.alice_shape_time_bg_night;
        } else {
            textColor = context.getResources().getColor(R.color.white);
            backgroundResId = R.drawable.alice_shape_time_bg_day;
        }
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
