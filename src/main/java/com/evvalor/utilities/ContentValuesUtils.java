package com.evvalor.utilities;

import android.content.ContentValues;

public class ContentValuesUtils {

    /**
     * Moves the given keys out of values: the result holds the entries of values under those keys,
     * and values no longer holds them. Keys that values lacks are left out of the result.
     */
    public static ContentValues extract(ContentValues values, String... keys) {
        final ContentValues extracted = new ContentValues();
        for (String key : keys) {
            if (values.containsKey(key)) {
                final Object value = values.get(key);
                values.remove(key);
                putObject(extracted, key, value);
            }
        }
        return extracted;
    }

    /**
     * A copy of values without the given keys; values itself is left as it is.
     */
    public static ContentValues excluding(ContentValues values, String... keys) {
        final ContentValues copy = new ContentValues(values);
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    private static void putObject(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }
}
