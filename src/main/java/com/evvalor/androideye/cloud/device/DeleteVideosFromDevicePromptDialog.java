/*
 * Asks the user to confirm removing videos from the device, adding a red warning when dependent
 * recordings exist or uploads are in progress. newInstance does the counting up front: it gathers
 * each container and its dependents into a set, sums the upload counts, and stores both numbers in
 * the arguments beside the containers. onCreateDialog turns these into text through buildMessage
 * and buildWarning, and the Delete button hands the original containers, not the expanded set, to
 * DeleteVideosFromDeviceProgressDialog.
 */
package com.evvalor.androideye.cloud.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleBuilder;
import com.evvalor.utilities.FragmentArgs;
import com.evvalor.utilities.Strings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Prompt for deleting videos and their dependents from the device. */
public class DeleteVideosFromDevicePromptDialog extends DialogFragment {

  /**
   * Wraps the array in a list and defers to the Iterable overload, so both entry points compute
   * the same counts.
   */
  public static DeleteVideosFromDevicePromptDialog newInstance(RecordingContainer... containers) {
    return newInstance(Arrays.asList(containers));
  }

  public static DeleteVideosFromDevicePromptDialog newInstance(
      Iterable<RecordingContainer> containers) {
    // A set, so a dependent shared by several containers is counted once.
    Set<RecordingContainer> expanded = new HashSet<>();
    int uploadingCount = 0;
    for (RecordingContainer container : containers) {
      expanded.add(container);
      expanded.addAll(RecordingStore.dependentsOf(container));
      // Upload counts are summed across containers: counts of 2 and 0 give 2.
      uploadingCount += container.getRecording().getUploadingCount();
    }
    // Dependents are whatever the set holds beyond the given containers: two containers sharing
    // one dependent give 3 - 2 = 1. containers is walked again here and in putRecordings, so it
    // must be re-iterable.
    Bundle arguments = new BundleBuilder()
        .putInt(EXTRA_DEPENDENT_COUNT, expanded.size() - Iterables.size(containers))
        .putInt(EXTRA_UPLOADING_COUNT, uploadingCount)
        .build();

    return FragmentArgs.withArguments(new DeleteVideosFromDevicePromptDialog(),
        RecordingArguments.putRecordings(arguments, containers));
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity()) //
        .setTitle(R.string.delete_from_device_dialog_title) //
        .setMessage(buildMessage()) //
        .setPositiveButton(R.string.delete, this::onClickDelete) //
        .setNegativeButton(R.string.cancel, null) //
        .create();
  }

  private void onClickDelete(DialogInterface dialog, int which) {
    // Only the containers stored by newInstance are passed on; the dependents counted there are
    // not added to this list.
    DeleteVideosFromDeviceProgressDialog progressDialog =
        DeleteVideosFromDeviceProgressDialog.newInstance(getContainers());
    progressDialog.show(getActivity().getSupportFragmentManager(), null);
  }

  protected CharSequence buildMessage() {
    // The count sentence comes first, and only the appended warning range receives the red span.
    SpannableStringBuilder message = new SpannableStringBuilder(getCountMessage());
    String warning = buildWarning();
    if (!Strings.isEmpty(warning)) {
      // Span bounds are taken around the append: a 40-character count message plus a 25-character
      // warning colours 40 to 65.
      int from = message.length();
      message.append(warning);
      int to = message.length();
      int color = getResources().getColor(R.color.red400);
      message.setSpan(new ForegroundColorSpan(color), from, to, 0);
    }
    return message;
  }

  protected String getCountMessage() {
    FluentIterable<RecordingContainer> containers = getContainers();
    String videos = getResources() //
        .getQuantityString(R.plurals.video_format, containers.size(), containers.size());
    return getString(R.string.delete_from_device_dialog_message, videos);
  }

  /**
   * Picks a template by which counts are positive: both use the two-item string, either one alone
   * uses the one-item string, and with both at zero the result is empty, so buildMessage appends
   * nothing.
   */
  private String buildWarning() {
    StringBuilder buffer = new StringBuilder();
    int dependentCount = getDependentCount();
    int uploadingCount = getUploadingCount();
    if (dependentCount > 0 && uploadingCount > 0) {
      buffer.append(getString(R.string.delete_warning_two_items, //
          getDependentWarning(dependentCount), //
          getUploadingWarning(uploadingCount)));
    } else if (dependentCount > 0) {
      buffer.append(getString(R.string.delete_warning_one_item, //
          getDependentWarning(dependentCount)));
    } else if (uploadingCount > 0) {
      buffer.append(getString(R.string.delete_warning_one_item, //
          getUploadingWarning(uploadingCount)));
    }
    return buffer.toString();
  }

  private String getDependentWarning(int count) {
    return getResources().getQuantityString(R.plurals.delete_warning_dependent, count, count);
  }

  private String getUploadingWarning(int count) {
    return getResources().getQuantityString(R.plurals.delete_warning_uploading, count, count);
  }

  /**
   * Reads the value written by newInstance; Bundle.getInt yields 0 when the key is absent, which
   * suppresses that part of the warning.
   */
  private int getDependentCount() {
    return getArguments().getInt(EXTRA_DEPENDENT_COUNT);
  }

  private int getUploadingCount() {
    return getArguments().getInt(EXTRA_UPLOADING_COUNT);
  }

  private static final String EXTRA_DEPENDENT_COUNT =
      "com.evvalor.androideye.extra.EXTRA_DEPENDENT_COUNT";

  private static final String EXTRA_UPLOADING_COUNT =
      "com.evvalor.androideye.extra.EXTRA_UPLOADING_COUNT";

  private FluentIterable<RecordingContainer> getContainers() {
    return RecordingArguments.getContainers(getArguments());
  }
}
