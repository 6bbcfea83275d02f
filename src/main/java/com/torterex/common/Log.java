/*
 * Static logging entry points that forward to whatever ILogger LoggerManager currently holds,
 * looked up on every call so that a logger swapped in with setInstance applies from the next
 * message onward. Each method returns without logging when its message is null; w(tag, t) returns
 * instead when the throwable is null. The underlying logger therefore never receives a null
 * message from here, though the tag and a throwable may still be null.
 */
package com.torterex.common;

/**
 * Log -- better than {@link android.util.Log android.util.Log} if you have multiple Loggers,
 * otherwise {@link AdbLogger AdbLogger} is the default.
 */
@Deprecated
public class Log {

    public static void v(String tag, String msg) {
        if (msg == null) {
            return;
        }

        LoggerManager.getInstance().v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (msg == null) {
            return;
        }

        LoggerManager.getInstance().d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (msg == null) { 
            return;
        }

        LoggerManager.getInstance().d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        if (msg == null) {
            return;
        }

        LoggerManager.getInstance().i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        if (msg == null) {
            return;
        }

        LoggerManager.getInstance().i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        if (msg == null) {
            return;
        }

        LoggerManager.getInstance().w(tag, msg);
    }

    /**
     * This overload has no message, so the throwable is the value checked for null.
     */
    public static void w(String tag, Throwable t) {
        if (t == null) {
            return;
        }

        LoggerManager.getInstance().w(tag, t);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (msg == null) {
            return;
        }

        LoggerManager.getInstance().w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        if (msg == null) {
            return;
        }

        LoggerManager.getInstance().e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (msg == null) {
            return ;
        }

        LoggerManager.getInstance().e(tag, msg, t);
    }
}
