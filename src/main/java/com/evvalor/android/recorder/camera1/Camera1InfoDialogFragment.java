/*
 * Builds an informational dialog about the camera owned by the parent controller fragment. The
 * camera id travels through the fragment arguments set by newInstance, while the Camera object is
 * fetched from the parent fragment when the dialog is created. The dialog reads the camera
 * parameters once, then lists the current preview size and frame-rate range, the camcorder
 * profiles available for the id, and the supported video sizes, preview sizes and preview
 * frame-rate ranges as plain text.
 */
package com.evvalor.android.recorder.camera1;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ConstantLookup;

import java.util.ArrayList;
import java.util.Collections;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Camera1InfoDialogFragment
        extends DialogFragment
{

    public static Camera1InfoDialogFragment newInstance(int cameraId)
    {
        Camera1InfoDialogFragment fragment = new Camera1InfoDialogFragment();
        // The id is stored in arguments rather than a field, so getCameraId still finds it after
        // the fragment is recreated.
        fragment.setArguments(BundleUtils.create("cameraId", cameraId));
        return fragment;
    }

    private int getCameraId()
    {
        return getArguments().getInt("cameraId");
    }

    private Camera getCamera()
    {
        // Yields null when the fragment is not nested inside a Camera1ControllerFragment, which
        // makes the dialog show only the invalid-camera message.
        return getParentFragment() instanceof Camera1ControllerFragment ? ((Camera1ControllerFragment) getParentFragment()).getCamera() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Camera camera;
        StringBuilder message = new StringBuilder();
        if ((camera = getCamera()) != null)
        {
            // The parameters are read between lock and unlock, and the camera is left unlocked
            // afterwards. Every later line reads only this parameters snapshot, not the camera
            // itself.
            camera.lock();
            final Camera.Parameters parameters = camera.getParameters();
            camera.unlock();

            final Camera.Size previewSize = parameters.getPreviewSize();
            message.append(String.format("\nPreview Size: %dx%d\n", previewSize.width, previewSize.height));

            final int range[] = new int[2];
            parameters.getPreviewFpsRange(range);
            // Android reports preview frame rates multiplied by 1000, so a range of 15000 to 30000
            // prints as 15-30.
            message.append(String.format("Preview FPS Range: %d-%d\n", range[0] / 1000, range[1] / 1000));

            message.append("\nSupported Profiles: \n");
            final int cameraId = getCameraId();
            // A negative id skips the profile section, leaving only its heading in the message.
            if (cameraId >= 0)
            {
                ArrayList<Integer> qualities = new ArrayList<>();

                //noinspection ConstantConditions,ConstantConditions
                Collections.addAll(qualities,
                        CamcorderProfile.QUALITY_QCIF,
                        CamcorderProfile.QUALITY_QVGA,
                        CamcorderProfile.QUALITY_CIF,
                        CamcorderProfile.QUALITY_480P,
                        CamcorderProfile.QUALITY_720P,
                        CamcorderProfile.QUALITY_1080P
                );

                // These quality constants exist only from Lollipop onward, so older devices never
                // query them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    Collections.addAll(qualities, CamcorderProfile.QUALITY_2160P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_HIGH,
                            CamcorderProfile.QUALITY_HIGH_SPEED_LOW,
                            CamcorderProfile.QUALITY_HIGH_SPEED_480P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_720P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_1080P,
                            CamcorderProfile.QUALITY_HIGH_SPEED_2160P);
                }

                for (Integer quality : qualities)
                {
                    // Qualities the device lacks for this camera are skipped silently rather than
                    // listed as missing.
                    if (CamcorderProfile.hasProfile(cameraId, quality))
                    {
                        String qualityString = ConstantLookup.findConstantName(CamcorderProfile.class, "QUALITY", quality);
                        // When no constant name is found, the raw number is shown instead, for
                        // example 5 for a quality with no matching name.
                        if (qualityString == null) qualityString = Integer.toString(quality);

                        CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);

                        // When a profile is null, only its quality name is printed, with no size
                        // or rate.
                        if (profile != null) message.append(qualityString).append(": ").append(profile.videoFrameWidth).append("x").append(profile.videoFrameHeight)
                                .append(" @").append(profile.videoFrameRate).append("fps\n");
                        else message.append(qualityString).append("\n");
                    }
                }
            }
            message.append("\nSupported Video Sizes: \n");
            // Each supported-list getter may return null, in which case the literal text null is
            // printed in place of the list.
            if (parameters.getSupportedVideoSizes() != null)
                for (Camera.Size s : parameters.getSupportedVideoSizes())
                    message.append(String.format(" %d x %d\n", s.width, s.height));
            else message.append("null\n");

            message.append("\nSupported Preview Sizes: \n");
            if (parameters.getSupportedPreviewSizes() != null)
                for (Camera.Size s : parameters.getSupportedPreviewSizes())
                    message.append(String.format(" %d x %d\n", s.width, s.height));
            else message.append("null\n");

            message.append("\nSupported Preview FPS Range: \n");
            if (parameters.getSupportedPreviewFpsRange() != null)
                for (int[] r : parameters.getSupportedPreviewFpsRange())
                    message.append(String.format(" Range: %d-%d\n", r[0] / 1000, r[1] / 1000));
            else message.append("null\n");
        }
        else message.append("Invalid Camera!");

        // The Close button has no listener, so pressing it simply dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Camera Info")
                .setMessage(message)
                .setNegativeButton("Close", null)
                .create();
    }
}
