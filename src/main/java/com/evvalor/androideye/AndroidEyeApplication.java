package com.evvalor.androideye;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.VoidCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.evvalor.androideye.settings.SettingsDefaults;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.auth.AuthAccount;
import com.evvalor.androideye.cloud.auth.AuthSession;
import com.evvalor.androideye.cloud.auth.CloudAuthenticator;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.transport.HttpRequest;
import com.evvalor.cloudsdk.transport.JsonRequest;
import com.evvalor.utilities.DebugLogger;

import java.io.IOException;

/**
 * The app's Application: the one instance that the rest of the app reaches statically.
 */
public class AndroidEyeApplication extends Application {
    private static AndroidEyeApplication instance;
    private AuthSession authSession;
    private CloudAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        authSession = new AuthSession(this);
        authenticator = new CloudAuthenticator(this);
        TSCServerInfo.setLoader(CoachsEyeServerInfo::load);
        recordSession();
        createNotificationChannel();
        SettingsDefaults.applyDefaults(this);
        getContentResolver().registerContentObserver(com.evvalor.androideye.content.LocalVideosProvider.LockerUris.lockersUri, true,
                new com.evvalor.androideye.cloud.locker.backup.LockerSyncObserver(new Handler(Looper.getMainLooper())));
    }

    /**
     * The channel that the app's notifications (imports, downloads, exports, alerts) go to.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("com.evvalor.androideye.MainNotificationChannel",
                            getString(R.string.notification_channel_main), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private BroadcastReceiver downloadRelay;

    /**
     * Before an action-camera download starts: the download service reports its result in this
     * process only (local broadcasts), and from now on each result is passed on to the app's
     * download receiver in the manifest (gopro.GoProDownloadBroadcastReceiver), which imports the
     * video, whatever screen is open.
     */
    public synchronized void prepareForDownload() {
        if (downloadRelay == null) {
            downloadRelay = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    sendBroadcast(new Intent(intent).setClassName(getPackageName(),
                            "com.evvalor.androideye.gopro.GoProDownloadBroadcastReceiver"));
                }
            };
            // A success carries the downloaded file as a video; a failure carries no data.
            IntentFilter succeeded = new IntentFilter();
            succeeded.addAction("com.evvalor.androideye.gopro.ACTION_DOWNLOAD_SUCCEEDED");
            succeeded.addDataScheme("file");
            try {
                succeeded.addDataType("video/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadRelay, succeeded);
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadRelay,
                    new IntentFilter("com.evvalor.androideye.gopro.ACTION_DOWNLOAD_FAILED"));
        }
    }

    private static final String SESSIONS = "com.evvalor.androideye.sessions";

    /**
     * Counts this start of the app, and keeps the time of the first one.
     */
    private void recordSession() {
        SharedPreferences sessions = getSharedPreferences(SESSIONS, MODE_PRIVATE);
        sessions.edit()
                .putLong("firstLaunch", sessions.getLong("firstLaunch", System.currentTimeMillis()))
                .putLong("sessionCount", sessions.getLong("sessionCount", 0) + 1)
                .apply();
    }

    /**
     * When the app was first started on this device, in epoch milliseconds.
     */
    public static long getFirstLaunchTime() {
        return instance.getSharedPreferences(SESSIONS, MODE_PRIVATE).getLong("firstLaunch", System.currentTimeMillis());
    }

    /**
     * How many times the app has been started on this device.
     */
    public static long getSessionCount() {
        return instance.getSharedPreferences(SESSIONS, MODE_PRIVATE).getLong("sessionCount", 0);
    }

    /**
     * The size, in megabytes, of the disk caches of remote images; the image timestamp cache is
     * opened under it as its version, so a new size starts that cache afresh.
     */
    public int getDiskCacheSize() {
        return 250;
    }

    public static AndroidEyeApplication getInstance() {
        return instance;
    }

    /**
     * The app's sign-in to the cloud.
     */
    public static AuthSession getAuthSession() {
        return instance.authSession;
    }

    /**
     * Authenticates requests for whoever is signed in when each is made; its calls throw
     * NotAuthorizedException while no one is.
     */
    public static CloudAuthenticator getAuthenticator() {
        return instance.authenticator;
    }

    /**
     * The signed-in account, or null when no one is signed in.
     */
    public static AuthAccount getAuthAccount() {
        return instance.authSession.isSignedIn() ? new AuthAccount(instance.authSession) : null;
    }

    /**
     * The signed-in account.
     *
     * @throws NotAuthorizedException when no one is signed in
     */
    public static AuthAccount getAccount() throws NotAuthorizedException {
        AuthAccount account = getAuthAccount();
        if (account == null) {
            throw new NotAuthorizedException();
        }
        return account;
    }

    public boolean isLoggedIn() {
        return authSession.isSignedIn();
    }

    /**
     * The account details last read from the server, or null when signed out.
     */
    public com.evvalor.androideye.cloud.user.AccountInfo getCachedAccountInfo() {
        return isLoggedIn() ? com.evvalor.androideye.cloud.user.AccountSession.readCachedAccountInfo(this) : null;
    }

    /**
     * Signs in to the cloud through the sign-in service's page, and keeps the sign-in under the
     * account type. The callback is called on a background thread, after the sign-in is kept.
     */
    public void login(Activity activity, String accountType, AuthCallback callback) {
        TSCServerInfo.ensureLoaded();
        Auth0 service = new Auth0(getString(R.string.cloud_auth_client_id), TSCServerInfo.getBaseUrl());
        WebAuthProvider.login(service).withScheme(accountType).start(activity, new AuthCallback() {
            @Override
            public void onFailure(AuthenticationException exception) {
                callback.onFailure(exception);
            }

            @Override
            public void onSuccess(Credentials credentials) {
                try {
                    authSession.save(credentials, accountType);
                } catch (IOException e) {
                    callback.onFailure(new AuthenticationException("Failed to keep the sign-in", e));
                    return;
                }
                callback.onSuccess(credentials);
            }
        });
    }

    /**
     * Signs out: forgets the sign-in at once (the account information goes with it), ends the
     * session on the server in the background (an unreachable server does not keep the user signed
     * in), then reports success on the main thread.
     */
    public void logout(Activity activity, String accountType, VoidCallback callback) {
        JsonRequest signOut = null;
        if (authSession.isSignedIn()) {
            signOut = new JsonRequest(CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, "signout"),
                    HttpRequest.HttpMethod.POST);
            try {
                authenticator.authenticate(signOut);
            } catch (IOException e) {
                signOut = null;
            }
        }
        authSession.clear();

        JsonRequest request = signOut;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (request != null) {
                try {
                    request.execute();
                    request.checkStatus();
                } catch (Exception e) {
                    DebugLogger.logErrorWithThrowable(AndroidEyeApplication.class, e, "Failed to end the session on the server");
                }
            }
            main.post(() -> callback.onSuccess(null));
        }, "sign-out").start();
    }

    /**
     * The app's version code, from its package.
     */
    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The app's store of the cloud videos it has listed (the video item cache); null when it
     * cannot be opened.
     */
    public static com.jakewharton.disklrucache.DiskLruCache getDatabase() {
        return com.evvalor.androideye.cloud.cache.VideoItemListCache.open(getInstance());
    }
}
