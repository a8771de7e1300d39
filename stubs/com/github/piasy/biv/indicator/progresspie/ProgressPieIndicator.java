// Stand-in for BigImageViewer's pie progress indicator: a round progress bar shown in the middle
// of a BigImageView while its image loads.
package com.github.piasy.biv.indicator.progresspie;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.github.piasy.biv.view.BigImageView;

public class ProgressPieIndicator {

    private ProgressBar progressBar;

    public View getView(BigImageView parent) {
        if (progressBar == null) {
            progressBar = new ProgressBar(parent.getContext());
            // Spins without a value, unlike the library's pie, which fills with the download
            // percentage.
            progressBar.setIndeterminate(true);
            progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        return progressBar;
    }
}
