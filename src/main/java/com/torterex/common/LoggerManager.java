/*
 * Holds the process-wide ILogger used by Log; setInstance(null) restores the shared AdbLogger
 * default, so getInstance() never returns null.
 */
package com.torterex.common;

import com.torterex.common.contract.ILogger;

@Deprecated
public class LoggerManager {
	private static final ILogger ADB_LOGGER = new AdbLogger();
    private static ILogger mLogger = ADB_LOGGER;

    public static void setInstance(ILogger logger) {
        mLogger = (logger == null ? ADB_LOGGER : logger);
    }

    public static ILogger getInstance() {
        return mLogger;
    }
}
