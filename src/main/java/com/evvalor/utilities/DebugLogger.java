package com.evvalor.utilities;

import android.util.Log;

/**
 * Writes formatted messages to the Android log, tagged with the simple name of the class (or of
 * the object's class) that logs them. The IfEnabled variants write only while debug logging is
 * loggable for that tag.
 */
public class DebugLogger {

    public static void logDebug(Object source, String format, Object... args) {
        Log.d(tag(source), format(format, args));
    }

    public static void logDebugIfEnabled(Object source, String format, Object... args) {
        String tag = tag(source);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, format(format, args));
        }
    }

    public static void logWarning(Object source, String format, Object... args) {
        Log.w(tag(source), format(format, args));
    }

    public static void logError(Object source, String format, Object... args) {
        Log.e(tag(source), format(format, args));
    }

    public static void logErrorWithThrowable(Object source, Throwable throwable, String format, Object... args) {
        Log.e(tag(source), format(format, args), throwable);
    }

    private static String tag(Object source) {
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        String name = type.getSimpleName();
        // Log tags longer than 23 characters are refused by isLoggable on older devices.
        return name.length() > 23 ? name.substring(0, 23) : name;
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
