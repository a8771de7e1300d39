/*
 * Binds user search results. Each row shows the nick and the formatted id with the search keyword
 * highlighted, plus an avatar chosen from the user's avatar URL or sex. The keyword is a single
 * field shared by all rows, set through setKeyword and read during each bind. Each row's holder is
 * its click listener and stores the bound UserInfo, and a tap opens a profile dialog for any user
 * other than the signed-in account.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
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

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.dialog.UserProfileDialog;
import com.bumptech.glide.Glide;

public class UserSearchBinder extends me.drakeet.multitype.ItemViewBinder {

    /**
     * A null or empty keyword leaves text uncoloured; visible rows reflect a new value only after
     * they are bound again.
     */
    private String keyword;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindUser((UserViewHolder) holder, (UserInfo) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected UserViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_search_user, parent, false);
        UserViewHolder holder = new UserViewHolder(v);
        return holder;
    }

    protected void bindUser(@NonNull UserViewHolder holder, @NonNull UserInfo item) {
        holder.nameView.setText(highlightKeyword(keyword, item.getNick(), UiConfig.highlightColor));
        // A non-empty avatar URL wins and is loaded by Glide with a circle crop; otherwise sex 2
        // picks the female placeholder, 1 the male one, and any other value the neutral one.
        if (!TextUtils.isEmpty(item.getAvatar()))
            Glide.with(holder.itemView.getContext())
                    .load(item.getAvatar()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(holder.avatarView);
        else if (item.getSex() == 2)
            holder.avatarView.setImageResource(R.drawable.avatar_female_small);
        else if (item.getSex() == 1)
            holder.avatarView.setImageResource(R.drawable.avatar_male_small);
        else
            holder.avatarView.setImageResource(R.drawable.avator_null_small);

        // The id is formatted before highlighting, so the keyword is matched against the displayed
        // text, not the raw id.
        holder.aliceIdView.setText(highlightKeyword(keyword, UiConfig.formatAliceId(item.getAliceId()), UiConfig.highlightColor));
        holder.itemView.setOnClickListener(holder);
        holder.user = item;
    }

    static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @NonNull
        final TextView nameView;
        @NonNull
        final TextView aliceIdView;
        final ImageView avatarView;
        UserInfo user;

        UserViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            aliceIdView = (TextView) itemView.findViewById(R.id.tv_alice_id);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avator);
        }

        @Override
        public void onClick(View v) {
            long userId = user.getUserId();
            // Tapping your own entry does nothing; userId is compared with the account held by
            // AccountManager.
            if (!AccountManager.getInstance().isCurrentUser(userId)) {
                Activity activity = UiConfig.findActivity(nameView);
                if (activity != null) {
                    new UserProfileDialog(activity, userId).show();
                }
            }
        }
    }

    // colours every case-insensitive occurrence of keyword in content
    public static SpannableStringBuilder highlightKeyword(String keyword, String content, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        String src = UiConfig.lowerCase(content);
        if (TextUtils.isEmpty(keyword)) return sb;
        keyword = UiConfig.lowerCase(keyword);
        if (!src.contains(keyword)) return sb;
        // This is the same search as LocationSearchBinder.highlightKeyword: matches are found in
        // the lowercased copy, spans are placed at the same offsets, and i steps past each hit so
        // matches never overlap. Example: keyword ab, content abxab: hits at 0 and 3 give spans
        // [0,2) and [3,5), then indexOf from 5 returns -1 and ends the loop.
        int i = -1;
        int keywordLen = keyword.length();
        int start;
        do {
            start = src.indexOf(keyword, i);
            i = start + keywordLen;
            if (start > 0) i = start + keywordLen;
            if (start >= 0 && start < content.length())
                sb.setSpan(new ForegroundColorSpan(color), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } while (start >= 0);
        return sb;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
