/*
 * The constructor hides the hint and registers this object as the view's only letter listener,
 * replacing any earlier one. Touches then arrive as onLetterTouched for each new letter and
 * onTouchReleased at the end. letterIndex is kept by reference, not copied.
 */
package com.zalnorio.ui.widget.letterindex;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Connects a LetterIndexView to a sectioned list: the touched letter is shown big in the hint
 * view and the list jumps to that letter's section header, if the list has that section. The
 * index map is read at each touch, so a list refilled later is followed.
 */
public class LetterIndexLinker implements LetterIndexView.OnLetterTouchListener {
    private final LinearLayoutManager layoutManager;
    private final TextView letterHint;
    private final Map<String, Integer> letterIndex;

    public LetterIndexLinker(LinearLayoutManager layoutManager, LetterIndexView letterIndexView,
            TextView letterHint, Map<String, Integer> letterIndex) {
        this.layoutManager = layoutManager;
        this.letterHint = letterHint;
        this.letterIndex = letterIndex;
        letterHint.setVisibility(View.GONE);
        letterIndexView.setOnLetterTouchListener(this);
    }

    @Override
    public void onLetterTouched(String letter) {
        letterHint.setText(letter);
        letterHint.setVisibility(View.VISIBLE);
        // Example: with {"A"=0, "C"=7}, touching B shows B in the hint but leaves the list where
        // it is.
        Integer position = letterIndex.get(letter);
        if (position != null) {
            // header at the top of the list
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onTouchReleased() {
        // Hides the hint; the list stays where the last letter put it.
        letterHint.setVisibility(View.GONE);
    }
}
