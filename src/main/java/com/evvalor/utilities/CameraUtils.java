package com.evvalor.utilities;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Orientation, size and zoom arithmetic for the Camera1 API and MediaRecorder.
 */
public class CameraUtils {

    /**
     * Degrees to pass to MediaRecorder.setOrientationHint so the recording plays upright in the
     * display's current rotation. The front camera is mirrored, so its rotation adds.
     */
    public static int getOrientationHint(final Context context, final int sensorOrientation, final boolean frontFacing) {
        final int rotation = DeviceUtils.getRotation(context);
        if (frontFacing) {
            return (sensorOrientation + rotation) % 360;
        }
        return (sensorOrientation - rotation + 360) % 360;
    }

    /**
     * Degrees to pass to Camera.setDisplayOrientation so the preview is upright in the display's
     * current rotation.
     */
    public static int getDisplayOrientation(final Context context, final int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final int rotation = DeviceUtils.getRotation(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Compensate for the mirror
            return (360 - (info.orientation + rotation) % 360) % 360;
        }
        return (info.orientation - rotation + 360) % 360;
    }

    /**
     * The size nearest to width x height, by the sum of the differences of both sides. Null for an
     * empty or null list.
     */
    public static Camera.Size findClosestSize(final List<Camera.Size> sizes, final int width, final int height) {
        Camera.Size best = null;
        int bestDistance = Integer.MAX_VALUE;
        if (sizes != null) {
            for (final Camera.Size size : sizes) {
                final int distance = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (distance < bestDistance) {
                    best = size;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /**
     * The largest zoom as a ratio, e.g. 4.0 for a camera whose last zoom ratio is 400. 1 when the
     * camera can't zoom.
     */
    public static float getMaxZoomRatio(final Camera camera) {
        final Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported() || params.getZoomRatios() == null || params.getZoomRatios().isEmpty()) {
            return 1f;
        }
        final List<Integer> ratios = params.getZoomRatios();
        return ratios.get(Math.min(params.getMaxZoom(), ratios.size() - 1)) / 100f;
    }

    /**
     * The highest zoom level whose ratio does not exceed the given ratio, e.g. ratios 100, 150,
     * 200 and a ratio of 1.8 give level 1. 0 when the camera can't zoom.
     */
    public static int getZoomLevel(final Camera camera, final float ratio) {
        final Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported() || params.getZoomRatios() == null) {
            return 0;
        }
        final List<Integer> ratios = params.getZoomRatios();
        final int target = Math.round(ratio * 100);
        int level = 0;
        for (int i = 0; i < ratios.size() && i <= params.getMaxZoom(); i++) {
            if (ratios.get(i) <= target) {
                level = i;
            }
        }
        return level;
    }

    private CameraUtils() {
    }
}
