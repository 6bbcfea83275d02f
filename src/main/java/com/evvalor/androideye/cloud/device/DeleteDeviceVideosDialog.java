/*
 * Shows a progress dialog while the recordings passed in its arguments are deleted from the
 * device, then reports the result with a toast. newInstance packs the containers into the fragment
 * arguments, and onCreateDialog reads them to build the count message. onStart starts the deletion
 * once on an IO thread and delivers the result on the main thread, where the dialog dismisses
 * itself on success or failure. The chain lives in a shared CompositeSubscription that onDestroy
 * clears, so callbacks are dropped once the fragment is destroyed.
 */
package com.evvalor.androideye.cloud.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.getbase.android.db.d.f;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ToastUtils;

import java.util.List;

/**
 * Deletes local videos only.
 */
public class DeleteDeviceVideosDialog extends DialogFragment {

    /**
     * Clearing this in onDestroy unsubscribes the deletion chain, so onVideosDeleted and
     * onDeleteFailed are not called on a destroyed fragment.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * onStart runs every time the dialog becomes visible again, for example after the app returns
     * from the background, so this flag keeps one fragment instance from starting a second
     * deletion.
     */
    private boolean deletionStarted;

    /**
     * The containers travel in the arguments bundle rather than a field, so they are still
     * readable in onCreateDialog and in the background deletion.
     */
    public static DeleteDeviceVideosDialog newInstance(Iterable<? extends RecordingContainer> containers) {
        Bundle args = RecordingIntents.putRecordingContainers(
                new Bundle(), containers);
        return Fragments.<DeleteDeviceVideosDialog>withArguments(new DeleteDeviceVideosDialog(), args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FluentIterable<RecordingContainer> containers = RecordingIntents.getRecordingContainers(getArguments());
        String videoText = getResources().getQuantityString(R.plurals.video_format, containers.size(),
                containers.size());
        ProgressDialog deleteProgress = new ProgressDialog(getActivity());

        deleteProgress.setTitle(R.string.delete_from_device_progress_dialog_title);
        deleteProgress.setMessage(getString(R.string.delete_from_device_progress_dialog_message,
                videoText));
        // The negative button has no listener of its own, so pressing it only closes the dialog.
        deleteProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        return deleteProgress;
    }

    /**
     * Deletion starts the first time the dialog starts. The chain is held in subscriptions so
     * onDestroy can reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (deletionStarted) {
            return;
        }
        deletionStarted = true;
        // The callable runs on the IO scheduler and observeOn moves the result to the main thread
        // for the toast; doOnTerminate dismisses the dialog on both completion and error.
        subscriptions.add(
                rx.util.async.Async.fromCallable(this::deleteDeviceVideos, rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnTerminate(this::dismiss)
                        .subscribe(this::onVideosDeleted, this::onDeleteFailed));
    }

    /**
     * The count is the size of the list returned by deleteDeviceVideos, which is every container
     * passed in, whichever branch handled it.
     */
    private void onVideosDeleted(List recordings) {
        ToastUtils.showShort(getActivity(), getString(R.string.deleted_n_videos, recordings.size()));
    }

    private void onDeleteFailed(Throwable t) {
        DebugLogger.logErrorWithThrowable(DeleteDeviceVideosDialog.class, t,
                "Failed to delete device videos");
        ToastUtils.showShortResource(getActivity(), R.string.delete_videos_device);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    /**
     * Runs on the IO thread, rereads the containers from the arguments and handles them one at a
     * time; an exception from any container ends the loop and reaches onDeleteFailed.
     */
    private List<RecordingContainer> deleteDeviceVideos() {
        List<RecordingContainer> recordings = RecordingIntents.getRecordingContainers(getArguments()).toList();
        for (RecordingContainer recording: recordings) {
            // A recording with at least one locker recording is deleted through its own delete
            // method; otherwise the f.c(...).a(...) call is made with the recording's content URI
            // and the store's resolver.
            if (RecordingStore.countLockerRecordings(recording.getRecording()) > 0) {
                recording.getRecording().delete(getActivity());
            } else {
                f.c(LocalVideosProvider.RecordingUris.recordingUri(recording.getRecordingId())).a(
                        RecordingStore.getResolver());
            }
        }
        return recordings;
    }
}
