/*
 * Tells the user that pairing must go through the camera's companion app. It offers to open that
 * app if it is installed, or its store page if not. The button label is chosen when the dialog is
 * built, and the click looks up the launch intent again to decide what to start.
 */
package com.evvalor.android.gopro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class LaunchGoProAppDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.launch_gopro_app_dialog_title)
                .setMessage(R.string.launch_gopro_app_dialog_message)
                .setPositiveButton(isGoProAppInstalled() ? R.string.open_gopro_app : R.string.install_gopro_app, this)
                .create();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {

            Activity activity = getActivity();
            if (activity != null) {
                // A null launch intent, meaning the package is absent or has no launcher activity,
                // falls back to the store page in a browser or store handler.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.torterex.smarty");
                if (intent != null) {
                    startActivity(intent);
                }
                else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.torterex.smarty")));
                }
            }
        }
    }

    protected boolean isGoProAppInstalled() {

        return isPackageInstalled("com.torterex.smarty");
    }

    protected boolean isPackageInstalled(String packageName) {

        Activity activity = getActivity();
        if (activity != null) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent. The
                // returned info is ignored; only whether the call succeeds matters. A detached
                // dialog reports false.
                activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                return true;
            }
            catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        return false;
    }
}
