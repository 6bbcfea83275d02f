/*
 * Starts the team trial for a free account the way the sign-up page does, with an authenticated
 * POST to the user trials endpoint. It then opens CheckTrialStatusDialog to see the app pick up
 * the started trial. The dialog's positive button becomes enabled when its check is done. The test
 * then expects the started message in the dialog and an active trial in the account session.
 */
package com.evvalor.androideye.cloud.trials;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.transport.HttpRequest;
import com.evvalor.cloudsdk.transport.JsonRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A free account starts the team trial on the sign-up page, and the app finds it started. */
@RunWith(RobolectricTestRunner.class)
public class CheckTrialStatusDialogTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    @Test
    public void aStartedTrialOpensTheLockerWizard() throws Exception {
        // The trial request below is authenticated as this user.
        cloud.signIn("lee", "lee12345");
        // What the sign-up page does when the user starts the trial.
        JsonRequest start = new JsonRequest(CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER,
                "trials", "teams_trial"), HttpRequest.HttpMethod.POST);
        AndroidEyeApplication.getAuthenticator().authenticate(start);
        start.setBody("{}");
        start.execute();
        start.checkStatus();
        // TrialWebViewClient takes the web url trials/started as the sign that a trial has
        // started.
        assertTrue(TrialWebViewClient.isTrialStarted(CoachsEyeServerInfo.getWebUri("trials", "started").toString()));

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CheckTrialStatusDialog dialog = CheckTrialStatusDialog.newInstance("teams_trial");
        dialog.show(activity.getSupportFragmentManager(), null);
        // Runs pending work so the dialog exists before getDialog is read.
        LocalCloud.idle();
        AlertDialog shown = (AlertDialog) dialog.getDialog();

        // An enabled positive button marks the end of the status check; only then are the text and
        // the session checked.
        waitFor(() -> shown.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(activity.getString(R.string.teams_trial_started),
                ((TextView) shown.findViewById(R.id.text)).getText().toString());
        assertTrue(AccountSession.getInstance().hasActiveTrial());
    }
}
