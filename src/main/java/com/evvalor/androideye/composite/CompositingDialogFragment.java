/*
 * Shows a cancelable progress dialog for compositing a set of critiques, which are given by id in
 * the fragment arguments. While resumed, it subscribes to the average of their progress streams
 * from the service's progress cache and updates the bar on each value. Termination dismisses the
 * dialog, an error also shows an alert, and completion recreates the host activity. Pausing drops
 * the subscription, and cancelling finishes the activity.
 */
package com.evvalor.androideye.composite;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.android.rx.NumberUtils;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.Critique;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Dialogs;
import com.evvalor.utilities.Fragments;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class CompositingDialogFragment extends DialogFragment
{
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Only ids go into the arguments, which the framework restores, so the critiques are looked up
     * again on each resume.
     */
    public static CompositingDialogFragment newInstance(Collection<Critique> critiques)
    {
        CompositingDialogFragment fragment = new CompositingDialogFragment();

        Bundle bundle = new Bundle();
        RecordingIntents.putRecordingIds(bundle, critiques);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Recordings that are not critiques are dropped; each critique becomes a progress stream,
        // and already-composited ones emit 1.0 at once.
        final List critiquesToComposites =
            RecordingIntents.getRecordingsFromBundle(getArguments())
                .filter(Critique.class)
                .transform(CompositeService.progressCache::progressFor)
                .toList();
        if (!critiquesToComposites.isEmpty())
        {
            // combineLatest emits only after every stream has a value, then averages the latest
            // values on each change; for example, 0.5 and 1.0 give 0.75. doOnTerminate dismisses
            // before onError or onCompleted reaches the subscriber.
            Observable<Float> averageProgress = Observable.combineLatest((List<Observable<Float>>) critiquesToComposites, NumberUtils::average)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(this::dismiss);

            // getActivity() is evaluated here, so completion recreates the activity that was
            // attached at subscribe time.
            subscriptions.add(averageProgress.subscribe(this::updateProgress, this::showError, getActivity()::recreate));
        }
        else
        {
            // There aren't any critiques to composite,
            // so exit the dialog.
            dismiss();
        }
    }

    private void updateProgress(Float percentage)
    {
        Dialog dialog = getDialog();
        if (dialog instanceof MaterialDialog)
        {
            MaterialDialog materialDialog = (MaterialDialog) dialog;
            // Progress arrives in the range 0 to 1 and the bar's maximum is 100, so 0.756
            // truncates to 75.
            materialDialog.setProgress((int) (percentage * 100.0));
        }
    }

    private void showError(Throwable throwable)
    {
        DebugLogger.logErrorWithThrowable(this, throwable, "Composite Failed!");

        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            final Dialogs.AlertDialogFragment alertDialogFragment =
                Dialogs.AlertDialogFragment.newInstance(
                    getString(R.string.critique_error_loading_video_title),
                    getString(R.string.critique_error_loading_video));
            Fragments.showFragment(activity.getSupportFragmentManager(), alertDialogFragment, null);

        }
    }

    @Override
    public void onPause()
    {
        // clear unsubscribes but keeps the container usable, so the next onResume can add a fresh
        // subscription.
        subscriptions.clear();
        super.onPause();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new
            MaterialDialog.Builder(getActivity())
                          .content(R.string.compositing_critique)
                          .progress(false, 100)
                          .cancelable(true)
                          .build();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Leave the compositing screen when the dialog is cancelled.
        if (getActivity() != null)
        {
            getActivity().finish();
        }

        super.onCancel(dialog);
    }
}
