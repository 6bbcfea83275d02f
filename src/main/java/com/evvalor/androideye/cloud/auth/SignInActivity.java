/*
 * Runs the sign-in flow and the check that follows it. onCreate picks one of three paths: start a
 * sign-in, close at once, or resume the profile check after the screen was recreated. Both sign-in
 * callbacks move to the main thread. A success refreshes the account session and waits up to
 * PROFILE_TIMEOUT_SECONDS for the first profile, which decides whether onboarding opens. That wait
 * is held in profileCheck so onDestroy can cancel it.
 */
package com.evvalor.androideye.cloud.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.result.Credentials;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.user.Profile;
import com.evvalor.androideye.onboarding.OnboardingActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.StringUtils;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Signs the user in to the cloud, then refreshes the account. A user whose profile has no
 * username yet goes on to set one up (OnboardingActivity). Cancelling or failing closes the
 * screen; a failure is shown first.
 */
public class SignInActivity extends AppCompatActivity {
    /**
     * If no profile arrives within this many seconds, the timeout raises an error and the error
     * handler closes the screen.
     */
    private static final long PROFILE_TIMEOUT_SECONDS = 20;
    private Subscription profileCheck;

    public static Intent createIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_sign_in);
        // A saved state while signed in means the screen was rebuilt mid-flow, so the profile
        // check starts again.
        if (!AndroidEyeApplication.getInstance().isLoggedIn()) {
            startSignIn();
        } else if (savedInstanceState == null) {
            // Already signed in: nothing to do.
            finish();
        } else {
            // Recreated after signing in, before the profile was checked.
            onSignedIn();
        }
    }

    private void startSignIn() {
        AndroidEyeApplication.getInstance().login(this, AuthAccount.ACCOUNT_TYPE, new AuthCallback() {
            @Override
            public void onFailure(AuthenticationException exception) {
                // runOnUiThread keeps the toast and finish() on the main thread, whatever thread
                // the callback comes from.
                runOnUiThread(() -> onSignInFailed(exception));
            }

            @Override
            public void onSuccess(Credentials credentials) {
                runOnUiThread(() -> onSignedIn());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This stays null when sign-in never succeeded. Unsubscribing stops onProfileLoaded from
        // running on a destroyed activity.
        if (profileCheck != null) {
            profileCheck.unsubscribe();
        }
        super.onDestroy();
    }

    private void onSignInFailed(AuthenticationException exception) {
        // A user-cancelled sign-in closes quietly; only real failures show a toast.
        if (!exception.isCanceled()) {
            Toast.makeText(this, getString(R.string.account_sign_in_failed, exception.getMessage()),
                    Toast.LENGTH_LONG).show();
        }
        finish();
    }

    private void onSignedIn() {
        AccountSession.getInstance().refresh(this);
        // first() takes one profile and ends the stream, so onProfileLoaded runs at most once per
        // check.
        profileCheck = AccountSession.getInstance().observeProfile()
                .first()
                .timeout(PROFILE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProfileLoaded, error -> finish());
    }

    private void onProfileLoaded(Profile profile) {
        // The screen may already be closing, so no onboarding is started from it.
        if (isFinishing()) {
            return;
        }
        // A blank or missing username sends the user to onboarding; the screen closes in both
        // cases.
        if (StringUtils.isBlank(profile.username)) {
            OnboardingActivity.start(this);
        }
        finish();
    }
}
