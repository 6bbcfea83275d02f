package com.evvalor.androideye.analytics;

import com.evvalor.utilities.analytics.Analytics.Event;

/**
 * The events that the app records through Analytics.
 */
public class Events {
    public static final Event RESOURCE_SELECTED = new Event("Resource Selected");

    /** The drawing tools of the analysis screen. */
    public static class Tools {
        public static final Event MORE_COLORS = new Event("Tools More Colors");
    }
}
