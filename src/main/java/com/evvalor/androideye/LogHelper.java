/*
 * Each method forwards to Buses, using the application's package name as the bus key. logInfo
 * registers a subscriber, logWarning unregisters it, and logError posts an event.
 */
package com.evvalor.androideye;

import com.evvalor.utilities.Buses;

public class LogHelper {

    private static String getPackageName2() {
        return AndroidEyeApplication.getInstance().getPackageName();
    }

    public static void logInfo(Object subscriber) {
        Buses.register(getPackageName2(), subscriber);
    }

    public static void logWarning(Object subscriber) {
        Buses.unregister(getPackageName2(), subscriber);
    }

    public static void logError(Object event) {
        Buses.post(getPackageName2(), event);
    }
}
