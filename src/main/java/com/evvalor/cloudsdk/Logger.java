package com.evvalor.cloudsdk;

import android.util.Log;

/**
 * The SDK's debug log, tagged with the simple name of the class (or object's class) that logs.
 */
public class Logger {
    public static void log(Object source, String format, Object... args) {
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        Log.d(type.getSimpleName(), String.format(format, args));
    }
}
