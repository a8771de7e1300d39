/*
 * Image message rows: on top of the shared message binding, it sizes the image view, loads the
 * picture with Glide and dims the image unless its send state is 200. Tapping the image opens a
 * full preview. The image's alpha follows both the state given at bind and every later dispatcher
 * result, through updateState.
 */
package com.zalnorio.ui.adapter2;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnorio.R;
import com.zalnorio.entity.IImageMsgItem;
import com.zalnorio.service.MsgListener;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.PreviewPicturesActivity;
import com.zalnorio.utils.Logger;
import com.bumptech.glide.Glide;

import java.io.File;

public class ImageMsgAdapter<W extends IImageMsgItem> extends BaseMsgAdapter<W, ImageMsgAdapter.ImageViewHolder> {

    public ImageMsgAdapter(MsgListener service) {
        super(service);
    }

    @Override
    @NonNull
    protected ImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_image_item, parent, false);
        return new ImageViewHolder(view, this);
    }

    @Override
    protected void bindItem(@NonNull ImageViewHolder holder, @NonNull W item, int state) {
        // layoutMedia must run first, because the layout params read next give the target size for
        // the bitmap transform.
        UiConfig.layoutMedia(holder.imageView, item.getWidth(), item.getHeight());
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        Glide.with(holder.imageView.getContext()).load(item.getImagePath())
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(UiConfig.createBitmapTransform(params.width, params.height)).placeholder(R.drawable.icon_load_image))
                .into(holder.imageView);
        // The holder itself handles taps on the image.
        holder.imageView.setOnClickListener(holder);
        // Kept apart from msgItem in the base holder because the click handler needs the
        // image-specific type.
        holder.item = item;
        holder.applyStateAlpha(state);
    }

    static class ImageViewHolder extends BaseMsgAdapter.MsgViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        IImageMsgItem item;

        public ImageViewHolder(View itemView, BaseMsgAdapter adapter) {
            super(itemView, adapter);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        /**
         * Only state 200 gives full opacity; any other state dims the image to 0.3.
         */
        void applyStateAlpha(int state) {
            switch (state) {
                case 200:
                    imageView.setAlpha(1f);
                    break;
                default:
                    imageView.setAlpha(0.3f);
                    break;
            }
        }
        @Override
        public void updateState(int state, String taskId) {
            applyStateAlpha(state);
        }

        @Override
        public void onClick(View v) {

            String uri = item.getImagePath();
            Logger.log(uri);
            if (!TextUtils.isEmpty(uri)) {
                if (uri.startsWith("/")) {
                    // convert to file:///
                    uri = Uri.fromFile(new File(uri)).toString();
                }
                Activity activity = UiConfig.findActivity(v);
                if (activity != null) {
                    PreviewPicturesActivity.start(activity, uri);
                }
            }
        }
    }
}
