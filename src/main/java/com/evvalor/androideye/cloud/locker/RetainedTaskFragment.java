package com.evvalor.androideye.cloud.locker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;

/**
 * A retained fragment that runs a task on behalf of a dialog fragment.
 */
public class RetainedTaskFragment extends Fragment
{
  /**
   * Attaches a task to the specified {@link DialogFragment}.
   *
   * @param dialog    the parent DialogFragment.
   * @param cls       the {@code RetainedTaskFragment} class to instantiate.
   */
  public static void attachTask(DialogFragment dialog, Class<? extends RetainedTaskFragment> cls)
  {
    // With a fixed tag there is at most one task per fragment manager. A task that already exists
    // is reused, not created again.
    String tag = "task_tag";
    Fragment fragment = dialog.getFragmentManager().findFragmentByTag(tag);

    if (fragment == null)
    {
      try
      {
        fragment = cls.newInstance();
        // The task receives the dialog's arguments, so both read the same inputs.
        fragment = Fragments.withArguments(fragment, dialog.getArguments());
        dialog.getFragmentManager().beginTransaction()
          .add(fragment, tag)
          .commit();
      }
      catch (java.lang.InstantiationException e)
      {
        DebugLogger.logErrorWithThrowable(RetainedTaskFragment.class, e,
          "Failed instantiating %s", cls.getSimpleName());
      }
      catch (IllegalAccessException e)
      {
        DebugLogger.logErrorWithThrowable(RetainedTaskFragment.class, e,
          "Unable to instantiate %s", cls.getSimpleName());
      }
    }

    // This runs for both a found task and a new one, so a recreated dialog becomes the target
    // again. If instantiation failed, nothing is attached.
    if (fragment != null)
    {
      fragment.setTargetFragment(dialog, 0);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Keeps this fragment, and the work it started, alive while the activity and its dialog are
    // recreated.
    setRetainInstance(true);
  }

  /**
   * Removes this task fragment and dismisses the target fragment if it is a dialog.
   */
  public void finishTask()
  {
    Fragment target = getTargetFragment();
    // dismissAllowingStateLoss works even after the activity has saved its state, where a plain
    // dismiss would throw.
    if (target instanceof DialogFragment)
    {
      ((DialogFragment) target).dismissAllowingStateLoss();
    }

    getFragmentManager().beginTransaction()
      .remove(this)
      .commitAllowingStateLoss();
  }

  /**
   * Returns a progress dialog if any, {@code null} otherwise.
   */
  protected ProgressDialog getProgressDialog()
  {
    Fragment target = getTargetFragment();
    if (target instanceof DialogFragment)
    {
      Dialog dialog = ((DialogFragment) target).getDialog();
      if (dialog instanceof ProgressDialog)
      {
        return (ProgressDialog) dialog;
      }
    }

   return null;
  }

  /**
   * Updates the progress of the progress dialog.
   *
   * @param progress  the progress.
   */
  public void setProgress(int progress)
  {
    // If the target is not currently showing a ProgressDialog, the update is silently dropped.
    ProgressDialog dialog = getProgressDialog();
    if (dialog != null)
    {
      dialog.setProgress(progress);
    }
  }
}
