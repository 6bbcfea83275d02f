/*
 * Keeps a background job running across configuration changes by placing it in a retained fragment
 * with no view that points back at the dialog it serves. attach adds such a fragment under a fixed
 * tag only when none is found. On later calls it reuses the existing fragment and re-targets it at
 * the new dialog. Subclasses report through updateProgress and finish with dismissTask, and both
 * reach the dialog only through the target fragment.
 */
package com.evvalor.androideye.cloud.locker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.evvalor.utilities.FragmentArgs;
import com.evvalor.utilities.Logger;

/** Maintains an asynchronous task, even if the parent's configuration changes. */
public class PersistentTask extends Fragment {

  /** Attach a new task to the parent fragment. */
  public static void attach(DialogFragment parent, Class<? extends PersistentTask> clazz) {
    Fragment task = parent.getFragmentManager().findFragmentByTag(TASK_TAG);
    if (task == null) {
      try {
        // Class.newInstance requires an accessible no-argument constructor, and the task gets the
        // parent's arguments so it works on the same data.
        task = FragmentArgs.withArguments(clazz.newInstance(), parent.getArguments());
        parent.getFragmentManager().beginTransaction().add(task, TASK_TAG).commit();
      } catch (InstantiationException ie) {
        Logger.error(PersistentTask.class, ie, "Failed instantiating %s", clazz.getSimpleName());
      } catch (IllegalAccessException ae) {
        Logger.error(PersistentTask.class, ae, "Unable to instantiate %s", clazz.getSimpleName());
      }
    }
    // Also runs when an existing task was found, which is how a task kept across recreation gets
    // pointed at the newly created dialog.
    if (task != null) {
      task.setTargetFragment(parent, 0);
    }
  }

  private static final String TASK_TAG = "task_tag";

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained, so the fragment and the work it started outlive activity recreation; onCreate is
    // not called again for it then.
    setRetainInstance(true);
  }

  /**
   * Returns null unless the target is a DialogFragment whose dialog is currently a ProgressDialog,
   * so every caller must handle null.
   */
  protected ProgressDialog getProgressDialog() {
    Fragment fragment = getTargetFragment();
    if (fragment instanceof DialogFragment) {
      DialogFragment dialog = (DialogFragment) fragment;
      Dialog dialog1 = dialog.getDialog();
      if (dialog1 instanceof ProgressDialog) {
        return (ProgressDialog) dialog1;
      }
    }
    return null;
  }

  /** Update the progress bar. */
  public void updateProgress(int progress) {
    ProgressDialog progressDialog = getProgressDialog();
    if (progressDialog != null) {
      progressDialog.setProgress(progress);
    }
  }

  public void dismissTask() {
    Fragment targetFragment = getTargetFragment();
    if (targetFragment instanceof DialogFragment) {
      ((DialogFragment) targetFragment).dismissAllowingStateLoss();
    }
    // The state-loss variants let the task finish even after the host saved its state, when a
    // plain commit would throw IllegalStateException.
    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
  }
}
