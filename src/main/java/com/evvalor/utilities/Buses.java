/*
 * Keeps one CountingBus per name, created on first lookup, and routes register, unregister and
 * post calls to the named bus so the bus operation itself runs on the UI thread. A call made on
 * the UI thread acts at once. From any other thread, the same Runnable is handed to
 * ThreadUtils.runOnUiThread instead. The log helper is called after each step but does nothing.
 */
package com.evvalor.utilities;

import java.util.HashMap;
import java.util.Map;

public class Buses {
	/**
	 * Keyed by bus name. Nothing removes entries, so once a name is created it maps to the same
	 * CountingBus for the life of the process.
	 */
	private static Map<String, CountingBus> buses = new HashMap<String, CountingBus>();

	/**
	 * Any string names a bus, and the first lookup of a name creates its bus, so a misspelled name
	 * yields a separate, empty bus rather than an error.
	 */
	public static CountingBus getBus(String name) {
		if (!buses.containsKey(name)) {
			buses.put(name, new CountingBus());
		}
		return buses.get(name);
	}

    public static void register(final String name, final Object object) {
        final Runnable writeRegistration = new Runnable() {
            @Override
            public void run() {
                getBus(name).register(object);
            }
        };
        // On the UI thread the registration is applied before this method returns. Other threads
        // only hand it to ThreadUtils.runOnUiThread.
        if(ThreadUtils.isUiThread()) {
            writeRegistration.run();
            log("%s instance registered with %s from UI thread", object.getClass(), name);
        } else {
            ThreadUtils.runOnUiThread(writeRegistration);
            log("%s instance registered with %s from non-UI thread", object.getClass(), name);
        }
    }

    public static void unregister(final String name, final Object object) {
        final Runnable writeUnregistration = new Runnable() {
            @Override
            public void run() {
                getBus(name).unregister(object);
            }
        };
        if(ThreadUtils.isUiThread()) {
            writeUnregistration.run();
            log("%s instance unregistered with %s from UI thread", object.getClass(), name);
        } else {
            ThreadUtils.runOnUiThread(writeUnregistration);
            log("%s instance unregistered with %s from non-UI thread", object.getClass(), name);
        }
    }

    public static void post(final String name, final Object event) {
        final Runnable post = new Runnable() {
            @Override
            public void run() {
                getBus(name).post(event);
            }
        };
        if(ThreadUtils.isUiThread()) {
            post.run();
            log("%s instance posted to %s from UI thread", event.getClass(), name);
        } else {
            ThreadUtils.runOnUiThread(post);
            log("%s instance posted with %s from non-UI thread", event.getClass(), name);
        }
    }

    /**
     * Takes a format string and arguments as the callers above pass them, but the body does
     * nothing with them.
     */
    private static void log(String message, Object... messageArgs) {
        // Logging is disabled.
    }
}
