/*
 * Holds the app's analytics events as shared constants, each built from the name string passed to
 * Event. They are grouped in nested classes by screen or feature, so a call site reads, for
 * example, Events.Recorder.MUTE. Each nested class's constants are created when that class is
 * first used. Besides the constants, register and unregister add and remove components under a key
 * made from this class's name. Store.buildProperties flattens a Bundle and extra strings into one
 * alternating name-and-value array.
 */
package com.evvalor.androideye.analytics;

import com.evvalor.utilities.Buses;
import com.evvalor.utilities.analytics.Analytics.Event;

/**
 * The events that the app records through Analytics.
 */
public class Events {
    /**
     * A top-level event outside any group. The string given to Event is the event's name, separate
     * from the Java field name.
     */
    public static final Event RESOURCE_SELECTED = new Event("Resource Selected");

    /**
     * To add an event, add a constant to the matching group, or add a new nested class when no
     * group fits.
     */
    public static class GifMaker {
        public static final Event EXPORT = new Event("GIF Exported");
    }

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
        /**
         * Inside Events, the simple name Locker means this nested class, not the cloud team
         * Locker; code here must fully qualify the other one.
         */
        public static final Event SelectionMovedToFolder = new Event("Selection Moved To Folder");
        public static final Event VIDEO_REMOVED = new Event("Locker Video Removed");
    }

    /**
     * A single-event group; the string does not repeat the group name as a prefix.
     */
    public static class Clip {
        public static final Event RENAMED = new Event("Clip Renamed");
    }

    /**
     * The two outcomes share a prefix, so they appear together when names are sorted.
     */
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

    /**
     * A top-level event like RESOURCE_SELECTED, placed between groups.
     */
    public static final Event ALERT_OPENED = new Event("Alert Opened");

    /**
     * Inside Events, the simple name Settings means this nested class and hides
     * android.provider.Settings.
     */
    public static class Settings {
        public static final Event STORAGE_LOCATION_CHANGED = new Event("Storage Location Changed");
    }

    /** The camera screen and its recordings. */
    public static class Recorder {
        public static final Event CAMERA_SCREEN = new Event("Camera Screen");
        public static final Event MUTE = new Event("Recorder Mute");
        public static final Event COUNTDOWN_TIMER = new Event("Recorder Countdown Timer");
        /**
         * RECORDING and RECORDING_FINISHED are separate events, one for the start and one for the
         * end of a recording.
         */
        public static final Event RECORDING = new Event("Recording");
        public static final Event RECORDING_FINISHED = new Event("Recording Finished");
        public static final Event FOOTAGE_SAVED = new Event("Footage Saved");
    }

    /** The action camera: connecting, recording with it and importing its videos. */
    public static class GoPro {
        public static final Event OPENED = new Event("GoPro Opened");
        public static final Event REQUIREMENTS_DISPLAYED = new Event("GoPro Requirements Displayed");
        public static final Event FAILED_TO_FIND = new Event("GoPro Failed To Find");
        public static final Event MODEL = new Event("GoPro Model");
        public static final Event CONNECTION_FAILURE = new Event("GoPro Connection Failure");
        public static final Event CONNECTION_LOST = new Event("GoPro Connection Lost");
        public static final Event RECORDING_STARTED = new Event("GoPro Recording Started");
        public static final Event RECORDING_STOPPED = new Event("GoPro Recording Stopped");
        public static final Event VIEW_VIDEOS = new Event("GoPro View Videos");
        /**
         * IMPORT, IMPORT_VIDEO and IMPORT_VIDEOS are three distinct names, so singular and plural
         * imports are counted apart.
         */
        public static final Event IMPORT = new Event("GoPro Import");
        public static final Event IMPORT_VIDEO = new Event("GoPro Import Video");
        public static final Event IMPORT_VIDEOS = new Event("GoPro Import Videos");
        public static final Event IMPORT_STARTED = new Event("GoPro Import Started");
        public static final Event IMPORT_FAILED = new Event("GoPro Import Failed");
    }

    /** Videos imported into the app. */
    public static class Import {
        /**
         * The outcomes COMPLETED, FAILED and RETRY are separate constants, so the failed and
         * retried counts stay distinct.
         */
        public static final Event ORIGINAL_MEDIA = new Event("Import Original Media");
        public static final Event REPACKAGED = new Event("Import Repackaged");
        public static final Event COMPLETED = new Event("Import Completed");
        public static final Event FAILED = new Event("Import Failed");
        public static final Event RETRY = new Event("Import Retry");
    }

    /** Cloud videos downloaded for import. */
    public static class Download {
        public static final Event REUSED_RECORDING = new Event("Download Reused Recording");
    }

    /**
     * Counts a live component (such as a running import) on the events bus, until unregister.
     */
    public static void register(Object component) {
        // The key is the class name, so every component registered here shares one key.
        Buses.register(Events.class.getName(), component);
    }

    /**
     * Pass the same object that was given to register, under the same key.
     */
    public static void unregister(Object component) {
        Buses.unregister(Events.class.getName(), component);
    }

    /** Backups of recordings to the lockers. */
    public static class Backup {
        public static final Event REQUESTED = new Event("Backup Requested");
    }

    /** Videos that a backup put in a locker. */
    public static class Lockers {
        /**
         * Distinct from Locker above only by the trailing s: VIDEO_ADDED lives here, while
         * VIDEO_REMOVED lives in Locker.
         */
        public static final Event VIDEO_ADDED = new Event("Locker Video Added");
    }

    /** The steps of the wizard that creates a team locker. */
    public static class LockerWizard {
        /**
         * The constants follow the wizard's step order: name, locker created, invite, images,
         * exit.
         */
        public static final Event NAME_STEP_STARTED = new Event("Locker Wizard Name Step Started");
        public static final Event LOCKER_CREATED = new Event("Locker Wizard Locker Created");
        public static final Event INVITE_LINK_COPIED = new Event("Locker Wizard Invite Link Copied");
        public static final Event INVITE_SHARED = new Event("Locker Wizard Invite Shared");
        public static final Event INVITE_SKIPPED = new Event("Locker Wizard Invite Skipped");
        public static final Event IMAGES_STEP_STARTED = new Event("Locker Wizard Images Step Started");
        public static final Event IMAGE_ADDED = new Event("Locker Wizard Image Added");
        public static final Event IMAGES_DONE = new Event("Locker Wizard Images Done");
        public static final Event EXITED = new Event("Locker Wizard Exited");
    }

    /** Changes to a team and its members. */
    public static class TeamEvent {
        public static final Event MEMBER_REMOVED = new Event("Team Member Removed");
        public static final Event TEAM_DELETED = new Event("Team Deleted");
    }

    /** Invitations to a team locker. */
    public static class TeamInvite {
        public static final Event SENT = new Event("Team Invite Sent");
    }

    /** The team trial: offered, signed up for, checked. */
    public static class Trial {
        public static final Event PROMPT_ACCEPTED = new Event("Trial Prompt Accepted");
        public static final Event SIGNUP_SCREEN_VIEWED = new Event("Signup Screen Viewed");
        /**
         * SIGNUP_SCREEN_VIEWED and SIGNUP_VIEWED have different strings, so they are recorded as
         * two events.
         */
        public static final Event SIGNUP_VIEWED = new Event("Trial Signup Viewed");
        public static final Event SIGNUP_STARTED = new Event("Trial Signup Started");
        public static final Event STARTED = new Event("Trial Started");
        public static final Event STATUS_CHECKED = new Event("Trial Status Checked");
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
        /**
         * Recorded as Store Viewed, whatever the field is called.
         */
        public static final Event EVENT = new Event("Store Viewed");
        public static final Event ITEM_VIEWED = new Event("Store Item Viewed");
        public static final Event ITEM_VIEWED_FROM_STORE = new Event("Store Item Viewed From Store");
        public static final Event UPSELL_LEARN_MORE_CLICKED = new Event("Store Upsell Learn More Clicked");
        public static final Event PURCHASE_ATTEMPTED = new Event("Store Purchase Attempted");

        /**
         * The extras' string values as property names and values, followed by the given ones.
         */
        public static String[] buildProperties(android.os.Bundle extras, String... properties) {
            // Names and values alternate: even indexes hold names, odd ones hold values.
            java.util.List<String> all = new java.util.ArrayList<>();
            // With null extras, the result is only the given properties.
            if (extras != null) {
                // Keys pass through a TreeSet so they come out alphabetically, giving the same
                // order on every call for the same extras.
                for (String key : new java.util.TreeSet<>(extras.keySet())) {
                    Object value = extras.get(key);
                    // Only plain values are kept. Parcelables and arrays are skipped, and so are
                    // null values, since null fails instanceof. Example: {b: 2, a: "x", c: a
                    // Parcelable} with properties "from", "menu" gives [a, x, b, 2, from, menu].
                    if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
                        all.add(key);
                        all.add(String.valueOf(value));
                    }
                }
            }
            // The given properties come last, as passed, so an odd count leaves a final name with
            // no value.
            java.util.Collections.addAll(all, properties);
            return all.toArray(new String[0]);
        }
    }
}
