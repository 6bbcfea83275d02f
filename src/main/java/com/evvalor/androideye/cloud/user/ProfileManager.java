package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.text.TextUtils;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.auth.AuthAccount;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.utilities.StringUtils;

import java.io.IOException;
import java.util.Collection;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The ProfileManager keeps track of a Profile object. It is used by observables and handles
 * threading.
 */
public class ProfileManager {
    private final BehaviorSubject<Profile> profileSubject = BehaviorSubject.create();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    protected Context appContext = AndroidEyeApplication.getInstance();

    /**
     * Sets the cached profile for future observers.
     */
    public synchronized void setProfile(Profile profile) {
        // The new value replaces the previous one. getProfile and later loadProfile calls return
        // it.
        profileSubject.onNext(profile);
    }

    public void dispose() {
        subscriptions.unsubscribe();
    }

    /**
     * Returns the cached version of the Profile.
     */
    public synchronized Profile getProfile() {
        return profileSubject.getValue();
    }

    /**
     * Performs a network request to fetch the profile. If the profile hasn't been set on the server
     * yet, just returns an empty profile with that user ID, rather than failing.
     */
    private Profile fetchProfile(String userId) throws UnexpectedStatusException {
        try {
            return ProfileRequest.getProfile(userId);
        } catch (UnexpectedStatusException e) {
            // A 404 means this user has never saved a profile. It becomes an empty profile that
            // carries only the user ID. Any other status error propagates.
            boolean hasNotSavedProfile = UnexpectedStatusException.StatusCheck.hasStatus(e, 404);
            if (hasNotSavedProfile) {
                Profile profile = new Profile();
                profile.techSmithId = userId;
                return profile;
            } else {
                throw e;
            }
        }
    }

    public synchronized void loadProfile(final Observer<Profile> observer) {
        if (observer == null) return;

        // Fetch the profile in the background for the current account
        final AuthAccount account = AndroidEyeApplication.getAuthAccount();

        // If a profile is already cached before the request is made,
        // send that value through the observer.
        final Profile cachedProfile = profileSubject.getValue();
        // The observer gets the cached profile, or an error when there is none, so the view can
        // show something at once. The fetched profile then arrives through the same observer.
        if (cachedProfile != null) {
            observer.onNext(cachedProfile);
        } else {
            // If a profile is not yet available, send an error through the observer.
            // This lets the observer display an empty state until the request finishes.
            observer.onError(new IOException("Failed to get profile"));
        }

        // Each fetched profile is stored through setProfile before it reaches the observer, so
        // later callers see the latest fetch.
        final Observable<Profile> task = Observable.fromCallable(() -> fetchProfileForAccount(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::setProfile);

        subscriptions.add(task.subscribe(observer));
    }

    /**
     * Fetches the signed-in account's profile again; it reaches the observers of observeProfile.
     */
    public void reloadProfile() {
        loadProfile(IGNORING_OBSERVER);
    }

    /**
     * The cached profile at once, otherwise the account's profile once fetched, then each profile
     * set later. A cleared (null) profile is not passed on.
     */
    public Observable<Profile> observeProfile() {
        if (getProfile() == null) {
            reloadProfile();
        }
        return profileSubject.filter(profile -> profile != null);
    }

    /**
     * Receives loads whose result only goes to the cache.
     */
    private static final Observer<Profile> IGNORING_OBSERVER = new Observer<Profile>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Profile profile) {
        }
    };

    private Profile fetchProfileForAccount(AuthAccount account) throws
            UnexpectedStatusException {
        return fetchProfile(account.getUserId());
    }

    private Profile fetchProfileById(String userId) throws UnexpectedStatusException {
        return fetchProfile(userId);
    }

    /**
     * The fetched profile also replaces the cached one through setProfile, so getProfile can then
     * return this user's profile instead of the account's.
     */
    public synchronized void loadProfileById(final String userId, final Observer<Profile> observer) {
        if (observer == null) return;

        final Observable<Profile> task = Observable.fromCallable(() -> fetchProfileById(userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::setProfile);

        task.subscribe(observer);
    }

    public static String getDisplayName(Profile profile, String defaultValue) {
        // A null profile or a blank name falls back to the caller's default.
        if (profile == null || StringUtils.isBlank(profile.name)) {
            return defaultValue;
        }
        return profile.name;
    }

    /**
     * Completion fraction between 0 and 1, using what we have from memory
     */
    public float getCompletionFraction() {
        return computeCompleteness(getProfile());
    }

    /**
     * Returns the weight if the value is not blank, otherwise 0.
     */
    private static float weightIfNotEmpty(String value, float weight) {
        if (StringUtils.isBlank(value)) {
            return 0;
        }
        return weight;
    }

    private static float weightIfAnyItems(Collection<?> listValue, float weight) {
        if (listValue == null || listValue.isEmpty()) {
            return 0;
        }
        return weight;
    }

    /**
     * Computes a fraction from 0-1 that represents how complete the profile is.
     * This uses a list of aspects of the profile and weights them. Picture is
     * weighted most.
     */
    public static float computeCompleteness(Profile profile) {
        // The weights sum to 1.0: picture .25, username .20, location, bio and interests .15 each,
        // website .1. For example, a picture and a username alone give 0.45.
        if (profile == null) {
            return 0;
        }
        float totalAmount = 0;
        totalAmount += weightIfNotEmpty(profile.profilePictureUrl, .25f);
        totalAmount += weightIfNotEmpty(profile.website, .1f);
        totalAmount += weightIfNotEmpty(profile.locationName, .15f);
        totalAmount += weightIfNotEmpty(profile.username, .20f);
        totalAmount += weightIfNotEmpty(profile.shortBio, .15f);
        totalAmount += weightIfAnyItems(profile.interests, .15f);

        return totalAmount;
    }

    /**
     * Returns the most important, incomplete profile aspect. This is used to tell
     * the user something they still need to do.
     */
    public static String getSuggestion(Context context, Profile profile) {
        // Checks run in priority order: name, picture, username, interests, bio. The first missing
        // one wins. A null profile, or one with all five set, gives null. Website is never
        // suggested.
        if (profile != null) {
            if (TextUtils.isEmpty(profile.name)) {
                return context.getString(R.string.profile_suggestion_enter_name);
            } else if (TextUtils.isEmpty(profile.profilePictureUrl)) {
                return context.getString(R.string.profile_suggestion_add_pic);
            } else if (TextUtils.isEmpty(profile.username)) {
                return context.getString(R.string.profile_suggestion_create_username);
            } else if (profile.interests == null || profile.interests.isEmpty()) {
                return context.getString(R.string.profile_suggestion_add_interests);
            } else if (TextUtils.isEmpty(profile.shortBio)) {
                return context.getString(R.string.profile_suggestion_add_bio);
            }
        }
        return null;
    }

    /**
     * Returns a string with the profile completeness information as a percentage.
     */
    public static String getProgressText(Context context, Profile profile) {
        // The fraction becomes a whole percentage: 0.45 gives 45, and 0.333 rounds to 33.
        float completeness = computeCompleteness(profile);
        return String.format(context.getString(R.string.profile_progress),
                Math.round(completeness * 100));
    }
}
