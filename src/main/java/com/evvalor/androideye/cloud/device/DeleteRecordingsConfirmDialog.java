/*
 * Asks the user to confirm deleting recordings from the device, warning about related and
 * uploading recordings. newInstance works out two counts once, stores them in the arguments
 * together with the containers, and the dialog reads them back when it builds its message. The
 * message is the video count text, followed by the warning coloured red when there is one.
 * Confirming opens DeleteDeviceVideosDialog with the same containers, which does the actual
 * deletion.
 */
package com.evvalor.androideye.cloud.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.DialogFragment;

import com.google.common.collect.Iterables;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.StringUtils;

import java.util.Arrays;
import java.util.HashSet;

public class DeleteRecordingsConfirmDialog extends DialogFragment {

    public static DeleteRecordingsConfirmDialog newInstance(RecordingContainer... containers) {
        return newInstance(Arrays.asList(containers));
    }

    /**
     * The containers are iterated twice, here and in Iterables.size, so the Iterable must be
     * re-iterable. Upload counts are summed only over the selected containers, not their source
     * containers.
     */
    public static DeleteRecordingsConfirmDialog newInstance(Iterable<RecordingContainer> containers) {
        // Count dependent and impacted (uploading) recordings.
        HashSet<RecordingContainer> all = new HashSet<>();
        int uploading = 0;
        for (RecordingContainer container : containers) {
            all.add(container);
            all.addAll(RecordingStore.getSourceContainers(container));
            uploading += container.getRecording().getActiveUploadCount();
        }
        // Example: selected c1 and c2, where c1 has sources A and c2; the set is {c1, c2, A}, so
        // dependent = 3 - 2 = 1. The HashSet relies on RecordingContainer equality, so a source
        // shared by several selected containers is counted once.
        int dependent = all.size() - Iterables.size(containers);
        // Combine and return.
        Bundle args = RecordingIntents.putRecordingContainers(
                new BundleUtils.ArgsBuilder()
                .put(EXTRA_DEPENDENT_COUNT, dependent)
                .put(EXTRA_UPLOADING_COUNT, uploading).build(),
                containers);
        return Fragments.<DeleteRecordingsConfirmDialog>withArguments(new DeleteRecordingsConfirmDialog(), args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_from_device_dialog_title)
                .setMessage(buildMessage())
                .setPositiveButton(R.string.delete, this::onDeleteConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Only the containers are passed on; the two counts are used for the warning here and nowhere
     * else. The new dialog is shown through the activity's fragment manager, so it can stay up
     * after this AlertDialog closes.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        DeleteDeviceVideosDialog.newInstance(RecordingIntents.getRecordingContainers(getArguments()))
                .show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * The warning is appended directly after the main message with no separator, and the red span
     * covers only the appended characters, from the old length to the new length.
     */
    protected CharSequence buildMessage() {
        SpannableStringBuilder builder = new SpannableStringBuilder(buildMainMessage());
        String warning = buildWarningText();
        if (!StringUtils.isBlank(warning)) {
            // Append in a noticable way
            int startColor = builder.length();
            builder.append(warning);
            int endColor = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red400)),
                    startColor, endColor, 0);
        }
        return builder;
    }

    protected String buildMainMessage() {
        FluentIterable<RecordingContainer> containers = getContainers();
        String videoText = getResources().getQuantityString(R.plurals.video_format, containers.size(),
                containers.size());
        return getString(R.string.delete_from_device_dialog_message,
                videoText);
    }

    /**
     * Chooses one format: the two-item string when both counts are positive, otherwise the
     * one-item string with whichever count is positive. Example: dependent 2 and uploading 0 give
     * delete_warning_one_item filled with the dependent plural for 2. With both counts at 0 the
     * result is empty, and buildMessage skips it.
     */
    private String buildWarningText() {
        StringBuilder builder = new StringBuilder();
        int dependent = dependentCount();
        int uploading = uploadingCount();
        if (dependent > 0 && uploading > 0) {
            builder.append(getString(R.string.delete_warning_two_items, dependentCountText(dependent),
                    uploadingCountText(uploading)));
        } else if (dependent > 0) {
            builder.append(getString(R.string.delete_warning_one_item,
                    dependentCountText(dependent)));
        } else if (uploading > 0) {
            builder.append(getString(R.string.delete_warning_one_item,
                    uploadingCountText(uploading)));
        }
        return builder.toString();
    }

    private String dependentCountText(int dependent) {
        return getResources().getQuantityString(R.plurals.delete_warning_dependent, dependent,
                dependent);
    }

    private String uploadingCountText(int uploading) {
        return getResources().getQuantityString(R.plurals.delete_warning_uploading, uploading,
                uploading);
    }

    /**
     * getInt returns 0 when the key is absent, which buildWarningText treats as no warning.
     */
    private int dependentCount() {
        return getArguments().getInt(EXTRA_DEPENDENT_COUNT);
    }

    private int uploadingCount() {
        return getArguments().getInt(EXTRA_UPLOADING_COUNT);
    }

    private FluentIterable<RecordingContainer> getContainers() {
        return RecordingIntents.getRecordingContainers(getArguments());
    }

    /**
     * This key and the one below hold the counts written by newInstance.
     */
    private static final String EXTRA_DEPENDENT_COUNT =
            "com.evvalor.androideye.extra.EXTRA_DEPENDENT_COUNT";

    private static final String EXTRA_UPLOADING_COUNT =
            "com.evvalor.androideye.extra.EXTRA_UPLOADING_COUNT";
}
