// Stand-in for BigImageViewer's BigImageView: a frame holding the picture, fitted to the view and
// loaded through the loader given to BigImageViewer.initialize, with the progress indicator
// shown over it until the load ends.
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator;

public class BigImageView extends FrameLayout {

    private final ImageView imageView;
    private ProgressPieIndicator progressIndicator;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        // A plain ImageView that cannot zoom, unlike the library, which shows the picture in a
        // subsampling scale view that pans and zooms.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgressIndicator(ProgressPieIndicator indicator) {
        progressIndicator = indicator;
    }

    public void showImage(Uri uri) {
        final View progress = progressIndicator != null ? progressIndicator.getView(this) : null;
        if (progress != null && progress.getParent() == null) {
            addView(progress);
        }
        BigImageViewer.imageLoader().loadImage(imageView, uri, new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    removeView(progress);
                }
            }
        });
    }
}
