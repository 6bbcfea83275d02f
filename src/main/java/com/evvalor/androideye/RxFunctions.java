/*
 * Small helpers for RxJava and Guava callbacks: running an action on each item, and building
 * callbacks that log an error or a passing value through DebugLogger.
 */
package com.evvalor.androideye;

import com.google.common.base.Function;
import com.evvalor.utilities.DebugLogger;

import rx.functions.Action1;

public class RxFunctions {

    public static <I extends Iterable<T>, T> I forEachItem(I collection, final Action1<T> f) {
        for (T item : collection) {
            f.call(item);
        }

        // Returns the same collection so the call can sit inside an expression.
        return collection;
    }

    public static Action1<Throwable> logErrorAction(final Object logger, final String message, final Object... args) {
        return e -> logError(logger, message, args, e);
    }

    private static void logError(final Object logger, final String message, final Object[] args, final Throwable e) {
        DebugLogger.logErrorWithThrowable(logger, e, message, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> Function<T, T> logFunction(final Object logger, final String message) {
        // The returned function gives back its input unchanged after logging it. For example,
        // message "loaded" and value 5 logs "loaded: 5".
        return t -> (T) logAndReturn(logger, message, t);
    }

    private static Object logAndReturn(final Object logger, final String message, final Object o) {
        DebugLogger.logDebugIfEnabled(logger, message + ": " + o);
        return o;
    }
}
