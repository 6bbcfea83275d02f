/*
 * Warns before importing videos over mobile data. Download calls importVideo on every video item
 * stored in the arguments, while Nevermind cancels the dialog. Any cancel reaches onCancel, which
 * forwards to an OnCancelListener when FragmentArgs.getListener returns one.
 */
package com.evvalor.androideye.cloud.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.FragmentArgs;

import java.util.Collection;

public class MobileDataImportWarning extends DialogFragment
    implements DialogInterface.OnClickListener {

  public static MobileDataImportWarning newInstance(Collection<VideoItem> videos) {
    return FragmentArgs.withArguments(new MobileDataImportWarning(), //
        RecordingArguments.putVideoItems(new Bundle(), videos));
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity()) //
        .setTitle(R.string.mobile_data_import_title) //
        .setMessage(R.string.mobile_data_import_body) //
        .setPositiveButton(R.string.download, this) //
        .setNegativeButton(R.string.nevermind, this) //
        .create();
  }

  /**
   * Reached by the Nevermind button as well as by the framework's own cancel, so both paths notify
   * the same listener.
   */
  @Override public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    DialogInterface.OnCancelListener listener =
        FragmentArgs.getListener(this, DialogInterface.OnCancelListener.class);
    if (listener != null) {
      listener.onCancel(dialog);
    }
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      for (VideoItem item : RecordingArguments.getVideoItems(getArguments())) {
        item.importVideo(getActivity());
      }
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      // cancel() rather than dismiss(), so the framework routes through onCancel and the listener
      // is told.
      dialog.cancel();
    }
  }
}
