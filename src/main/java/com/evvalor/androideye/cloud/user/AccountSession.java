package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.evvalor.utilities.DebugLogger;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The signed-in user's account as the app knows it: the account information (subscription,
 * storage, devices) fetched from the cloud (GET user/accountinfo), and the user's profile. Screens
 * read the current values and observe changes. The last account information fetched is kept, so
 * it can be shown before the next fetch.
 */
public class AccountSession {
    private static final String PREFERENCES = "com.evvalor.androideye.cloud.user.AccountSession";
    private static final String KEY_ACCOUNT_INFO = "accountInfo";

    private static AccountSession instance;

    private final ProfileManager profileManager = new ProfileManager();
    private final ProfileCache profileCache = new ProfileCache();
    private final Subject<AccountInfo, AccountInfo> accountChanges = PublishSubject.<AccountInfo>create().toSerialized();
    private final Subject<Throwable, Throwable> refreshErrors = PublishSubject.<Throwable>create().toSerialized();
    private volatile AccountInfo accountInfo;

    private List<Locker> lockers = new ArrayList<>();

    public static synchronized AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    private AccountSession() {
        accountInfo = isSignedIn() ? readCachedAccountInfo(AndroidEyeApplication.getInstance()) : null;
    }

    /**
     * True while someone is signed in to the cloud.
     */
    public boolean isSignedIn() {
        return AndroidEyeApplication.getInstance().isLoggedIn();
    }

    /**
     * The account information last fetched for the signed-in user; null while no one is signed in.
     */
    public AccountInfo getAccountInfo() {
        return isSignedIn() ? accountInfo : null;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public ProfileCache getProfileCache() {
        return profileCache;
    }

    /**
     * The user's profile: the cached one at once, otherwise the one fetched, then each later one.
     */
    public Observable<Profile> observeProfile() {
        return profileManager.observeProfile();
    }

    /**
     * Each new account information (null after signing out), on the given scheduler.
     */
    public Observable<AccountInfo> observeAccountInfo(Scheduler scheduler) {
        return accountChanges.observeOn(scheduler);
    }

    /**
     * As observeAccountInfo(scheduler); failed refreshes are passed to onError, on the same
     * scheduler, while the stream goes on.
     */
    public Observable<AccountInfo> observeAccountInfo(Action1<Throwable> onError, Scheduler scheduler) {
        Observable<AccountInfo> errors = refreshErrors.observeOn(scheduler)
                .doOnNext(onError)
                .filter(error -> false)
                .map(error -> (AccountInfo) null);
        return Observable.merge(observeAccountInfo(scheduler), errors);
    }

    /**
     * Fetches the account information again, in the background, and the profile; when no one is
     * signed in, clears them.
     */
    public void refresh(Context context) {
        if (isSignedIn()) {
            refreshAccountInfo(context);
            profileManager.reloadProfile();
        } else {
            clearSession();
        }
    }

    /**
     * Starts fetching the account information now, on an I/O thread. The result is stored and
     * observed; the returned Observable gives it (or the failure) to its subscribers.
     */
    public Observable<AccountInfo> refreshAccountInfo(Context context) {
        Observable<AccountInfo> fetch = Observable.fromCallable(this::fetchAccountInfo)
                .subscribeOn(Schedulers.io())
                .doOnNext(this::setAccountInfo)
                .doOnError(refreshErrors::onNext)
                .cache();
        fetch.subscribe(info -> { }, error ->
                DebugLogger.logErrorWithThrowable(AccountSession.class, error, "Failed to refresh account info"));
        return fetch;
    }

    private AccountInfo fetchAccountInfo() throws IOException {
        GetRequest request = new GetRequest(
                CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, "accountinfo"));
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();
        return request.read(AccountInfo.class);
    }

    private void setAccountInfo(AccountInfo info) {
        accountInfo = info;
        writeCachedAccountInfo(AndroidEyeApplication.getInstance(), info);
        accountChanges.onNext(info);
    }

    /**
     * Forgets the account information and the profile, as after signing out.
     */
    public void clearSession() {
        profileManager.setProfile(null);
        setAccountInfo(null);
    }

    /**
     * The name of the user's subscription, e.g. "Pro"; "Free" without one.
     */
    public String getSubscriptionName() {
        Context context = AndroidEyeApplication.getInstance();
        AccountInfo info = accountInfo;
        String type = info == null || info.type == null ? "free" : info.type;
        switch (type) {
            case "free":
                return context.getString(R.string.cloud_subscription_free);
            case "pro":
                return context.getString(R.string.cloud_subscription_pro);
            case "vip":
                return context.getString(R.string.cloud_subscription_vip);
            case "team_user":
                return context.getString(R.string.cloud_subscription_team);
            default:
                return type.substring(0, 1).toUpperCase() + type.substring(1);
        }
    }

    /**
     * True when the subscription is a team's.
     */
    public boolean isTeamSubscription() {
        AccountInfo info = accountInfo;
        return info != null && TextUtils.equals(info.type, "team_user");
    }

    public boolean isVip() {
        AccountInfo info = accountInfo;
        return info != null && TextUtils.equals(info.type, "vip");
    }

    /**
     * True while the user has a paid subscription (personal or team) that has not expired.
     */
    public boolean hasSubscription() {
        AccountInfo info = accountInfo;
        return info != null && (info.hasPersonalSubscription() || (isTeamSubscription() && !info.isExpired()));
    }

    /**
     * True when there is a subscription that would renew, which the user may stop.
     */
    public boolean canCancelSubscription() {
        AccountInfo info = accountInfo;
        return hasSubscription() && Boolean.TRUE.equals(info.willRenew);
    }

    /**
     * True when the account includes backing videos up to lockers.
     */
    public boolean isLockerEnabled() {
        AccountInfo info = accountInfo;
        return info != null && info.inAppFeatures != null && info.inAppFeatures.lockerBackup;
    }

    /**
     * True when the account includes the action camera.
     */
    public boolean isGoProEnabled() {
        AccountInfo info = accountInfo;
        return info != null && info.inAppFeatures != null && info.inAppFeatures.goPro;
    }

    /**
     * True while the account may add to and change its lockers: its subscription has not expired.
     * An owner without full access may only delete from its lockers.
     */
    public boolean hasFullAccess() {
        AccountInfo info = accountInfo;
        return info != null && !info.isExpired();
    }

    /**
     * True while the account is on a trial (its state is "trial") that has not expired.
     */
    public boolean hasActiveTrial() {
        AccountInfo info = accountInfo;
        return info != null && TextUtils.equals(info.state, "trial") && !info.isExpired();
    }

    /**
     * True when the account has seats for members, so it can invite people to its lockers.
     */
    public boolean canInvite() {
        AccountInfo info = accountInfo;
        return info != null && info.memberSlots != null && info.memberSlots.limit != null && info.memberSlots.limit > 0;
    }

    /**
     * True when the account runs an organization (its shared storage) with seats for members.
     */
    public boolean isAdmin() {
        AccountInfo info = accountInfo;
        return info != null && info.sharedStorageId != null && canInvite();
    }

    /**
     * Takes the lockers the server lists for the account. With save, each is stored (keeping the
     * stored sync time and sync flag of a locker already known) and a synced locker the server no
     * longer lists is removed from the device; a locker not yet synced stays.
     */
    public void updateLockers(List<Locker> lockers, boolean save) {
        this.lockers = new ArrayList<>(lockers);
        if (save) {
            Set<String> listed = new HashSet<>();
            for (Locker locker : lockers) {
                listed.add(locker.lockerId);
                Locker stored = RecordingStore.getLocker(locker.lockerId);
                if (stored != null) {
                    locker.lastSync = stored.lastSync;
                    locker.isSynced = stored.isSynced;
                }
                RecordingStore.saveLocker(locker);
            }
            for (Locker stored : RecordingStore.getAllLockers()) {
                if (stored.isSynced && !listed.contains(stored.lockerId)) {
                    RecordingStore.getResolver().delete(LocalVideosProvider.LockerUris.lockerUri(stored.lockerId), null, null);
                }
            }
        }
    }

    /**
     * The lockers of the last updateLockers, empty before one.
     */
    public List<Locker> getLockers() {
        return Collections.unmodifiableList(lockers);
    }

    /**
     * The account information kept from the last fetch, or null.
     */
    public static AccountInfo readCachedAccountInfo(Context context) {
        String json = preferences(context).getString(KEY_ACCOUNT_INFO, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper().readValue(json, AccountInfo.class);
        } catch (IOException e) {
            DebugLogger.logErrorWithThrowable(AccountSession.class, e, "Failed to read the kept account info");
            return null;
        }
    }

    private static void writeCachedAccountInfo(Context context, AccountInfo info) {
        SharedPreferences.Editor editor = preferences(context).edit();
        try {
            if (info == null) {
                editor.remove(KEY_ACCOUNT_INFO);
            } else {
                editor.putString(KEY_ACCOUNT_INFO, mapper().writeValueAsString(info));
            }
        } catch (IOException e) {
            DebugLogger.logErrorWithThrowable(AccountSession.class, e, "Failed to keep the account info");
        }
        editor.apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads and writes the fields alone, as the server sends them.
     */
    private static ObjectMapper mapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);
        return mapper;
    }

    /**
     * The profile as the onboarding screens share it: one observer at a time receives the cached
     * profile and each change; update() changes it.
     */
    public class ProfileCache {
        private Subscription subscription;

        public synchronized void subscribe(Observer<Profile> observer) {
            unsubscribe();
            subscription = profileManager.observeProfile().subscribe(observer);
        }

        public synchronized void unsubscribe() {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        public void update(Profile profile) {
            profileManager.setProfile(profile);
        }
    }
}
