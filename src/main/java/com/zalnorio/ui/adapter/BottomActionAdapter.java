package com.zalnorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.ui.anim.ActionItem;

import java.util.List;

/**
 * List adapter for bottom actions. Each ActionItem supplies a label resource and a click listener,
 * and both are bound onto a recycled row view.
 */
public class BottomActionAdapter extends HolderListAdapter<BottomActionAdapter.ActionViewHolder> {

    private List<ActionItem> actions;

    /**
     * getCount reads this list directly, so setActions must run before the list view asks for a
     * count.
     */
    public void setActions(List<ActionItem> actions) {
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public ActionViewHolder createViewHolder(ViewGroup root, int viewType) {
        View view = LayoutInflater.from(root.getContext()).inflate(R.layout.layout_botton_action, null);
        return new ActionViewHolder(view);
    }

    @Override
    public void bindViewHolder(ActionViewHolder holder, int position) {
        // Calling super sets the flag HolderListAdapter checks after binding; without it getView
        // throws.
        super.bindViewHolder(holder, position);

        holder.getView()
                .setOnClickListener(actions.get(position).getClickListener());
        holder.label.setText(actions.get(position).getResId());
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public static class ActionViewHolder extends BaseViewHolder {

        TextView label;

        public ActionViewHolder(View itemView) {
            super(itemView);
            label = (TextView)itemView.findViewById(R.id.tv_action);
        }
    }
}
