package com.evvalor.utilities;

import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

/**
 * Defines the basic functionality of a background task that displays a ProgressDialog
 *
 * Unless the dialog is not deferred, it is shown on the first progress update.
 */
public abstract class DialogTask<Params, Result> extends AsyncTask<Params, Integer, Result> {

    protected FragmentActivity activity;
    protected ProgressDialogFragment dialog;
    protected boolean dialogDeferred = true;
    protected boolean dialogShown = false;
    protected String tag;
    protected Notification.Builder notificationBuilder;
    protected int notificationId;
    protected ScreenFlagController wakeLock;


    /**
     * The task registers itself with the dialog so that cancelling the dialog can reach the task.
     * The dialog must not be null here.
     */
    public DialogTask(FragmentActivity activity, ProgressDialogFragment dialog, String tag) {
        this.dialog = dialog;
        this.activity = activity;
        this.tag = tag;
        dialog.setTask(this);
    }

    public int getNotificationId() {
        return notificationId;
    }

    // Detach the dialog from the task
    public void detachDialog() {
        dialog = null;
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * Show the ProgressDialog immediately, and set dialogShown to true, preventing calls to
     * showDialog() from showing the dialog twice.
     */
    protected void showDialog() {
        // While the activity is finishing nothing is shown and dialogShown stays false, so the
        // next progress update tries again.
        if(dialog != null && !activity.isFinishing()) {
            Fragments.showFragment(activity.getSupportFragmentManager(), dialog, tag);
            dialogShown = true;
        }
    }

    /**
     * The ScreenFlagController is created here, and onPostExecute and onCancelled reapply its
     * flags, so both rely on onPreExecute having run.
     */
    @Override
    public void onPreExecute() {
        // Hold the screen flags while the task runs
        wakeLock = new ScreenFlagController(activity, ScreenFlagController.FLAG_LOCK_ORIENTATION | ScreenFlagController.FLAG_KEEP_SCREEN_AWAKE);

        // If dialog is not deferred show the dialog now instead of waiting for progress update calls
        if (!dialogDeferred) {
            showDialog();
        }
    }

    private void cancelNotification() {
        NotificationHelper.cancelNotification(getActivity().getApplicationContext(), getNotificationId());
    }

    protected void updateProgress(Integer... progress) {
        if(notificationBuilder != null) {
            // progress[0] is taken as a percentage out of 100, and only the first value is used.
            notificationBuilder.setProgress(100, progress[0], false);
            // Notification.Builder.build() exists from API 16 on; older versions use
            // getNotification().
            Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? notificationBuilder.build() : notificationBuilder.getNotification();
            NotificationHelper.showNotification(getActivity().getApplicationContext(), getNotificationId(), notification);
        }

        if(!dialogShown) {
            showDialog();
        }
        // Progress reaches the dialog only while its fragment is started and holds a
        // ProgressDialog. Otherwise it is only logged.
        if(dialog != null && dialog.getDialog() != null && dialog.isStarted() && dialog.getDialog() instanceof ProgressDialog) {
            cancelNotification();
            ((ProgressDialog) dialog.getDialog()).setProgress(progress[0]);
        }
        else {
            DebugLogger.logDebugIfEnabled(this, "Progress: %d", progress[0]);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    public void onPostExecute(Result result) {
        cancelNotification();
        dismissDialog();
        wakeLock.reapplyFlags();
    }

    @Override
    public void onCancelled(Result result) {
        cancelNotification();
        dismissDialog();
        wakeLock.reapplyFlags();
    }

    protected void dismissDialog() {
        if(dialog != null && dialogShown) {
            // dismissAllowingStateLoss avoids an exception when the task ends after the activity
            // has saved its state. The dialog is detached either way, so later calls do nothing.
            dialog.dismissAllowingStateLoss();
        }
        detachDialog();
    }
}
