/*
 * Static helpers over the app's default SharedPreferences file. Each getter reads one key with a
 * fixed fallback ("" for strings, false, 0, 0L), except getFloat, which takes its fallback from
 * the caller. Each setValue overload writes one key through apply(), which changes the in-memory
 * values at once and writes the file in the background. Reading a key with a getter of a different
 * type than it was stored with throws ClassCastException.
 */
package com.elriren.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceUtil {

    /**
     * Looked up on every call; the framework keeps one instance per preference file, so all
     * helpers here share one store.
     */
    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "", so callers cannot tell an unset key from a stored empty
        // string.
        return sp(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static float getFloat(Context context, String key, float def) {
        return sp(context).getFloat(key, def);
    }

    /**
     * A read right after this sees the new value, because apply() updates the in-memory map before
     * the disk write finishes.
     */
    public static void setValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void setValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void setValue(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void setValue(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }
}
