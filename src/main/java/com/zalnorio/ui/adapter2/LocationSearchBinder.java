/*
 * Binds location search results in a MultiType list. onBindViewHolder casts each item to W, and
 * bindLocation highlights the shared keyword in the name, writes a city · district · address line
 * and hands the item to the holder. Tapping a row saves the location to history on a background
 * thread. It then returns the location's coordinates to the hosting activity as the result and
 * finishes that activity.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.ILocation;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AddressEntity;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.utils.Logger;

public class LocationSearchBinder<W extends ILocation> extends me.drakeet.multitype.ItemViewBinder {

    /**
     * Shared by every row and set through setKeyword; rows already on screen show a new value only
     * after they are bound again.
     */
    private String keyword;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindLocation((LocationViewHolder) holder, (W) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected LocationViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_search_location, parent, false);
        LocationViewHolder holder = new LocationViewHolder(v);
        return holder;
    }

    protected void bindLocation(@NonNull LocationViewHolder holder, @NonNull W item) {
        holder.nameView.setText(highlightKeyword(keyword, item.getName(), UiConfig.highlightColor));
        holder.addressView.setText(formatAddress(item));
        // The listener and location are written on each bind, so a reused holder answers a tap for
        // the item it now shows rather than the one it showed before.
        holder.itemView.setOnClickListener(holder);
        holder.location = item;
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @NonNull
        final TextView nameView;
        @NonNull
        final TextView addressView;
        ILocation location;

        LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_location_name);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
        }

        @Override
        public void onClick(View v) {
            Logger.debug("blm4: " + location.getName());
            // store the picked location in the background
            if (!TextUtils.isEmpty(location.getName()))
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The insert runs on a new thread so the tap does not wait on storage, and
                        // the activity may finish before the insert completes.
                        Repos.getInstance().historyDao().insert(new AddressEntity(location.getName(), location.getAddress(),
                                location.getCity(),
                                location.getDistrict(), location.getLatitude(), location.getLongitude()
                        ));
                    }
                }).start();
            Activity activity = UiConfig.findActivity(v);
            if (activity != null) {
                // Only latitude and longitude go back, under the keys lat and lng; if no activity
                // is found from the view, nothing is returned and the screen stays open.
                Intent data = new Intent();
                data.putExtra("lat", location.getLatitude());
                data.putExtra("lng", location.getLongitude());
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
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
        // Matches are searched in the lowercased copy and spans are placed at the same offsets in
        // content. i starts at -1, which indexOf treats as 0, and after each hit jumps past the
        // match, so matches never overlap. Example: keyword an, content Banana: hits at 1 and 3
        // give spans [1,3) and [3,5), then indexOf from 5 returns -1 and ends the loop.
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

    private String formatAddress(W item) {
        StringBuilder sb = new StringBuilder();
        String city = item.getCity();
        String district = item.getDistrict();
        // A null city or district is dropped together with its separator; for example city A,
        // district null and address B give A · B.
        if (city != null) sb.append(city).append(" \u00B7 ");
        if (district != null) sb.append(district).append(" \u00B7 ");
        return sb.append(item.getAddress()).toString();
    }

}
