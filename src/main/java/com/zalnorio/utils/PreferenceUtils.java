/*
 * Static wrappers over two SharedPreferences stores. One is the default preferences, used by every
 * method except putAppString and getAppString, which use a separate private file named
 * "preference_alice". Values written to one store cannot be read through the other's getters. Each
 * write opens an editor, applies its change and commits synchronously, so the calling thread
 * blocks until the disk write ends.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnorio.App;

public class PreferenceUtils {

    /**
     * Clears only the default store of the given context; keys in "preference_alice" survive.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        // commit finishes the disk write before returning, unlike apply.
        editor.commit();
    }

    /**
     * Absent keys read as "" or 0, which can't be told apart from stored empty or zero values;
     * contains tells them apart. Reading a key stored as another type throws ClassCastException.
     */
    public static String getString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getString(key, "");
    }

    public static long getLong(String key) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getLong(key, 0);
    }

    public static float getFloat(String key) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getFloat(key, 0);
    }

    /**
     * Each put method forwards to its putValue counterpart, so both names write to the same
     * default store.
     */
    public static void putString(String key, String value) {
        putStringValue(key, value);
    }

    public static void putInt(String key, int value) {
        putIntValue(key, value);
    }

    public static void putFloat(String key, float value) {
        putFloatValue(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        putBooleanValue(key, value);
    }

    public static void putLong(String key, long value) {
        putLongValue(key, value);
    }

    public static void putFloatValue(String key, float value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                        .edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Exposes the default store itself, for reads or batched edits these helpers do not cover.
     */
    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    public static int getInt(String key) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getInt(key, 0);
    }

    /**
     * Unlike getInt, the caller picks the value for a missing key: with default -1, an absent key
     * returns -1 and a stored 0 returns 0.
     */
    public static int getIntWithDefault(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getBoolean(key, defaultValue);
    }

    /**
     * Writes to "preference_alice", not the default store, so getString never sees this key.
     */
    public static void putAppString(String key, String value) {
        SharedPreferences sp =
                App.getAppContext().getSharedPreferences("preference_alice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getAppString(String key, String defValue) {
        SharedPreferences sp =
                App.getAppContext().getSharedPreferences("preference_alice", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static boolean contains(String key) {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .contains(key);
    }

    public static void putStringValue(String key, String value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                        .edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putLongValue(String key, long value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                        .edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                        .edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putIntValue(String key, int value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                        .edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A null array is skipped. All listed keys are removed in a single commit, and keys that are
     * absent are simply ignored.
     */
    public static void removePreferences(String... keys) {
        if (keys != null) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.commit();
        }
    }
}
