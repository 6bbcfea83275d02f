/*
 * Walks a full sign-in and sign-out against the LocalCloud rule. The login button opens the
 * sign-in page, which the rule submits with its test user. Once the login activity finishes,
 * MainActivity is built from the intent it recorded and must show the session token. Tapping
 * logout records an intent back to the login screen, and after that screen is built the app
 * reports it is logged out.
 */
package com.evvalor.androideye.test;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    @Test
    public void logsInAndOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginButton).performClick();
        // The page is submitted from outside the activity, so the test polls until the activity
        // finishes instead of checking at once.
        LocalCloud.submitSignInPage(LocalCloud.USER, LocalCloud.PASSWORD);
        waitFor(login::isFinishing);

        // Robolectric records started activities instead of launching them, so MainActivity is
        // built by hand from the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(AndroidEyeApplication.getInstance().isLoggedIn());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals(AndroidEyeApplication.getAuthSession().getToken(),
                ((TextView) main.findViewById(R.id.credentials)).getText().toString());

        main.findViewById(R.id.logout).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login screen from the logout intent is set up before the check, so the logged-out
        // state is read after that screen has started.
        Robolectric.buildActivity(LoginActivity.class, back).setup();
        assertFalse(AndroidEyeApplication.getInstance().isLoggedIn());
    }
}
