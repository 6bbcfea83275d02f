package com.evvalor.utilities;

import android.util.Log;

import java.io.PrintWriter;

/**
 * Writes formatted messages to the Android log, tagged with the simple name of the class (or of
 * the object's class) that logs them. The IfEnabled variants write only while debug logging is
 * loggable for that tag.
 */
public class DebugLogger {
    /**
     * While runWithWriter runs, every message of every thread is also written here.
     */
    private static volatile PrintWriter writer;

    /**
     * Runs the work with every message also written to the writer (e.g. a log file), then closes
     * the writer. A null writer just runs the work.
     */
    public static void runWithWriter(PrintWriter writer, Runnable work) {
        if (writer == null) {
            work.run();
            return;
        }
        PrintWriter previous = DebugLogger.writer;
        DebugLogger.writer = writer;
        try {
            work.run();
        } finally {
            DebugLogger.writer = previous;
            writer.close();
        }
    }

    private static String write(String level, String tag, String message) {
        PrintWriter out = writer;
        if (out != null) {
            synchronized (out) {
                out.printf("%tF %<tT %s/%s: %s%n", System.currentTimeMillis(), level, tag, message);
                out.flush();
            }
        }
        return message;
    }

    public static void logDebug(Object source, String format, Object... args) {
        Log.d(tag(source), write("D", tag(source), format(format, args)));
    }

    public static void logDebugIfEnabled(Object source, String format, Object... args) {
        String tag = tag(source);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, write("D", tag, format(format, args)));
        } else if (writer != null) {
            write("D", tag, format(format, args));
        }
    }

    public static void logWarning(Object source, String format, Object... args) {
        Log.w(tag(source), write("W", tag(source), format(format, args)));
    }

    public static void logError(Object source, String format, Object... args) {
        Log.e(tag(source), write("E", tag(source), format(format, args)));
    }

    public static void logErrorWithThrowable(Object source, Throwable throwable, String format, Object... args) {
        String message = format(format, args);
        write("E", tag(source), message + ": " + throwable);
        Log.e(tag(source), message, throwable);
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
