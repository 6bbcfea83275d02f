package com.evvalor.androideye.analytics;

import com.evvalor.utilities.analytics.Analytics.Event;

/**
 * The events that the app records through Analytics.
 */
public class Events {
    public static final Event RESOURCE_SELECTED = new Event("Resource Selected");
    public static final Event ALERT_OPENED = new Event("Alert Opened");

    public static class Settings {
        public static final Event STORAGE_LOCATION_CHANGED = new Event("Storage Location Changed");
    }
}
