/*
 * Holder for rows whose root view is a TextView, exposed as textView; a different root makes the
 * constructor's cast throw.
 */
package com.zalnorio.ui.adapter2;

import android.view.View;
import android.widget.TextView;

import com.zalnorio.ui.adapter.BaseRecyclerAdapter;

public class TextViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
    public final TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView;
    }
}
