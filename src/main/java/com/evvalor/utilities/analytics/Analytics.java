package com.evvalor.utilities.analytics;

import android.util.Log;

import java.util.Arrays;

/**
 * Records what the user does, as named events with property names and values, in the app's
 * own log. No analytics service is contacted.
 */
public class Analytics {
    private static final String TAG = "Analytics";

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
}
