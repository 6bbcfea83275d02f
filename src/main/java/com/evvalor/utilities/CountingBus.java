/*
 * Extends the Otto Bus to track, per concrete class name, how many objects of that class are
 * registered, counting up on register and down on unregister.
 */
package com.evvalor.utilities;

import com.squareup.otto.Bus;

import java.util.concurrent.ConcurrentHashMap;

public class CountingBus extends Bus {
    /**
     * Counts are keyed by class name, not by instance, so registering two different objects of one
     * class gives that class a count of 2.
     */
    private final ConcurrentHashMap<String, Integer> registrationCounts = new ConcurrentHashMap<String, Integer>();

    @Override
    public void register(Object object) {
        super.register(object);
        registrationCounts.put(classKey(object), getRegistrationCount(object) + 1);
        DebugLogger.logDebugIfEnabled(CountingBus.class, "Registered %s. Count %d", classKey(object), getRegistrationCount(object));
    }

    private String classKey(Object object) {
        return (object != null) ? object.getClass().getName() : "";
    }

    public int getRegistrationCount(Object object) {
        Integer count = registrationCounts.get(classKey(object));
        return count != null ? count : 0;
    }

    @Override
    public void unregister(Object object) {
        super.unregister(object);
        // Clamped at zero so an extra unregister cannot make the count negative: a count of 0
        // stays 0.
        int fullCount = Math.max(getRegistrationCount(object) - 1, 0);
        registrationCounts.put(classKey(object), fullCount);
        DebugLogger.logDebugIfEnabled(CountingBus.class, "Unregistered %s. Count %d", classKey(object), fullCount);
    }

}
