package com.evvalor.androideye.analytics;

import com.evvalor.utilities.analytics.Analytics.Event;

/**
 * The events that the app records through Analytics.
 */
public class Events {
    public static final Event RESOURCE_SELECTED = new Event("Resource Selected");

    /** The local video gallery's grouping: read at start, and changed from the menu. */
    public static class GalleryGrouping {
        public static final Event LOADED = new Event("Gallery Grouping Loaded");
        public static final Event CHANGED = new Event("Gallery Grouping Changed");
    }

    /** The pages that introduce the gallery's grouping. */
    public static class GroupingOnboarding {
        public static final Event SHOWN = new Event("Grouping Onboarding Shown");
    }

    /** Taps in the video galleries. */
    public static class GalleryEvents {
        public static final Event REMOTE_VIDEO_CLICKED = new Event("Remote Video Clicked");
    }

    /** Recordings moved between lockers or storage folders. */
    public static class Locker {
        public static final Event SelectionMovedToFolder = new Event("Selection Moved To Folder");
    }

    public static class Clip {
        public static final Event RENAMED = new Event("Clip Renamed");
    }

    public static class CancelSubscription {
        public static final Event SUCCEEDED = new Event("Cancel Subscription Succeeded");
        public static final Event FAILED = new Event("Cancel Subscription Failed");
    }

    public static class ProfileEdit {
        public static final Event SAVED = new Event("Profile Saved");
    }

    public static class Onboarding {
        public static final Event PROFILE_CREATED = new Event("Onboarding Profile Created");
    }

    public static final Event ALERT_OPENED = new Event("Alert Opened");

    public static class Settings {
        public static final Event STORAGE_LOCATION_CHANGED = new Event("Storage Location Changed");
    }
}
