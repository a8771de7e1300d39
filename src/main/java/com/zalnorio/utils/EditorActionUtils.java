/*
 * Installs an editor-action listener that consumes Enter key events by returning true. Every other
 * action, including IME actions, gets false and falls through to default handling.
 */
package com.zalnorio.utils;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class EditorActionUtils {

    public static void setEnterKeyListener(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions deliver no key event
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

}
