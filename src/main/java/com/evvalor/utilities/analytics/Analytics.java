package com.evvalor.utilities.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records what the user does, as named events with property names and values, in the app's
 * own log. No analytics service is contacted.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Map<String, TimedEvent> timedEvents = new ConcurrentHashMap<>();

    public static class Event {
        public final String name;

        public Event(String name) {
            this.name = name;
        }
    }

    /**
     * The properties are names and values in turn: track(event, "Name", value).
     */
    public static void track(Event event, String... properties) {
        Log.i(TAG, event.name + " " + Arrays.toString(properties));
    }

    /**
     * Starts timing an event; endTimedEvent records it with its properties and how long it took.
     */
    public static void startTimedEvent(Event event, String... properties) {
        timedEvents.put(event.name, new TimedEvent(SystemClock.elapsedRealtime(), properties));
    }

    /**
     * Records an event started with startTimedEvent, with "Duration" in milliseconds. Does nothing
     * for an event that is not being timed.
     */
    public static void endTimedEvent(Event event) {
        TimedEvent timed = timedEvents.remove(event.name);
        if (timed != null) {
            String[] properties = Arrays.copyOf(timed.properties, timed.properties.length + 2);
            properties[properties.length - 2] = "Duration";
            properties[properties.length - 1] = Long.toString(SystemClock.elapsedRealtime() - timed.start);
            track(event, properties);
        }
    }

    private static class TimedEvent {
        final long start;
        final String[] properties;

        TimedEvent(long start, String[] properties) {
            this.start = start;
            this.properties = properties;
        }
    }
}
