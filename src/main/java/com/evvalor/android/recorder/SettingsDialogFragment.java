/*
 * Lists the recording settings that the hosting VideoRecorderActivity reports as supported in a
 * single-choice dialog, with the activity's current settings preselected. The chosen entry is
 * handed back to the activity before the dialog closes.
 */
package com.evvalor.android.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.google.common.base.Preconditions;
import com.evvalor.android.R;

import java.util.ArrayList;
import java.util.Collection;

public class SettingsDialogFragment
  extends DialogFragment
  implements DialogInterface.OnClickListener
{
  private ArrayAdapter<RecordingSettings> profileAdapter;
  
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Preconditions.b(getActivity() instanceof VideoRecorderActivity, "Expected VideoRecorderActivity parent");
    Collection<RecordingSettings> compatibleProfiles = ((VideoRecorderActivity)getActivity()).getSupportedSettings();
    RecordingSettings currentProfile = ((VideoRecorderActivity)getActivity()).getRecordingSettings();
    this.profileAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<RecordingSettings>(compatibleProfiles));
    // getPosition matches by equality. If the current settings are not among the supported ones,
    // it returns -1 and no row is checked.
    return new AlertDialog.Builder(getActivity()).setTitle(R.string.recording_settings_title).setSingleChoiceItems(this.profileAdapter, this.profileAdapter.getPosition(currentProfile), this).setNegativeButton(R.string.cancel, null).create();
  }
  
  /**
   * which indexes the adapter's copy of the supported list, so the same order maps the row back to
   * its settings.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    ((VideoRecorderActivity)getActivity()).setRecordingSettings(this.profileAdapter.getItem(which));
    dismiss();
  }
}
