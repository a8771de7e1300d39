/*
 * The pager calls transformPage for every page on each scroll step; only the placeholder page
 * moves the map container, and every other page is ignored.
 */
package com.zalnorio.ui.anim;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Makes the map behind the home pager move as if it were the pager's transparent placeholder page
 * (EmptyPage, whose view is tagged 1): when that page slides sideways by a fraction of the pager
 * width, the map container slides by the same distance.
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {
    /**
     * The tag EmptyPage puts on its view.
     */
    private static final Object PLACEHOLDER_TAG = 1;

    private final View mapContainer;

    public ViewPagerTransformer(View mapContainer) {
        this.mapContainer = mapContainer;
    }

    /**
     * position is the page's offset in page widths: 0 centred, -1 one page to the left, 1 one to
     * the right.
     */
    @Override
    public void transformPage(@NonNull View page, float position) {
        // This is Integer equality, so only a tag equal to Integer 1 matches, not the string "1"
        // or the long 1L.
        if (PLACEHOLDER_TAG.equals(page.getTag())) {
            // Example: width 1080 at position -0.25 gives translationX -270, so the map shifts
            // left with the page.
            mapContainer.setTranslationX(position * page.getWidth());
        }
    }
}
