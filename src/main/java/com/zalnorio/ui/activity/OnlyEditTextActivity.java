/*
 * Edits a single text value, either a nickname or an introduction, chosen by the EXTRA_TYPE extra.
 * Input is capped by LengthLimitFilter, which counts ASCII characters as 1 and others as 2. On any
 * click or on back, the text is returned under EXTRA_TEXT_VALUE with result code RESULT_EDIT_NICK
 * or RESULT_EDIT_INTRO, so the caller tells the fields apart by the result code.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.zalnorio.R;
import com.zalnorio.umpush.PushInitializer;

public class OnlyEditTextActivity extends BaseTitleActivity {

    private EditText editText;
    private int editType;

    public static final int RESULT_EDIT_NICK = 10;
    public static final int RESULT_EDIT_INTRO = 11;

    public static final String EXTRA_TEXT_VALUE = "text_value";
    public static final String EXTRA_TYPE = "type";

    public static final int TYPE_NICK = 0;
    public static final int TYPE_INTRO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.edit_text_layout);
        PushInitializer.startPush(this);
        super.onCreate(savedInstanceState);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setText(getIntent().getStringExtra(EXTRA_TEXT_VALUE));
        // A missing type extra means nickname; any value other than TYPE_NICK takes the
        // introduction branch.
        editType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_NICK);
        if(editType == TYPE_NICK) {
            // A limit of 16 units allows 16 ASCII characters or 8 wider ones such as Chinese
            // characters.
            editText.setFilters(new InputFilter[]{new LengthLimitFilter(16)});
            setTitleRes(R.string.nick);
        } else {
            editText.setFilters(new InputFilter[]{new LengthLimitFilter(40)});
            setTitleRes(R.string.introduction1);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click sent here from the title bar ends the screen with the current text.
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TEXT_VALUE, editText.getText().toString());
        if(editType == TYPE_NICK) {
            setResult(RESULT_EDIT_NICK, intent);
        } else {
            setResult(RESULT_EDIT_INTRO, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * 限制输入长度
     */
    class LengthLimitFilter implements InputFilter {
        int maxLength;

        public LengthLimitFilter(int mMaxLength) {
            maxLength = mMaxLength;
        }

        /**
         * Example with limit 16: dest holds 15 ASCII characters (count 15). Source "ab" reaches 16
         * after 'a' and 17 after 'b', so sindex steps back from 2 to 1 and only "a" is kept.
         * Source "中a" reaches 17 on its first character, so "" is returned.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;

            // Measures the existing text, stopping as soon as the count passes the limit.
            while (count <= maxLength && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // Text already over the limit (a longer preset) takes no more; a deletion still goes.
            if (count > maxLength) {
                return "";
            }

            int sindex = 0;
            while (count <= maxLength && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // The last character read pushed the count over the limit, so it is left out of the
            // returned prefix.
            if (count > maxLength) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }
    }
}
