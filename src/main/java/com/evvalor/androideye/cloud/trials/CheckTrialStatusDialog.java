/*
 * Shows a spinner while checking whether a trial has started, then lets the user launch the locker
 * setup wizard. newInstance stores the trial name in the arguments. onCreateDialog builds the
 * dialog, subscribes to the first AccountInfo delivered on the main thread, and then asks
 * AccountSession to refresh. onResume disables "get started"; onTrialInfoLoaded re-enables it only
 * for "teams_trial" with an active trial, and hides the spinner. A click starts
 * LockerWizardNameFragment with the org storage id and a "New Trial" entry point.
 */
package com.evvalor.androideye.cloud.trials;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.team.LockerWizardNameFragment;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class CheckTrialStatusDialog extends DialogFragment
{
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Kept so onResume and onTrialInfoLoaded can toggle its positive button after creation.
     */
    private AlertDialog dialog;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static CheckTrialStatusDialog newInstance(String trialName)
    {
        CheckTrialStatusDialog dialog = new CheckTrialStatusDialog();
        Bundle args = new BundleUtils.ArgsBuilder()
            .put("com.evvalor.androideye.extra.EXTRA_TRIAL_NAME", trialName)
            .build();
        dialog.setArguments(args);
        return dialog;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.check_trial_status_dialog, null);
        progressBar = ViewUtils2.findChildView(view, R.id.progress);
        statusText = ViewUtils2.findChildView(view, R.id.text);
        dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.check_trial_dialog_title)
            .setView(view)
            .setPositiveButton(
                R.string.get_started,
                (dialogInterface, which) -> onTrialStartClicked(dialogInterface, which))
            .create();

        // first() takes one emission and then completes, so the status is shown once. An error is
        // swallowed, which leaves the spinner visible and the button disabled. The subscription is
        // held in subscriptions so onDestroy can stop a late emission from touching the views.
        subscriptions.add(AccountSession.getInstance()
            .observeAccountInfo(AndroidSchedulers.mainThread())
            .first()
            .subscribe(
                info -> onTrialInfoLoaded(info),
                e -> {
                    // Do nothing
                }));

        // The refresh is requested after subscribing, so an emission it triggers is not missed.
        AccountSession.getInstance().refresh(getActivity());

        return dialog;
    }

    @Override public void onResume()
    {
        super.onResume();
        // By onResume the DialogFragment has shown the dialog, so getButton returns the button; it
        // stays disabled until the loaded info confirms an active trial.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        subscriptions.clear();
    }

    private void onTrialStartClicked(DialogInterface dialogInterface, int which)
    {
        Activity activity = getActivity();
        // The activity is null once the fragment is detached, and the click then does nothing.
        if (activity != null)
        {
            Intent wizardIntent = GenericFragmentActivity.createIntent(
                activity,
                LockerWizardNameFragment.class,
                true);
            // The org id is read from the account info held at click time, not from the info
            // passed to onTrialInfoLoaded.
            wizardIntent.putExtra(
                "ORG_ID",
                AccountSession.getInstance().getAccountInfo().sharedStorageId);
            wizardIntent.putExtra(
                "com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_ENTRY_POINT", "New Trial");
            activity.startActivity(wizardIntent);
        }
    }

    private void onTrialInfoLoaded(AccountInfo accountInfo)
    {
        // TextUtils.equals tolerates a null name. For any name other than "teams_trial", only the
        // progress bar is hidden and the button stays disabled.
        if (TextUtils.equals(getTrialName(), "teams_trial"))
        {
            if (AccountSession.getInstance().hasActiveTrial())
            {
                statusText.setText(R.string.teams_trial_started);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                // These two events are tracked only when the trial is active.
                Analytics.track(Events.Trial.STARTED, "Trial Type", getTrialName());
                Analytics.track(Events.Trial.STATUS_CHECKED);
            }
            else
            {
                statusText.setText(R.string.teams_trial_failed_to_start);
            }
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    private String getTrialName()
    {
        // Reads the key written by newInstance.
        return BundleUtils.getString(getArguments(), "com.evvalor.androideye.extra.EXTRA_TRIAL_NAME");
    }
}
