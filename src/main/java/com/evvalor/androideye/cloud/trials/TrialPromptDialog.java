/*
 * Asks the user whether to start a trial. Accepting tracks an analytics event and opens
 * TrialSignupWebViewFragment in a GenericFragmentActivity. The trial source given to newInstance
 * is passed along as an intent extra. Only the positive button has a handler.
 */
package com.evvalor.androideye.cloud.trials;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.analytics.Analytics;

public class TrialPromptDialog extends DialogFragment
{
    public static TrialPromptDialog newInstance(String trialSource)
    {
        TrialPromptDialog dialog = new TrialPromptDialog();
        // The same key is used later for the intent extra, so the value is carried through
        // unchanged.
        Bundle args = BundleUtils.bundleOf(
            "com.evvalor.androideye.extra.EXTRA_START_TRIAL_SOURCE", trialSource);
        dialog.setArguments(args);
        return dialog;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new MaterialDialog.Builder(getActivity())
            .title(R.string.trial_signup_title)
            .content(R.string.trial_signup_message)
            .positiveText(R.string.trial_prompt_positive)
            .negativeText(R.string.trial_prompt_negative)
            .onPositive((dialog, action) -> onPromptAction(dialog, action))
            .build();
    }

    private void onPromptAction(MaterialDialog dialog, DialogAction action)
    {
        // Tracked before the activity check, so the acceptance is counted even when the fragment
        // is detached and no screen opens.
        Analytics.track(Events.Trial.PROMPT_ACCEPTED);
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // The title is an empty string.
            Intent trialSignupIntent = GenericFragmentActivity.createTitledIntent(activity,
                TrialSignupWebViewFragment.class, "");
            trialSignupIntent.putExtra(
                "com.evvalor.androideye.extra.EXTRA_START_TRIAL_SOURCE",
                getTrialSource());
            startActivity(trialSignupIntent);
        }
    }

    private String getTrialSource()
    {
        return BundleUtils.getString(getArguments(), "com.evvalor.androideye.extra.EXTRA_START_TRIAL_SOURCE");
    }
}
