/*
 * Typed get and put helpers over the default SharedPreferences, each resolved from the application
 * context so any Context works. Writes use apply, so the in-memory values change at once and reach
 * disk in the background; a read right after a put already sees the new value. String sets are
 * copied on read, because the set SharedPreferences returns must not be changed.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/** The app's settings, in the default shared preferences. */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** "" when the key was never set. */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** A copy of the stored set, or null when the key was never set. */
    public static Set<String> getStringSet(Context context, String key) {
        Set<String> set = prefs(context).getStringSet(key, null);
        // The copy is what lets CacheUtils.loadCache hand the set to subscribers that change it.
        return set == null ? null : new HashSet<>(set);
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        // Replaces the whole stored set. CacheUtils.saveCache passes a fresh HashSet built from
        // its list, so duplicate ids in that list are stored once.
        prefs(context).edit().putStringSet(key, values).apply();
    }
}
