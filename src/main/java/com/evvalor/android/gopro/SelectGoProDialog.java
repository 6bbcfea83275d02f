/*
 * Shows a single-choice list of discovered cameras and reports either the chosen scan record or a
 * cancel to whichever host implements DeviceSelectionListener. newInstance packs the records into
 * the fragment arguments. onCreateDialog reads them back and builds the row titles in the same
 * order. onClick maps a tapped row index back into that list before notifying the parent fragment
 * and then the activity.
 */
package com.evvalor.android.gopro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.evvalor.utilities.BundleUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectGoProDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String EXTRA_SCAN_RECORDS = "com.evvalor.android.gopro.SelectGoProDialog.EXTRA_SCAN_RECORDS";

    public static SelectGoProDialog newInstance(List<GpScanRecord> scanResults) {
        SelectGoProDialog dialog = new SelectGoProDialog();
        dialog.setArguments(BundleUtils.bundleOf(EXTRA_SCAN_RECORDS, scanResults));
        return dialog;
    }

    private List<GpScanRecord> scanRecords;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The records come from the arguments rather than a field, so they are still there when
        // the fragment is recreated. If the records are absent, the default empty list gives a
        // dialog with no rows.
        scanRecords = BundleUtils.get(getArguments(), EXTRA_SCAN_RECORDS, new ArrayList<GpScanRecord>());

        List<CharSequence> names = new ArrayList<>();
        for (GpScanRecord scanRecord : scanRecords) {
            names.add(scanRecord.getDisplayName());
        }

        // Passing -1 as the checked item leaves no row preselected. The same object handles both
        // row taps and the Cancel button.
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.choose_gopro)
            .setSingleChoiceItems(names.toArray(new CharSequence[names.size()]), -1, this)
            .setNegativeButton(R.string.cancel, this)
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If cancelled
        if (which == AlertDialog.BUTTON_NEGATIVE) {
            // The negative button reports a cancel to every listener. The dialog closes by itself,
            // as AlertDialog buttons do.
            for (DeviceSelectionListener listener : getListeners()) {
                listener.onCancelled();
            }
        } else if (which >= 0) {
            // Non-negative values are row positions. They index scanRecords directly because names
            // was built from it in the same order.
            GpScanRecord scanRecord = scanRecords.get(which);
            for (DeviceSelectionListener listener : getListeners()) {
                listener.onDeviceSelected(scanRecord);
            }

            // Tapping a row in a single-choice list does not close the dialog on its own, so it is
            // dismissed after all listeners have run.
            dismiss();
        }
    }

    /**
     * When both the parent fragment and the activity implement the interface, both are notified,
     * parent first. If neither does, the list is empty and clicks notify no one.
     */
    private List<DeviceSelectionListener> getListeners() {
        List<DeviceSelectionListener> listeners = new ArrayList<>();

        if (getParentFragment() instanceof DeviceSelectionListener) {
            listeners.add((DeviceSelectionListener)getParentFragment());
        }

        if (getActivity() instanceof DeviceSelectionListener) {
            listeners.add((DeviceSelectionListener)getActivity());
        }

        return listeners;
    }

    public interface DeviceSelectionListener {
        void onDeviceSelected(GpScanRecord scanRecord);
        void onCancelled();
    }
}
