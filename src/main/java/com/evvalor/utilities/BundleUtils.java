/*
 * Every typed getter delegates to get, which returns the default whenever hasKey is false and
 * otherwise casts the stored value unchecked to the caller's type. bundleOf walks its arguments
 * two at a time and feeds each pair to an ArgsBuilder, whose put picks the Bundle method from the
 * value's runtime type; build hands back the Bundle it filled.
 */
package com.evvalor.utilities;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Null-safe reads from Bundles (a null bundle or a missing key gives the default) and Bundles
 * built from key/value pairs.
 */
public class BundleUtils {

    /**
     * A Bundle from keys and values in turn: bundleOf("a", 1, "b", "x").
     */
    public static Bundle bundleOf(Object... keysAndValues) {
        ArgsBuilder builder = new ArgsBuilder();
        // Pairs are read only while a value follows the key, so an odd count drops the last key:
        // five arguments fill the keys at 0 and 2 and ignore index 4.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Keys must be Strings; any other key throws ClassCastException here.
            builder.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    public static boolean hasKey(Bundle bundle, String key) {
        return bundle != null && bundle.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Bundle bundle, String key, T defaultValue) {
        // A key present with a null value returns null, not the default, because hasKey only
        // checks presence.
        return hasKey(bundle, key) ? (T) bundle.get(key) : defaultValue;
    }

    public static <T> T get(Bundle bundle, String key) {
        return get(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        return get(bundle, key, defaultValue);
    }

    public static String getString(Bundle bundle, String key) {
        return get(bundle, key, null);
    }

    public static String[] getStringArray(Bundle bundle, String key) {
        return get(bundle, key, null);
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key, T defaultValue) {
        return get(bundle, key, defaultValue);
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        return get(bundle, key, null);
    }

    public static Integer getInteger(Bundle bundle, String key, Integer defaultValue) {
        return get(bundle, key, defaultValue);
    }

    /**
     * Through the unchecked cast in get, a key stored as an int fails with ClassCastException when
     * the result is unboxed to long.
     */
    public static long getLong(Bundle bundle, String key, long defaultValue) {
        return get(bundle, key, defaultValue);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        return get(bundle, key, defaultValue);
    }

    public static void remove(Bundle bundle, String... keys) {
        // A null bundle is left alone.
        if (bundle != null) {
            for (String key : keys) {
                bundle.remove(key);
            }
        }
    }

    /**
     * Builds a Bundle one value at a time; the value's type picks the Bundle method.
     */
    public static class ArgsBuilder {
        private final Bundle bundle = new Bundle();

        @SuppressWarnings("unchecked")
        public ArgsBuilder put(String key, Object value) {
            if (value == null) {
                // Null is stored as a null String so the key still exists; get then returns null
                // rather than its default.
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value instanceof Parcelable[]) {
                bundle.putParcelableArray(key, (Parcelable[]) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof ArrayList) {
                bundle.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else {
                // Anything else must be Serializable, or the cast throws ClassCastException.
                bundle.putSerializable(key, (Serializable) value);
            }
            return this;
        }

        public Bundle build() {
            // The same Bundle is returned each time, so later put calls also change a Bundle
            // already built.
            return bundle;
        }
    }
}
