/*
 * Offers an upgrade to teams, choosing the title and message by whether the current AccountSession
 * is VIP. The fragment is its own positive-button listener. Tapping upgrade opens the server's
 * plans page in AuthenticatedBrowser, with SignupPage.PLANS applied to the URI first.
 */
package com.evvalor.androideye.cloud.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.auth.AuthenticatedBrowser;
import com.evvalor.androideye.cloud.auth.SignupPage;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.apps.coachseye.free.R;

public class UpsellToTeamsDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // isVip is read separately for the title and the message, so both follow the account state
        // at the time the dialog is built.
        return new AlertDialog.Builder(getActivity())
            .setTitle(AccountSession.getInstance().isVip() ? R.string.vip_to_teams_upsell_title : R.string.free_to_teams_upsell_title)
            .setMessage(AccountSession.getInstance().isVip() ? R.string.vip_to_teams_upsell_message : R.string.free_to_teams_upsell_message)
            .setPositiveButton(R.string.upgrade, this)
            .setNegativeButton(R.string.cancel, null)
            .create();
    }

    @Override public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
        // Opens the "plans" page through AuthenticatedBrowser with SignupPage.PLANS. The negative
        // button has no listener, so it only dismisses.
        case Dialog.BUTTON_POSITIVE:
            // The result is the server base URI with a "plans" path segment added; applyTo then
            // adjusts this builder before it is built.
            Uri.Builder buyCoachsEyeTeamsUri = CoachsEyeServerInfo.getBaseUriBuilder().appendPath("plans");
            AuthenticatedBrowser.open(getContext(), SignupPage.PLANS.applyTo(buyCoachsEyeTeamsUri).build());
            break;

        // Reached for any other button value, which needs no action.
        default:
            // no need to do other checks.
        }
    }
}
