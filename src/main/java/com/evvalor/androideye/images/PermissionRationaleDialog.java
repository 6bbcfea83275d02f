/*
 * Explains why permissions are needed before they are requested, showing a title and message taken
 * from its arguments. Confirming and cancelling both hand the stored permission list to the
 * nearest ancestor implementing PermissionCallback, so the caller can go on to request them either
 * way.
 */
package com.evvalor.androideye.images;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;

public class PermissionRationaleDialog extends DialogFragment
{
  public static interface PermissionCallback
  {
    /**
     * Receives the same permission array that was passed to newInstance.
     */
    void onPermissionResult(String[] permissions);
  }

  public static PermissionRationaleDialog newInstance(String[] permissions, String title, String message)
  {
    PermissionRationaleDialog result = new PermissionRationaleDialog();
    return Fragments.withArguments(result,
                                   new BundleUtils.ArgsBuilder()
                                   .put("permission", permissions)
                                   .put("title", title)
                                   .put("message", message)
                                   .build());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return new AlertDialog.Builder(getActivity())
        .setTitle(BundleUtils.getString(getArguments(), "title"))
        .setMessage(BundleUtils.getString(getArguments(), "message"))
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            invokeCallback();
          }
        })
        .create();
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    super.onCancel(dialog);
    // Dismissing by back press or outside touch counts like OK, so the callback still runs.
    invokeCallback();
  }

  private void invokeCallback()
  {
    final PermissionCallback callback = Fragments.findAncestor(this, PermissionCallback.class);
    // With no ancestor implementing the callback, the dialog closes without reporting anything.
    if (callback != null)
      callback.onPermissionResult(BundleUtils.getStringArray(getArguments(), "permission"));
  }
}
