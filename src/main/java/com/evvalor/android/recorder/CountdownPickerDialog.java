/*
 * Lets the user pick the countdown delay from a single-choice list of 15, 10 or 5 seconds or no
 * delay, with the host's current value checked. Picking an item writes its seconds back to the
 * host and closes the dialog. The host is reached by casting getActivity, so this dialog works
 * only inside VideoRecorderActivity.
 */
package com.evvalor.android.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.evvalor.android.res.AppResources.PluralsRes;
import com.evvalor.android.res.AppResources.StringRes;

import java.util.ArrayList;

public class CountdownPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

  /**
   * Built in onCreateDialog and read in onClick to map the clicked position back to its option.
   */
  private ArrayAdapter<CountdownOption> adapter;

  private VideoRecorderActivity getRecorderActivity() {
    return (VideoRecorderActivity) getActivity();
  }

  @Override
  public Dialog onCreateDialog(Bundle state) {
    Context dialogContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog);
    adapter = new ArrayAdapter<>(dialogContext, android.R.layout.simple_list_item_single_choice, new ArrayList<CountdownOption>());
    adapter.add(new CountdownOption(dialogContext, 15));
    adapter.add(new CountdownOption(dialogContext, 10));
    adapter.add(new CountdownOption(dialogContext, 5));
    adapter.add(new CountdownOption(dialogContext, 0));

    int countdown = getRecorderActivity().getCountdownSeconds();
    // getPosition relies on CountdownOption.equals, which compares only seconds, so a probe built
    // with a different context still matches. A stored value that is not in the list, such as 7,
    // gives -1, and no item is checked.
    int checkedItem = adapter.getPosition(new CountdownOption(getActivity(), countdown));

    return new AlertDialog.Builder(dialogContext)
        .setTitle(StringRes.countdown_timer_title)
        .setSingleChoiceItems(adapter, checkedItem, this)
        .setNegativeButton(StringRes.cancel, null)
        .create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the clicked list position, from 0 to 3, in the order the options were added.
    getRecorderActivity().setCountdownSeconds(adapter.getItem(which).seconds);
    dismiss();
  }


  /**
   * List row whose toString supplies the text that the ArrayAdapter displays.
   */
  public static class CountdownOption {
    public final Context context;
    public final int seconds;

    public CountdownOption(Context context, int seconds) {
      this.context = context;
      this.seconds = seconds;
    }

    @Override
    public boolean equals(Object o) {
      return (o instanceof CountdownOption && ((CountdownOption) o).seconds == seconds);
    }

    @Override
    public String toString() {
      // Zero means start without delay and gets its own label instead of a plural such as "0
      // seconds".
      if (seconds == 0) {
        return context.getString(StringRes.countdown_timer_no_delay);
      } else {
        Resources res = context.getResources();
        // seconds is passed twice: once to choose the plural form and once as the value formatted
        // into it.
        return res.getQuantityString(PluralsRes.number_of_seconds, seconds, seconds);
      }
    }
  }
}
