/*
 * Reads and writes single values in a named SharedPreferences file, opened in private mode on
 * every call, so nothing is cached here. Each write opens an editor, sets one key and calls
 * apply(), which updates the in-memory copy at once and saves to disk in the background. Reads
 * return the caller's default when the key is absent.
 */
package com.evvalor.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/**
 * Simple static wrappers around SharedPreferences.
 */
public class SharedPrefs {

    public static boolean contains(final Context context, final String prefName, final String key) {
        // True whatever type the key was stored under.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).contains(key);
    }

    // Default for types below is defaultValue instead of null

    public static boolean getBoolean2(final Context context, final String prefName, final String key, final boolean defaultValue) {
        // Reading a key stored under another type throws ClassCastException, as with every getter
        // here.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(final Context context, final String prefName, final String key, final boolean value) {
        final SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // apply() reports no success or failure; the new value is readable through the same file
        // name before the disk write finishes.
        editor.apply();
    }

    public static int getInt(final Context context, final String prefName, final String key, final int defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(final Context context, final String prefName, final String key, final int value) {
        final SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int incrementInt(final Context context, final String prefName, final String key, final int defaultValue) {
        // Read and write are separate calls: an absent key with defaultValue 0 stores and returns
        // 1, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        final int result = getInt(context, prefName, key, defaultValue) + 1;
        putInt(context, prefName, key, result);
        return result;
    }

    public static long getLong(final Context context, final String prefName, final String key, final long defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putLong(final Context context, final String prefName, final String key, final long value) {
        final SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static String getString(final Context context, final String prefName, final String key, final String defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(final Context context, final String prefName, final String key, final String value) {
        final SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(final Context context, final String prefName, final String key, final Set<String> value) {
        final SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static Set<String> getStringSet2(final Context context, final String prefName, final String key, final Set<String> defaultValue) {
        // Callers must not modify the returned set, since SharedPreferences does not expect its
        // stored sets to change outside an editor.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getStringSet(key, defaultValue);
    }
}
