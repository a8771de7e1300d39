/*
 * Renders contact rows with an avatar and a name chip in which the current search keyword is
 * coloured, and tapping a row opens that user's profile dialog. The keyword is adapter state set
 * through setKeyword and read on each bind, so rows show a new keyword only after they are bound
 * again.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.ContactItem;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.dialog.UserProfileDialog;
import com.bumptech.glide.Glide;

public class ContactAdapter extends me.drakeet.multitype.ItemViewBinder<ContactItem, ContactAdapter.ContactViewHolder> {

    @Override
    @NonNull
    protected ContactViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * Returns the target as spannable text with every case-insensitive match coloured. For
     * example, keyword "an" in "Anna" finds index 0 and colours 0 to 2, then a search from 2 finds
     * nothing and the loop stops. A null or empty keyword, or no match, returns the text unstyled.
     */
    public static SpannableStringBuilder highlightKeyword(String keyword, String target, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(target);

        if (keyword == null || keyword.isEmpty()) {
            return ssb;
        }
        String lowerTarget = UiConfig.lowerCase(target);
        String lowerKeyword = UiConfig.lowerCase(keyword);
        if (!lowerTarget.contains(lowerKeyword)) {
            return ssb;
        }

        // indexOf treats the start index -1 as 0, so the first search covers the whole string.
        int index = -1;
        int lastIndex = -1;
        final int len = lowerKeyword.length();

        // colour every case-insensitive occurrence of the keyword
        do {
            index = lowerTarget.indexOf(lowerKeyword, lastIndex);
            // The next search starts after this match, so matches do not overlap, and the loop
            // ends once indexOf returns -1.
            lastIndex = index + len;
            if (index > 0) {
                lastIndex = index + len;
            }
            if (index >= 0 && index < target.length()) {
                ssb.setSpan(new ForegroundColorSpan(color), index, lastIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } while (index >= 0);

        return ssb;
    }

    @Override
    protected void onBindViewHolder(@NonNull final ContactViewHolder holder, @NonNull final ContactItem item) {
        holder.item = item;

        // Without an avatar URL a local drawable is chosen by sex: 1 and 2 each pick their own
        // image and any other value picks the placeholder. A URL is loaded by Glide and cropped to
        // a circle.
        final String avatar = item.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            if (item.getSex() == 1) {
                holder.avatarView.setImageResource(R.drawable.avatar_male_small);
            } else if (item.getSex() == 2) {
                holder.avatarView.setImageResource(R.drawable.avatar_female_small);
            } else {
                holder.avatarView.setImageResource(R.drawable.avator_null_small);
            }
        } else {
            Glide.with(holder.avatarView.getContext())
                    .load(avatar)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(holder.avatarView);
        }
        holder.nameView.setText(highlightKeyword(keyword, item.getName(), UiConfig.highlightColor));
        int nameBg;
        // Only sex 1 gets the male chip; every other value, unknown included, gets the female
        // chip.
        if (item.getSex() == 1) {
            nameBg = R.drawable.chips_male;
        } else {
            nameBg = R.drawable.chips_female;
        }
        holder.nameView.setBackgroundResource(nameBg);
        holder.nameView.setTextColor(Color.WHITE);
    }

    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView avatarView;
        private final TextView nameView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avator);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);

            itemView.setOnClickListener(this);
        }

        public ContactItem item;

        @Override
        public void onClick(View v) {
            // Reads item at click time, so the profile shown is the one last bound to this holder.
            Activity activity = UiConfig.findActivity(nameView);
            if (activity != null) {
                new UserProfileDialog(activity, item.getUserId()).show();
            }
        }
    }
}
