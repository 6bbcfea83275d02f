/*
 * Opens the drawer activity on its account tab against the LocalCloud rule, then follows the
 * profile header through sign-in and sign-out. AccountSession is a process-wide instance, so it is
 * cleared before every test. Cloud-side work is advanced with LocalCloud.idle and waitFor.
 */
package com.evvalor.androideye.account;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.auth.SignInActivity;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account screen, reached from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    /**
     * The account session outlives each test's application: start each test without one.
     */
    @Before
    public void clearSession() {
        AccountSession.getInstance().clearSession();
    }

    /**
     * Starts DrawerActivity with the intent that selects the account tab, then lets LocalCloud
     * finish pending work so the header reflects the current session.
     */
    private DrawerActivity openAccount() {
        Intent intent = DrawerActivity.createStartTabIntent(RuntimeEnvironment.getApplication(),
                "com.evvalor.androideye.startTab.account");
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        LocalCloud.idle();
        return activity;
    }

    @Test
    public void signedOutHeaderStartsSignIn() {
        DrawerActivity activity = openAccount();
        TextView title = activity.findViewById(R.id.title);
        // With no session, the header title shows the sign-in string.
        assertEquals(activity.getString(R.string.account_sign_in_title), title.getText().toString());

        activity.findViewById(R.id.profileHeader).performClick();
        // Under Robolectric the click only records the started activity, so the test builds
        // SignInActivity from that intent itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());

        // Signing in there shows the user in the header.
        Robolectric.buildActivity(SignInActivity.class, started).setup();
        // Submits LocalCloud's test credentials on the sign-in page. The drawer that is already
        // open must then update its title to the user's display name.
        LocalCloud.submitSignInPage(LocalCloud.USER, LocalCloud.PASSWORD);
        waitFor(() -> "Dana Demo".equals(title.getText().toString()));
    }

    @Test
    public void showsTheProfileAndSignsOut() {
        // Signing in through the rule before the screen opens means the screen starts with a
        // session.
        cloud.signIn();
        DrawerActivity activity = openAccount();
        TextView title = activity.findViewById(R.id.title);
        waitFor(() -> "Dana Demo".equals(title.getText().toString()));
        // The subscription header shows only once the profile has loaded.
        waitFor(() -> activity.findViewById(R.id.subscriptionHeader).isShown());

        activity.findViewById(R.id.logoutButton).performClick();
        waitFor(() -> activity.getString(R.string.account_sign_in_title).equals(title.getText().toString()));
        // Signing out must clear the application's logged-in state, not just change the header.
        assertFalse(AndroidEyeApplication.getInstance().isLoggedIn());
    }
}
