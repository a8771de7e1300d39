/*
 * onDraw divides the padded height into 27 equal cells and draws one letter centred in each, and
 * onTouchEvent maps the finger's y to the same cells through indexAt. touchedIndex carries the
 * last reported cell between events, so moves within one cell are not reported again. It is reset
 * to -1 on release, so the next touch always reports its first letter. The background is tinted
 * while pressed.
 */
package com.zalnorio.ui.widget.letterindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of the section letters A-Z and "#". Touching or sliding over it reports the
 * letter under the finger (each letter once while it stays under the finger); lifting the finger
 * reports the end of the touch.
 */
public class LetterIndexView extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int TEXT_COLOR = Color.GRAY;
    private static final int PRESSED_BACKGROUND = 0x33000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchListener listener;
    /**
     * -1 means no letter is under the finger; a valid index runs from 0 to 26.
     */
    private int touchedIndex = -1;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(TEXT_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view with no room left after padding draws nothing.
        if (height <= 0) {
            return;
        }
        float cell = (float) height / LETTERS.length;
        // Text is 80% of a cell or of the width, whichever is smaller, so letters fit both ways;
        // e.g. 540 px of height gives 20 px cells and 16 px text on a wide strip.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // baseline of each letter centred in its cell
        float offset = (cell - paint.descent() - paint.ascent()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], x, getPaddingTop() + cell * i + offset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(PRESSED_BACKGROUND);
                int index = indexAt(event.getY());
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onLetterTouched(LETTERS[index]);
                    }
                }
                // Returning true from ACTION_DOWN keeps the later moves and the lift coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                touchedIndex = -1;
                if (listener != null) {
                    listener.onTouchReleased();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The letter cell under y, clamped to the first and last letter.
     */
    private int indexAt(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            // With no height, every touch reads as the first letter.
            return 0;
        }
        // Example: 540 px of content gives 20 px cells, and y=45 gives 2.25, truncated to 2, "C".
        // Above the strip the value goes negative and is clamped to 0; below it, the value is
        // clamped to 26, "#".
        int index = (int) ((y - getPaddingTop()) * LETTERS.length / height);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    public interface OnLetterTouchListener {
        void onLetterTouched(String letter);

        void onTouchReleased();
    }
}
