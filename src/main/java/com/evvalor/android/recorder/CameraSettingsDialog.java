/*
 * Shows a single-choice list of the video qualities that the hosting VideoRecorderActivity
 * reports, with its current quality checked. Tapping an item passes that quality back to the
 * activity and closes the dialog.
 */
package com.evvalor.android.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Preconditions;
import com.evvalor.android.res.AppResources;

import java.util.ArrayList;
import java.util.Collection;

public class CameraSettingsDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private ArrayAdapter<VideoQuality> adapter;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Both building the list and onClick cast the activity, so hosting this dialog anywhere
        // else fails at once with IllegalStateException.
        Preconditions.checkState(getActivity() instanceof VideoRecorderActivity, "Expected VideoRecorderActivity parent");

        final VideoRecorderActivity controller = (VideoRecorderActivity) getActivity();
        final Collection<VideoQuality> items = controller.getQualities();
        final VideoQuality selected = controller.getSelectedQuality();
        // The qualities are copied into a list so the adapter can index them. If the selected
        // quality is not in it, getPosition gives -1 and no row is checked.
        adapter = new ArrayAdapter<VideoQuality>(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<VideoQuality>(items));
        return new AlertDialog.Builder(this.getActivity())
            .setTitle(AppResources.StringRes.camera_settings_title)
            .setSingleChoiceItems(adapter, adapter.getPosition(selected), this)
            .setNegativeButton(AppResources.StringRes.cancel, null)
            .create();
    }

    /**
     * The which argument is the tapped row's index in the adapter.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        ((VideoRecorderActivity) getActivity()).selectQuality(adapter.getItem(which));
        dismiss();
    }
}
