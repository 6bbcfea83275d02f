package com.evvalor.utilities;

import android.util.Log;

/**
 * Leaves a trail of what happened before a failure in the log: errors always, debug steps while
 * debug logging is on for the caller's tag.
 */
public class Breadcrumbs {

    public static void logError(final Object source, final Throwable throwable, final String message) {
        DebugLogger.logErrorWithThrowable(source, throwable, message == null ? "" : message);
    }

    public static void logDebugIfEnabled(final Object source, final String format, final Object... args) {
        DebugLogger.logDebugIfEnabled(source, format, args);
    }

    private Breadcrumbs() {
    }
}
