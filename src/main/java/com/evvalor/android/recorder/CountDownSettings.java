/*
 * Shows a single-choice dialog of countdown lengths (15, 10, 5 and 0 seconds) and stores the
 * picked value on the hosting VideoRecorderActivity. The current countdown is preselected by
 * building a matching CountdownOption and looking up its adapter position. The click handler reads
 * the option back from the same adapter, so the adapter built in onCreateDialog must exist before
 * any click arrives.
 */
package com.evvalor.android.recorder;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import com.evvalor.android.R;

import java.util.ArrayList;

@TargetApi(11)
public class CountDownSettings
  extends DialogFragment
  implements DialogInterface.OnClickListener
{
  private ArrayAdapter<CountdownOption> optionAdapter;
  
  private VideoRecorderActivity getRecorderActivity()
  {
    return (VideoRecorderActivity)getActivity();
  }
  
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog);
    this.optionAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<CountdownOption>());
    this.optionAdapter.add(new CountdownOption(context, 15));
    this.optionAdapter.add(new CountdownOption(context, 10));
    this.optionAdapter.add(new CountdownOption(context, 5));
    this.optionAdapter.add(new CountdownOption(context, 0));
    int selectedOpionIndex = getRecorderActivity().getCountdownSeconds();
    // getPosition matches by CountdownOption equality. If the stored seconds match none of the
    // four options it yields -1, and no row is checked.
    selectedOpionIndex = this.optionAdapter.getPosition(new CountdownOption(getActivity(), selectedOpionIndex));
    return new AlertDialog.Builder(context).setTitle(R.string.countdown_title).setSingleChoiceItems(this.optionAdapter, selectedOpionIndex, this).setNegativeButton(R.string.cancel, null).create();
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // which is the row index in the adapter, so 2 maps to the 5-second option. The dialog is
    // dismissed right away because it has no confirm button.
    CountdownOption option = this.optionAdapter.getItem(which);
    getRecorderActivity().setCountdownSeconds(option.seconds);
    dismiss();
  }
}
