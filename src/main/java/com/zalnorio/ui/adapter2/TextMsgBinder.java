/*
 * Binds text message bubbles on top of BaseMsgAdapter, which calls bindItem with a send state. The
 * binder owns two colours, one for state 200 and one for every other state, and its holders read
 * them through a back reference each time applyTextColor runs. setNightMode swaps only the normal
 * colour, so rows show the change when they are next bound or their state is updated. The failure
 * colour stays fixed.
 */
package com.zalnorio.ui.adapter2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.R;
import com.zalnorio.entity.ITextMsgItem;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.service.MsgListener;
import com.vanniktech.emoji.EmojiTextView;

public class TextMsgBinder<W extends ITextMsgItem> extends BaseMsgAdapter {


    /**
     * Kept so that setNightMode can resolve colours after construction.
     */
    private Context context;
    private int textColor;
    private final int failedTextColor;

    @Override
    protected void bindItem(@NonNull MsgViewHolder holder, @NonNull MsgItem item, int state) {
        bindText((TextMsgViewHolder) holder, (W) item, state);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public TextMsgBinder(Context context, MsgListener msgListener) {
        super(msgListener);
        this.context = context;
        // Both colours start from the day palette; textColor stays mutable for night mode, while
        // failedTextColor is fixed for the binder's lifetime.
        textColor = ContextCompat.getColor(context, R.color.send_color);
        failedTextColor = ContextCompat.getColor(context, R.color.send_failed_color);
    }

    public void setNightMode(boolean night) {
        if (night) {
            textColor = ContextCompat.getColor(context, R.color.md_grey);
        } else {
            textColor = ContextCompat.getColor(context, R.color.send_color);
        }
    }

    @NonNull
    protected TextMsgViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_text_item, parent, false);
        // Passing this gives the holder access to the colour fields that applyTextColor reads.
        TextMsgViewHolder holder = new TextMsgViewHolder(v, this);
        return holder;
    }

    protected void bindText(@NonNull TextMsgViewHolder holder, @NonNull W item, int state) {
        holder.textView.setText(item.getTextMsg());
        holder.applyTextColor(state);
    }

    static class TextMsgViewHolder extends MsgViewHolder {
        final EmojiTextView textView;
        /**
         * Back reference used to read the binder's current colours at the moment a colour is
         * applied.
         */
        private final TextMsgBinder binder;

        public TextMsgViewHolder(View itemView, TextMsgBinder binder) {
            super(itemView, binder);
            textView = (EmojiTextView) itemView.findViewById(R.id.tv_msg);
            this.binder = binder;
        }

        @Override
        public void updateState(int state, String data) {
            applyTextColor(state);
            if (data != null) {
                showText(data);
            }
        }

        public void showText(String data) {
            textView.setText(data);
        }

        // 200 is the sent state; every other state uses the failure colour
        void applyTextColor(int state) {
            switch (state) {
                case 200:
                    textView.setTextColor(binder.textColor);
                    break;
                default:
                    textView.setTextColor(binder.failedTextColor);
                    break;
            }
        }
    }
}
