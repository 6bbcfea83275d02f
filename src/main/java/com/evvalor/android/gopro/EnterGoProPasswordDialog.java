/*
 * Asks the user for a camera's password and returns it together with the scan record it belongs
 * to. newInstance stores the record in the fragment arguments, and onCreateDialog reads it back
 * and builds an alert around a single text field. A positive click sends the record and the typed
 * text to whichever host implements PasswordListener, checking the parent fragment before the
 * activity.
 */
package com.evvalor.android.gopro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.evvalor.utilities.BundleUtils;

public class EnterGoProPasswordDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private GpScanRecord scanRecord;
    private EditText password;

    public static EnterGoProPasswordDialog newInstance(GpScanRecord scanRecord) {

        EnterGoProPasswordDialog dialog = new EnterGoProPasswordDialog();

        // The record is kept in the arguments rather than only in a field, so it survives
        // recreation of the fragment; onCreateDialog reads it back from there each time.
        Bundle args = BundleUtils.bundleOf("com.evvalor.android.gopro.EnterGoProPasswordDialog.EXTRA_SCAN_RECORD", scanRecord);
        dialog.setArguments(args);
        return dialog;
    }

    public interface PasswordListener {
        void onPasswordEntered(GpScanRecord scanRecord, String password);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // newInstance must have supplied a record, because getDisplayName is called on it when the
        // message is built below.
        scanRecord = (GpScanRecord)BundleUtils.getParcelable(getArguments(), "com.evvalor.android.gopro.EnterGoProPasswordDialog.EXTRA_SCAN_RECORD", (Parcelable)null);

        password = new EditText(getContext());
        password.setHint(R.string.password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enter_password_dialog_title)
                .setMessage(getString(R.string.enter_password_dialog_message, scanRecord.getDisplayName()))
                .setView(password)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The parent fragment is checked first, so a fragment that shows this dialog through
            // its child fragment manager gets the result. If neither the parent nor the activity
            // implements the listener, the click does nothing. Cancel has no listener and only
            // dismisses the dialog.
            if (getParentFragment() instanceof PasswordListener) {
                ((PasswordListener)getParentFragment()).onPasswordEntered(scanRecord, password.getText().toString());
            }
            else if (getActivity() instanceof PasswordListener) {
                ((PasswordListener)getActivity()).onPasswordEntered(scanRecord, password.getText().toString());
            }
        }
    }
}
