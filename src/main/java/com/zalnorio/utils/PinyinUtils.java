/*
 * Derives a one-letter index key for a contact name so lists can be grouped under A to Z plus a
 * catch-all group; Latin initials are taken as they are, any other first character goes through
 * pinyin4j.
 */
package com.zalnorio.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * Pinyin helpers for sorting contacts, backed by pinyin4j.
 */
public class PinyinUtils {
    public static final String OTHER = "#";

    /**
     * The index letter of a name: its first character upper-cased when that is a Latin letter,
     * the first letter of the character's pinyin when it is a Chinese character ("张三" gives "Z"),
     * else "#". Leading spaces are skipped; a null or blank name gives null.
     */
    public static String getInitial(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        char first = trimmed.charAt(0);
        // Only ASCII letters pass here; accented Latin letters such as é fall through to the
        // pinyin lookup.
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(first).toUpperCase(Locale.US);
        }
        // A character with several readings is keyed by its first reading.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyin != null && pinyin.length > 0 && !TextUtils.isEmpty(pinyin[0])) {
            char letter = Character.toUpperCase(pinyin[0].charAt(0));
            // A reading that does not start with A to Z falls through to OTHER.
            if (letter >= 'A' && letter <= 'Z') {
                return String.valueOf(letter);
            }
        }
        return OTHER;
    }
}
