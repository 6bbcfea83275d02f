package com.evvalor.utilities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    AsyncTask<?, ?, ?> task;
    boolean started = false;

    public ProgressDialogFragment() {
        // Retaining the instance keeps the task reference across configuration changes.
        setRetainInstance(true);
    }

    public void setTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    public AsyncTask<?, ?, ?> getTask() {
        return task;
    }

    protected boolean cancelTask(boolean interruptIfRunning) {
        // The task is detached from this dialog before it is cancelled, so its onCancelled does
        // not try to dismiss this dialog. Tasks that are not a DialogTask are never cancelled
        // here.
        if (detachTask() != null) {
            return task.cancel(interruptIfRunning);
        }
        return false;
    }

    protected DialogTask detachTask() {
        DialogTask dialogTask = null;
        if (task != null && task instanceof DialogTask) {
            (dialogTask = (DialogTask) task).detachDialog();
        }
        return dialogTask;
    }

    /**
     * When the dialog is cancelled, the task should be cancelled as well.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        cancelTask(true);
        super.onCancel(dialogInterface);
    }

    /**
     * Clear the dismiss message of a retained dialog before its view is destroyed, then
     * detach the task from this dialog.
     */
    @Override public void onDestroyView() {
        if(getDialog() != null && getRetainInstance()){
            getDialog().setDismissMessage(null);
        }
        if(task != null) {
            // Once the view is gone the task no longer holds this fragment, so later progress and
            // dismiss calls skip it.
            detachTask();
        }
        super.onDestroyView();
    }

    /*
     * If the task already finished while the dialog was not started, dismiss the dialog now.
     */
    @Override
    public void onStart() {
        DebugLogger.logDebugIfEnabled(this, "onStart()");
        super.onStart();
        started = true;

        // Covers a task that finished while this fragment was stopped and could not be dismissed
        // at that time.
        if(task != null && task.getStatus() == AsyncTask.Status.FINISHED){
            DebugLogger.logDebugIfEnabled(ProgressDialogFragment.this, "Task finished. Dismissing.");
            dismiss();
        }
    }

    @Override
    public void onStop() {
        DebugLogger.logDebugIfEnabled(this, "onStop()");
        super.onStop();
        // DialogTask.updateProgress reads this flag to decide whether progress reaches the dialog.
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
