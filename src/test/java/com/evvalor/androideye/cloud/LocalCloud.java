package com.evvalor.androideye.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.auth.AuthAccount;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.cloudserver.CloudServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * For tests: the seeded stand-in cloud server on a free port of 127.0.0.1, with the app's server
 * setting on "Local" pointing at it; signing in goes through the app's sign-in as a user would.
 */
public class LocalCloud extends ExternalResource {
    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";

    private CloudServer server;

    @Override
    protected void before() throws Throwable {
        server = new CloudServer(0).seed().start();
        System.setProperty(CoachsEyeServerInfo.LOCAL_PORT_PROPERTY, Integer.toString(server.getPort()));
        PreferenceKeys.ServerKeys.CLOUD_SERVER.saveValue("Local");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(CoachsEyeServerInfo.LOCAL_PORT_PROPERTY);
    }

    public CloudServer getServer() {
        return server;
    }

    /**
     * Signs in through AndroidEyeApplication.login, filling in the sign-in page's fields.
     */
    public void signIn(String username, String password) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicReference<Object> result = new AtomicReference<>();
        AndroidEyeApplication.getInstance().login(activity, AuthAccount.ACCOUNT_TYPE, new AuthCallback() {
            @Override
            public void onFailure(AuthenticationException exception) {
                result.set(exception);
            }

            @Override
            public void onSuccess(Credentials credentials) {
                result.set(credentials);
            }
        });
        submitSignInPage(username, password);
        waitFor(() -> result.get() != null);
        assertTrue("sign-in failed: " + result.get(), result.get() instanceof Credentials);
    }

    public void signIn() {
        signIn(USER, PASSWORD);
    }

    /**
     * Fills in and submits the sign-in page that is showing.
     */
    public static void submitSignInPage(String username, String password) {
        idle();
        AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) page.getWindow().getDecorView().findViewWithTag(WebAuthProvider.USERNAME_TAG)).setText(username);
        ((EditText) page.getWindow().getDecorView().findViewWithTag(WebAuthProvider.PASSWORD_TAG)).setText(password);
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Taps a button of the dialog showing last.
     */
    public static void clickDialogButton(int which) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /**
     * Runs the main thread's queue until the condition holds (background work posts its results
     * there), for at most 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The device has its download provider and free space for downloads. */
    public static void readyForDownloads() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats(com.evvalor.androideye.FileUtilities.getStorageDirectory(app), 2_000_000, 1_000_000, 1_000_000);
        android.content.pm.PackageInfo downloadProvider = new android.content.pm.PackageInfo();
        downloadProvider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloadProvider);
    }

    /** Runs the importer on each request sent to it, as its worker thread would. */
    public static void runImporter() throws Exception {
        java.lang.reflect.Method onHandleIntent = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", android.content.Intent.class);
        onHandleIntent.setAccessible(true);
        android.content.Intent request;
        while ((request = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            onHandleIntent.invoke(Robolectric.setupService(com.evvalor.androideye.encoder.importer.ImporterService.class), request);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
