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
    /** The public video lists. */
    public static class Explore {
        public static final Event TAG_SEARCH = new Event("Explore Tag Search");
    }

    /** The channels screen and its rows. */
    public static class ChannelsScreen {
        public static final Event VIEWED = new Event("Channels Viewed");
    }

    public static class ChannelItem {
        public static final Event TAPPED = new Event("Channel Tapped");
    }

    /** A remote video's details screen. */
    public static class RemoteVideo {
        public static final Event VIEWED = new Event("Remote Video Viewed");
        public static final Event IMPORTED = new Event("Remote Video Imported");
        public static final Event REPORTED = new Event("Remote Video Reported");
    }

    /** The store, its items' details and purchases. */
    public static class Store {
        public static final Event EVENT = new Event("Store Viewed");
        public static final Event ITEM_VIEWED = new Event("Store Item Viewed");
        public static final Event ITEM_VIEWED_FROM_STORE = new Event("Store Item Viewed From Store");
        public static final Event UPSELL_LEARN_MORE_CLICKED = new Event("Store Upsell Learn More Clicked");
        public static final Event PURCHASE_ATTEMPTED = new Event("Store Purchase Attempted");

        /**
         * The extras' string values as property names and values, followed by the given ones.
         */
        public static String[] buildProperties(android.os.Bundle extras, String... properties) {
            java.util.List<String> all = new java.util.ArrayList<>();
            if (extras != null) {
                for (String key : new java.util.TreeSet<>(extras.keySet())) {
                    Object value = extras.get(key);
                    if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
                        all.add(key);
                        all.add(String.valueOf(value));
                    }
                }
            }
            java.util.Collections.addAll(all, properties);
            return all.toArray(new String[0]);
        }
    }
}
