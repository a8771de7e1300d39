package com.zalnorio.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.zalnorio.R;
import com.zalnorio.ui.adapter2.TextViewHolder;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;

/**
 * ArrayAdapter that shows each Tip's name in a recycled text row. Its filter ignores typed text,
 * so the list shows exactly the tips placed in the adapter.
 */
public class TipAdapter extends ArrayAdapter<Tip> {
    /**
     * Replaces ArrayAdapter's built-in filter; publishResults is empty, so a filter pass leaves
     * the current items as they are.
     */
    private final Filter nullFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }
    };

    public TipAdapter(@NonNull Context context) {
        // Layout resource 0 is passed because getView inflates its own row layout.
        super(context, 0, new ArrayList<Tip>());
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextViewHolder holder;

        // A new row gets a TextViewHolder stored as its tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_audo_coplate, parent, false);
            holder = new TextViewHolder(convertView);
            convertView.setTag(holder);
         } else {
            holder = (TextViewHolder)convertView.getTag();
        }

        holder.textView.setText(getItem(position).getName());

        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return nullFilter;
    }
}
