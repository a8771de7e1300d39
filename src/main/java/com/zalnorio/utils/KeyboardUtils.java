/*
 * Wraps InputMethodManager calls that show, hide and query the soft keyboard for a view, looking
 * the manager up from the view's own context on each call. Showing always focuses the view first
 * and defers the actual request to the view's message queue; hiding goes through the view's window
 * token. setup ties an EditText's focus changes to these two calls.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers. Several names mean the same thing: hideKeyboard = hideSoftInput,
 * showKeyboard = showSoftInput, isKeyboardShown = isSoftInputShown = isSoftInputActive.
 */
public class KeyboardUtils {

    /**
     * Fetched anew from the view's context each time, so nothing is cached between screens.
     */
    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focuses the view and opens the keyboard for it. The request is posted, so it also works
     * from onViewCreated, before the view is attached to a window.
     */
    public static void showKeyboard(final View view) {
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                // SHOW_IMPLICIT marks the request as not made explicitly by the user.
                imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        // Flags 0 hide the keyboard however it was opened.
        imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    /**
     * True while the view is the input method's current target, i.e. typing goes to it.
     */
    public static boolean isKeyboardShown(View view) {
        // Reports whether the view is the input method's target, not whether the keyboard is
        // visible.
        return imm(view).isActive(view);
    }

    public static boolean isSoftInputShown(View view) {
        return isKeyboardShown(view);
    }

    public static boolean isSoftInputActive(View view) {
        return isKeyboardShown(view);
    }

    /**
     * The keyboard follows the focus of the input: it opens when the input gains focus and closes
     * when it loses it. The input is focused at once.
     */
    public static void setup(final EditText input) {
        // Replaces any focus listener the input already had.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v);
                } else {
                    hideKeyboard(v);
                }
            }
        });
        // The listener is installed first, so the focus gained by this call already passes through
        // it.
        showKeyboard(input);
    }
}
