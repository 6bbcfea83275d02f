/*
 * Drives the sign-in activity against the local server in three cases: a good sign-in followed by
 * sign-out, a wrong password, and a user without a username who is sent to profile setup. Each
 * test builds SignInActivity, answers the sign-in dialog through LocalCloud.submitSignInPage and
 * waits for the activity to finish. It then checks AndroidEyeApplication's login state and the
 * AccountSession singleton, which @Before empties.
 */
package com.evvalor.androideye.cloud.auth;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.auth0.android.Auth0Exception;
import com.auth0.android.provider.VoidCallback;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.user.ProfileRequest;
import com.evvalor.androideye.onboarding.OnboardingActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.transport.GetRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    /**
     * The account session outlives each test's application: start each test without one.
     */
    @Before
    public void clearSession() {
        AccountSession.getInstance().clearSession();
    }

    @Test
    public void signsInThenOut() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        LocalCloud.submitSignInPage(LocalCloud.USER, LocalCloud.PASSWORD);
        // The activity finishes once the sign-in result is in, whether it succeeded or failed, so
        // the wrong-password test uses the same wait.
        waitFor(activity::isFinishing);

        assertTrue(AndroidEyeApplication.getInstance().isLoggedIn());
        assertEquals("demo", AndroidEyeApplication.getAuthSession().getUsername());
        waitFor(() -> AccountSession.getInstance().getAccountInfo() != null);
        assertEquals("pro", AccountSession.getInstance().getAccountInfo().type);

        // The request is signed with the current token before logging out and executed only
        // afterwards. The final assertion therefore checks that the server itself refuses that
        // token, not just that the app forgot it.
        GetRequest request = new GetRequest(CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, "accountinfo"));
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        AtomicBoolean signedOut = new AtomicBoolean();
        AndroidEyeApplication.getInstance().logout(activity, AuthAccount.ACCOUNT_TYPE, new VoidCallback() {
            @Override
            public void onSuccess(Void payload) {
                signedOut.set(true);
            }

            // A failure leaves signedOut false, so it shows up as the 15-second timeout in waitFor
            // rather than as its own assertion.
            @Override
            public void onFailure(Auth0Exception error) {
            }
        });
        waitFor(signedOut::get);

        assertFalse(AndroidEyeApplication.getInstance().isLoggedIn());
        assertEquals(null, AccountSession.getInstance().getAccountInfo());
        // The server ended the session too: the old token is refused.
        assertThrows(NotAuthorizedException.class, request::execute);
    }

    @Test
    public void wrongPasswordLeavesSignedOut() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        LocalCloud.submitSignInPage(LocalCloud.USER, "wrong");
        waitFor(activity::isFinishing);

        assertFalse(AndroidEyeApplication.getInstance().isLoggedIn());
        // With no stored credentials, the authenticator throws instead of returning a username.
        assertThrows(NotAuthorizedException.class, () -> AndroidEyeApplication.getAuthenticator().getUsername());
    }

    @Test
    public void userWithoutUsernameSetsUpProfile() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        LocalCloud.submitSignInPage("lee", "lee12345");
        waitFor(signIn::isFinishing);
        // The next activity is read from the application's record of started intents. Landing on
        // the onboarding screen shows the account had no username.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is passed on so the onboarding activity gets the same extras it
        // would get in the app.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();

        // The field starts with the part of the e-mail before the "@".
        EditText username = activity.findViewById(R.id.username);
        waitFor(() -> "lee".equals(username.getText().toString()));
        username.setText("lee_young");
        activity.findViewById(R.id.finishProfileButton).performClick();
        waitFor(activity::isFinishing);

        // The profile is fetched back from the server under the chosen name, proving the name was
        // saved there and not only on the device.
        assertEquals("lee_young", ProfileRequest.getProfile("lee_young").username);
        assertNotNull(AccountSession.getInstance().getProfileManager().getProfile());
    }
}
