package com.evvalor.androideye.analytics;

import com.evvalor.utilities.analytics.Analytics.Event;

/**
 * The events that the app records through Analytics.
 */
public class Events {
    public static final Event RESOURCE_SELECTED = new Event("Resource Selected");

    public static class Clip {
        public static final Event RENAMED = new Event("Clip Renamed");
    }
}
