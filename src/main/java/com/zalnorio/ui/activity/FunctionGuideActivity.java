/*
 * Runs a four-page swipe guide with a row of dot indicators and a button that closes it. Pages are
 * inflated from GUIDE_LAYOUTS into a ViewPager. Swiping and tapping a dot both go through
 * selectDot, which keeps currentPage and the single enabled dot in step. The close button is made
 * visible on page index 3 and hidden on every other page, and finishing slides the screen out.
 */
package com.zalnorio.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnorio.R;
import com.zalnorio.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FunctionGuideActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private List<View> pages;
    private ViewPagerAdapter pagerAdapter;
    private int currentPage;
    private ImageView comingButton;

    /**
     * The order sets the page order. The length also sets how many dots are read from ll_dot, so
     * that layout needs at least this many ImageView children.
     */
    private static final int[] GUIDE_LAYOUTS = new int[]{
            R.layout.guide_view1,
            R.layout.guide_view2,
            R.layout.guide_view3,
            R.layout.guide_view4
    };
    private ImageView[] dotViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_guide);
        comingButton = (ImageView) findViewById(R.id.iv_coming);
        comingButton.setOnClickListener(this);
        pages = new ArrayList<>();
        for (int i = 0; i < GUIDE_LAYOUTS.length; i++) {
            View view = LayoutInflater.from(this).inflate(GUIDE_LAYOUTS[i], null);
            pages.add(view);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        initDots();
    }

    private void initDots() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_dot);
        dotViews = new ImageView[GUIDE_LAYOUTS.length];
        for (int i = 0; i < GUIDE_LAYOUTS.length; i++) {
            // Each child at index i is cast to ImageView and becomes the dot for page i.
            dotViews[i] = (ImageView) linearLayout.getChildAt(i);
            dotViews[i].setEnabled(false);
            dotViews[i].setOnClickListener(this);
            // The tag holds the page index, which onClick reads back.
            dotViews[i].setTag(i);
        }

        currentPage = 0;
        // Starts with only the first dot enabled, matching the first page.
        dotViews[currentPage].setEnabled(true);
    }

    private void goToPage(int position) {
        // Indices outside the page range are ignored.
        if (position < 0 || position >= GUIDE_LAYOUTS.length) return;
        viewPager.setCurrentItem(position);
    }

    private void selectDot(int position) {
        if (position < 0 || position > GUIDE_LAYOUTS.length) return;
        // Re-selecting the current page returns early. Without this check, the dot would be
        // enabled and then disabled again, leaving none lit.
        if (currentPage == position) return;
        dotViews[position].setEnabled(true);
        dotViews[currentPage].setEnabled(false);
        currentPage = position;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_coming) {
            onComingClick();
            return;
        }
        // Every view except the close button that uses this listener is a dot, so its tag is an
        // Integer index.
        int position = (Integer) v.getTag();
        goToPage(position);
        // Changing the page also fires onPageSelected, which calls selectDot. Whichever call runs
        // second finds currentPage equal and returns.
        selectDot(position);
    }

    private void onComingClick() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call, including the close button, plays no enter animation and
        // right_to_left as the exit animation.
        overridePendingTransition(0, R.anim.right_to_left);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectDot(position);
            if (position == 3) {
                comingButton.setVisibility(View.VISIBLE);
            } else {
                comingButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
