package com.evvalor.androideye.analytics;

import com.evvalor.utilities.analytics.Analytics.Event;

/**
 * The events that the app records through Analytics.
 */
public class Events {
    public static final Event RESOURCE_SELECTED = new Event("Resource Selected");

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
}
