/*
 * Passes each ILogger call through to android.util.Log with the same tag, message and throwable,
 * using the Log method for the matching level. Before writing, every method asks doLog with the
 * matching android.util.Log priority constant and returns silently when it answers false. As
 * written doLog answers true for every priority, so all messages reach the system log, and a
 * subclass can override doLog to drop levels. The class keeps no state, so one instance can serve
 * any number of callers.
 */
package com.torterex.common;

import com.torterex.common.contract.ILogger;

@Deprecated
public class AdbLogger implements ILogger {

    @Override
    public void v(String tag, String msg) {
        if (!doLog(android.util.Log.VERBOSE)) {
            return;
        }

        android.util.Log.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable e) {
        if (!doLog(android.util.Log.VERBOSE)) {
            return;
        }

        android.util.Log.v(tag, msg, e);
    }

    @Override
    public void d(String tag, String msg) {
        if (!doLog(android.util.Log.DEBUG)) {
            return;
        }

        android.util.Log.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable e) {
        if (!doLog(android.util.Log.DEBUG)) {
            return;
        }

        android.util.Log.d(tag, msg, e);
    }

    @Override
    public void i(String tag, String msg) {
        if (!doLog(android.util.Log.INFO)) {
            return;
        }

        android.util.Log.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable e) {
        if (!doLog(android.util.Log.INFO)) {
            return;
        }

        android.util.Log.i(tag, msg, e);
    }

    @Override
    public void w(String tag, String msg) {
        if (!doLog(android.util.Log.WARN)) {
            return;
        }

        android.util.Log.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable e) {
        if (!doLog(android.util.Log.WARN)) {
            return;
        }

        android.util.Log.w(tag, msg, e);
    }

    /**
     * Logs only the throwable under the tag, with no message text.
     */
    @Override
    public void w(String tag, Throwable e) {
        if (!doLog(android.util.Log.WARN)) {
            return;
        }

        android.util.Log.w(tag, e);
    }

    @Override
    public void e(String tag, String msg) {
        if (!doLog(android.util.Log.ERROR)) {
            return;
        }

        android.util.Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        if (!doLog(android.util.Log.ERROR)) {
            return;
        }

        android.util.Log.e(tag, msg, e);
    }

    /**
     * Single filter point for all eleven logging methods, receiving one of VERBOSE, DEBUG, INFO,
     * WARN or ERROR; returning false for a priority suppresses every call at that level, with or
     * without a throwable.
     */
    protected boolean doLog(int logPriority) {
        return true;
    }

}
