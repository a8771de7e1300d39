/*
 * Base class for the account steps that makes fragment replacements slide horizontally across the
 * full screen width. The width is measured once in onCreate and cached in a static field shared by
 * every subclass. onCreateAnimator then builds a TRANSLATION_X animator from it for open and close
 * transitions.
 */
package com.zalnorio.ui.account;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;

public abstract class SlideFragment extends Fragment {

    /**
     * Length of each slide in milliseconds.
     */
    public static final int SLIDE_DURATION = 300;
    /**
     * -1 means not yet measured. Because the field is static, the first fragment created measures
     * the width and later ones reuse it, even after a rotation changes the width.
     */
    private static int screenWidth = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs in onCreate, so the width is set before this fragment's transition animator is
        // requested. It needs the fragment to be attached, since it calls getActivity.
        if (screenWidth < 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        ObjectAnimator animator = null;
        final int screen = screenWidth;
        // Any other transit value, including none, leaves the animator null, so no custom
        // animation is used.
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                // On open, the entering fragment slides in from the right edge and the leaving one
                // slides out to the left. With a width of 1080, the entering fragment goes from
                // 1080 to 0 and the leaving one from 0 to -1080.
                int openFrom = screen;
                int openTo = 0;
                if (!enter) {
                    openFrom = 0;
                    openTo = -screen;
                }

                animator = new ObjectAnimator();
                animator.setFloatValues(openFrom, openTo);
                animator.setProperty(View.TRANSLATION_X);
                animator.setDuration(SLIDE_DURATION);

                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                // Close mirrors open. The entering fragment comes back from -width to 0, and the
                // leaving one slides from 0 to +width, off to the right.
                int closeFrom = -screen;
                int closeTo = 0;
                if (!enter) {
                    closeFrom = 0;
                    closeTo = screen;
                }

                animator = new ObjectAnimator();
                animator.setFloatValues(closeFrom, closeTo);
                animator.setProperty(View.TRANSLATION_X);
                animator.setDuration(SLIDE_DURATION);

                break;
        }
        return animator;
    }
}
