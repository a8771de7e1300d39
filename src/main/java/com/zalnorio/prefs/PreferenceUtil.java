/*
 * Keeps one SharedPreferences in a static field and exposes typed reads and writes over it;
 * PrefsBuilder.build is the only code that sets that field. Reads return the stored value or the
 * given default, and writes go through apply.
 */
package com.zalnorio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to one SharedPreferences file, chosen once by PrefsBuilder.build() (App.onCreate
 * does it before anything reads a value). App picks the default file, the same one that
 * utils.PreferenceUtils reads and writes, so both see the same values.
 */
public class PreferenceUtil {

    /**
     * Null until build() runs; every get or put before that throws NullPointerException.
     */
    private static SharedPreferences preferences;

    private PreferenceUtil() {
    }

    public static String getString(String key, String defValue) {
        // Returns defValue when the key is absent; a key stored under another type throws
        // ClassCastException.
        return preferences.getString(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value, but a failed disk write is never reported.
        preferences.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * With setUseDefault(true) the context's default preferences are used and the name and mode
     * are ignored; otherwise the file named by setPrefsName, opened with setMode.
     */
    public static class PrefsBuilder {
        private Context context;
        private int mode = Context.MODE_PRIVATE;
        private String prefsName;
        private boolean useDefault;

        public PrefsBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public PrefsBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public PrefsBuilder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public PrefsBuilder setUseDefault(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        /**
         * context must be set first or either branch throws NullPointerException; calling build
         * again redirects every static call to the new file.
         */
        public void build() {
            if (useDefault) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                preferences = context.getSharedPreferences(prefsName, mode);
            }
        }
    }
}
