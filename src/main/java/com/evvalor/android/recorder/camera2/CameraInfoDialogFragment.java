/*
 * Builds a plain-text report for one camera id and shows it in an AlertDialog with a Close button.
 * newInstance stores the id in the arguments; onCreateDialog reads it back, asks the CameraManager
 * for the camera's characteristics and appends its hardware level, maximum digital zoom,
 * MediaRecorder output sizes, and high-speed video sizes with their frame-rate ranges. When the
 * camera can't be read, "Invalid Camera!" is appended after whatever lines were already written.
 */
package com.evvalor.android.recorder.camera2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Range;
import android.util.Size;

import androidx.fragment.app.DialogFragment;

import com.evvalor.utilities.ConstantLookup;

/**
 * Debug dialog listing what one Camera2 camera offers for recording.
 */
public class CameraInfoDialogFragment extends DialogFragment {
    public static CameraInfoDialogFragment newInstance(final String cameraId) {
        final CameraInfoDialogFragment dialog = new CameraInfoDialogFragment();
        // Kept in the arguments so it survives re-creation of the fragment.
        final Bundle args = new Bundle();
        args.putString("cameraId", cameraId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final StringBuilder builder = new StringBuilder();
        // The key must match the one newInstance writes.
        final String cameraId = getArguments().getString("cameraId");
        final CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            builder.append(String.format("Camera %s\n", cameraId));

            final Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (level != null) {
                // The name found among the INFO_SUPPORTED_HARDWARE_LEVEL_ constants is shown; the
                // raw number is used when the lookup returns null.
                final String name = ConstantLookup.findConstantName(CameraCharacteristics.class, "INFO_SUPPORTED_HARDWARE_LEVEL_", level);
                builder.append(String.format("Hardware Level: %s\n", name != null ? name : level));
            }

            final Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // Prints "null" when the camera doesn't report this key.
            builder.append(String.format("Max Digital Zoom: %s\n", maxZoom));

            final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                builder.append("\nRecorder Sizes: \n");
                final Size[] sizes = map.getOutputSizes(MediaRecorder.class);
                // getOutputSizes may return null, which just leaves the heading with no sizes
                // under it.
                if (sizes != null) {
                    for (final Size size : sizes) {
                        builder.append(String.format(" %d x %d\n", size.getWidth(), size.getHeight()));
                    }
                }

                builder.append("\nHigh Speed Sizes: \n");
                // Each size is one line followed by its ranges, e.g. " 1280 x 720: 120-120
                // 240-240".
                for (final Size size : map.getHighSpeedVideoSizes()) {
                    builder.append(String.format(" %d x %d:", size.getWidth(), size.getHeight()));
                    for (final Range<Integer> range : map.getHighSpeedVideoFpsRangesFor(size)) {
                        builder.append(String.format(" %d-%d", range.getLower(), range.getUpper()));
                    }
                    builder.append("\n");
                }
            }
        } catch (final CameraAccessException | IllegalArgumentException e) {
            builder.append("Invalid Camera!");
        }
        return new AlertDialog.Builder(getActivity())
            .setTitle("Camera Info").setMessage(builder).setNegativeButton("Close", null).create();
    }
}
