/*
 * Signs the seeded user in, loads the account info, then opens the subscription screen and
 * confirms a cancellation through its dialog. Each wait goes through waitFor, which runs the main
 * looper because results of the session's background calls arrive there. The final checks read the
 * shared AccountSession singleton, which the @Before step empties so no earlier test's account
 * carries over.
 */
package com.evvalor.androideye.account;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Seeing the subscription and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Before each test this starts the local server on a free port and points the app's server
     * setting at it; after the test it stops the server.
     */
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
    public void cancelsTheSubscription() {
        cloud.signIn();
        AccountSession.getInstance().refreshAccountInfo(RuntimeEnvironment.getApplication());
        // The account info is loaded before the activity is built, so the header can be checked
        // right after setup with no further wait.
        waitFor(() -> AccountSession.getInstance().getAccountInfo() != null);
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SubscriptionStatusFragment.class, true))
                .setup().get();

        assertEquals("Pro", ((TextView) activity.findViewById(R.id.subscriptionHeader)).getText().toString());
        View cancel = activity.findViewById(R.id.cancelButton);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        LocalCloud.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The button is hidden only after the confirmation has gone through, so waiting for GONE
        // lets the cancellation finish before the session is checked.
        waitFor(() -> cancel.getVisibility() == View.GONE);

        assertFalse(AccountSession.getInstance().canCancelSubscription());
        assertFalse(AccountSession.getInstance().getAccountInfo().willRenew);
        // The subscription stays until it ends.
        assertTrue(AccountSession.getInstance().hasSubscription());
    }
}
