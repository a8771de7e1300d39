/*
 * Both directions animate the same searchLayout through its ViewPropertyAnimator, so each first
 * cancels whatever animation is running and installs its own end listener, replacing the other's.
 * show makes the layout visible at once and hides the page under it only when the fade-in ends.
 * hide shows the page at once and removes the layout only when the fade-out ends, so isShown stays
 * true during a fade-out.
 */
package com.zalnorio.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zalnorio.utils.KeyboardUtils;

/**
 * Opens and closes the contact search: the search layout (a sibling lying over the contact page
 * root, holding the search box and the result list) fades in with its cancel button sliding in
 * from the right, the page under it is hidden and the search box gets the keyboard; closing
 * reverses this and empties the box. The search starts closed.
 */
public class SearchBarAnimator {
    private static final int DURATION = 200;

    private final View rootView;
    private final View searchLayout;
    private final TextView searchCancel;
    private final AutoCompleteTextView searchView;

    public SearchBarAnimator(View rootView, View searchLayout, TextView searchCancel,
            AutoCompleteTextView searchView) {
        this.rootView = rootView;
        this.searchLayout = searchLayout;
        this.searchCancel = searchCancel;
        this.searchView = searchView;
        searchLayout.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Cancelling a running hide fires its end action, which sets GONE; VISIBLE is set
        // afterwards so it wins.
        searchLayout.animate().cancel();
        searchLayout.setAlpha(0f);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.animate().alpha(1f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
        // The button starts one width to the right; before layout its width is 0, so the button
        // does not slide.
        searchCancel.setTranslationX(searchCancel.getWidth());
        searchCancel.animate().translationX(0f).setDuration(DURATION);
        KeyboardUtils.showKeyboard(searchView);
    }

    public void hide() {
        KeyboardUtils.hideKeyboard(searchView);
        searchView.setText("");
        // Cancelling first runs a pending show's end action before the page is shown again.
        searchLayout.animate().cancel();
        rootView.setVisibility(View.VISIBLE);
        searchLayout.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                searchLayout.setVisibility(View.GONE);
            }
        });
    }
}
