/*
 * Binds video message rows on top of BaseMsgAdapter. The thumbnail view is sized from the item's
 * thumbnail dimensions, loaded by Glide with a transform built for that size, and dimmed unless
 * the send state is 200. The holder keeps the bound item, and the play button's listener is set on
 * each bind. A tap on the play button opens a video player with a remote URL as is or a local path
 * turned into a file URI.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnorio.R;
import com.zalnorio.entity.IVideoMsgItem;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.service.MsgListener;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.utils.ActivityNavigator;
import com.bumptech.glide.Glide;

import java.io.File;

public class VideoMsgBinder<W extends IVideoMsgItem> extends BaseMsgAdapter {

    @Override
    protected void bindItem(@NonNull MsgViewHolder holder, @NonNull MsgItem item, int state) {
        bindVideo((VideoMsgViewHolder) holder, (W) item, state);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public VideoMsgBinder(MsgListener msgListener) {
        super(msgListener);
    }

    @NonNull
    protected VideoMsgViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_video_item, parent, false);
        VideoMsgViewHolder holder = new VideoMsgViewHolder(v, this);
        return holder;
    }

    protected void bindVideo(@NonNull VideoMsgViewHolder holder, @NonNull W item, int state) {
        UiConfig.layoutMedia(holder.thumbView, item.getThumbImgWidth(), item.getThumbImgHeight());
        // The layout params are read after layoutMedia, so the width and height given to
        // createBitmapTransform are those that layoutMedia left on the view.
        ViewGroup.LayoutParams lp = holder.thumbView.getLayoutParams();
        Glide.with(holder.thumbView.getContext())
                .load(item.getThumbImgPath()).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(UiConfig.createBitmapTransform(lp.width, lp.height))).into(holder.thumbView);
        holder.video = item;
        // onClick reads video, so the field is replaced on each bind to keep a reused holder
        // pointing at its current item.
        holder.playButton.setOnClickListener(holder);
        holder.applyAlpha(state);
    }

    static class VideoMsgViewHolder extends MsgViewHolder implements View.OnClickListener {
        private final ImageView thumbView;
        private final ImageView playButton;
        /**
         * Alpha is set on this layout rather than on the thumbnail alone.
         */
        private final View videoLayout;
        private IVideoMsgItem video;

        public VideoMsgViewHolder(View itemView, BaseMsgAdapter adapter) {
            super(itemView, adapter);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb_img);
            playButton = (ImageView) itemView.findViewById(R.id.iv_video_play);
            videoLayout = itemView.findViewById(R.id.fl_video_layout);
        }

        // fully opaque only in the sent state 200
        void applyAlpha(int state) {
            switch (state) {
                case 200:
                    videoLayout.setAlpha(1f);
                    break;
                default:
                    videoLayout.setAlpha(0.3f);
                    break;
            }
        }

        @Override
        public void updateState(int state, String data) {
            applyAlpha(state);
        }

        @Override
        public void onClick(View v) {
            if (video != null) {
                String videoPath = video.getVideoPath();
                if (!videoPath.toLowerCase().startsWith("http")) {
                    videoPath = Uri.fromFile(new File(videoPath)).toString();
                }
                // If no activity is found from the view, the tap does nothing.
                Activity activity = UiConfig.findActivity(v);
                if (activity != null) {
                    ActivityNavigator.playVideo(activity, videoPath);
                }
            }
        }
    }


}
