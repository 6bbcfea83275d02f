/*
 * Builds a read-only text report on the camera held by a parent CameraControllerFragment. It
 * covers the current preview size and FPS range, the CamcorderProfile qualities for the stored
 * camera index, and the supported video sizes, preview sizes and FPS ranges. newInstance stores
 * the index in the arguments, which onCreateDialog reads back. The camera itself comes from the
 * parent fragment, so the dialog must be shown through that fragment's child fragment manager.
 */
package com.evvalor.android.recorder.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ConstantLookup;

import java.util.ArrayList;
import java.util.Collections;

public class CameraInfoDialog extends DialogFragment {
    public static CameraInfoDialog newInstance(final int cameraId) {
        final CameraInfoDialog dialog = new CameraInfoDialog();
        dialog.setArguments(BundleUtils.bundleOf("cameraId", cameraId));
        return dialog;
    }

    private int getCameraId() {
        return getArguments().getInt("cameraId");
    }

    private Camera getCamera() {
        // Any other parent yields null, and the dialog then shows only "Invalid Camera!".
        if (getParentFragment() instanceof CameraControllerFragment) { return ((CameraControllerFragment) getParentFragment()).getCamera(); }
        return null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final StringBuilder builder = new StringBuilder();
        final Camera camera = getCamera();
        if (camera != null) {
            // The camera is normally left unlocked for the recorder. Locking only while reading
            // parameters keeps it that way.
            camera.lock();
            final Camera.Parameters params = camera.getParameters();
            camera.unlock();
            {
                final Camera.Size size = params.getPreviewSize();
                builder.append(String.format("\nPreview Size: %dx%d\n", size.width, size.height));
            }
            {
                final int[] fpsRange = new int[2];
                params.getPreviewFpsRange(fpsRange);
                // FPS values come in thousandths of a frame per second, so 15000-30000 prints as
                // 15-30.
                builder.append(String.format("Preview FPS Range: %d-%d\n", fpsRange[0] / 1000, fpsRange[1] / 1000));
            }

            {
                builder.append("\nSupported Profiles: \n");
                final int cameraId = getCameraId();
                // A negative index leaves the profile section with only its heading.
                if (cameraId >= 0) {
                    final ArrayList<Integer> qualities = new ArrayList<>();
                    Collections.addAll(
                        qualities,
                        CamcorderProfile.QUALITY_QCIF,
                        CamcorderProfile.QUALITY_QVGA,
                        CamcorderProfile.QUALITY_CIF,
                        CamcorderProfile.QUALITY_480P,
                        CamcorderProfile.QUALITY_720P,
                        CamcorderProfile.QUALITY_1080P);

                    // 2160P and the high-speed qualities are checked only on Lollipop and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Collections.addAll(
                            qualities,
                            CamcorderProfile.QUALITY_2160P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_HIGH,
                            CamcorderProfile.QUALITY_HIGH_SPEED_LOW,
                            CamcorderProfile.QUALITY_HIGH_SPEED_480P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_720P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_1080P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_2160P);
                    }

                    for (final Integer quality : qualities) {
                        // hasProfile filters out qualities the device lacks. Each remaining one
                        // prints as name, size and frame rate, or as name alone if get returns
                        // null.
                        if (CamcorderProfile.hasProfile(cameraId, quality)) {
                            String name = ConstantLookup.findConstantName(CamcorderProfile.class, "QUALITY", quality);
                            // When no matching constant name is found, the numeric quality is
                            // printed instead.
                            if (name == null) {
                                name = Integer.toString(quality);
                            }
                            final CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);
                            if (profile != null) {
                                builder.append(name);
                                builder.append(": ");

                                builder.append(profile.videoFrameWidth);
                                builder.append("x");
                                builder.append(profile.videoFrameHeight);
                                builder.append(" @");
                                builder.append(profile.videoFrameRate);
                                builder.append("fps\n");
                            } else {
                                builder.append(name);
                                builder.append("\n");
                            }
                        }
                    }
                }
            }

            {
                builder.append("\nSupported Video Sizes: \n");
                // getSupportedVideoSizes returns null when the camera has no separate video sizes.
                // Null lists print "null" rather than being skipped.
                if (params.getSupportedVideoSizes() != null) {
                    for (final Camera.Size size : params.getSupportedVideoSizes()) {
                        builder.append(String.format(" %d x %d\n", size.width, size.height));
                    }
                } else {
                    builder.append("null\n");
                }
            }

            {
                builder.append("\nSupported Preview Sizes: \n");
                if (params.getSupportedPreviewSizes() != null) {
                    for (final Camera.Size size : params.getSupportedPreviewSizes()) {
                        builder.append(String.format(" %d x %d\n", size.width, size.height));
                    }
                } else {
                    builder.append("null\n");
                }
            }

            {
                builder.append("\nSupported Preview FPS Range: \n");
                if (params.getSupportedPreviewFpsRange() != null) {
                    for (final int[] range : params.getSupportedPreviewFpsRange()) {
                        builder.append(String.format(" Range: %d-%d\n", range[0] / 1000, range[1] / 1000));
                    }
                } else {
                    builder.append("null\n");
                }
            }
        } else {
            builder.append("Invalid Camera!");
        }
        // The builder goes in directly as the message, and Close only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
            .setTitle("Camera Info").setMessage(builder).setNegativeButton("Close", null).create();
    }
}
