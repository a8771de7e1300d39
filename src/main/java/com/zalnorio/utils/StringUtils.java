/*
 * Holds independent, stateless string helpers for cleanup, random identifiers, formatting and
 * width measurement. The helpers guarded by TextUtils.isEmpty treat null and empty input alike,
 * returning it unchanged or returning zero.
 */
package com.zalnorio.utils;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static String removeWhitespace(String text){
        if (text == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();

            sb.append(text);

            // Scans from the end so that deleteCharAt never shifts characters not yet visited.
            // Every space, newline, tab and carriage return is removed, not only those at the
            // ends; for example " a b\n" becomes "ab".
            int idx = sb.length() - 1;

            while(true) {
                while(idx >= 0) {
                    if (' ' != sb.charAt(idx) && '\n' != sb.charAt(idx) && '\t' != sb.charAt(idx) && '\r' != sb.charAt(idx)) {
                        --idx;
                    } else {
                        sb.deleteCharAt(idx);
                        --idx;
                    }
                }

                return sb.toString();
            }
        }
    }

    public static String generateUuid(){
        return java.util.UUID.randomUUID().toString();
    }

    public static String generateUuidNoDashes(){
        return java.util.UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String hashText(String text) {
        return HashUtils.hash(text);
    }

    public static String formatPercent(float percent) {
        // Truncates rather than rounds: 0.256f gives 25.6, which is cast to 25 and printed as
        // "25%". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d%%", (int)(percent * 100f));
    }

    /**
     * 去除emoji表情等supplementary
     */
    public static final String removeSupplementaryChars(String str){
        String result = str;
        // Rebuilds the string only when the code point count differs from the char count, meaning
        // a surrogate pair is present. Otherwise the input, including null, is returned as is.
        if (!isEmpty(str) && str.codePointCount(0, str.length()) != str.length()) {
            StringBuilder sb = new StringBuilder();

            for(int offset = 0; offset < str.length(); ) {
                int codePoint = str.codePointAt(offset);
                // Advancing by charCount skips both halves of a surrogate pair, so an emoji is
                // dropped whole. An unpaired surrogate is not supplementary and is kept.
                offset += Character.charCount(codePoint);
                if (!Character.isSupplementaryCodePoint(codePoint)) {
                    sb.appendCodePoint(codePoint);
                }
            }

            result = sb.toString();
        }
        return result;
    }


    public static int getDisplayWidth(final String text) {
        int length = 0;
        if (!isEmpty(text)) {
            for (int i = 0; i < text.length(); i++) {
                char temp = text.charAt(i);
                // Chars 1 to 126 count as width 1 and every other char, such as CJK, counts as 2.
                // For example, "a中" measures 3, and an emoji counts 4 because it is two chars.
                if (temp > 0 && temp < 127) {
                    length++;
                } else {
                    length += 2;
                }
            }
        }
        return length;
    }
}
