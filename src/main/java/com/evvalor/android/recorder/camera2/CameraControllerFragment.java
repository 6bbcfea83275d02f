/*
 * Drives a Camera2 device that shows a live preview in a texture view and feeds the same frames
 * into a MediaRecorder, serving as the recorder controller and quality source for the hosting
 * recorder activity. On resume a background handler thread starts, the camera opens once the
 * texture exists, and the opened callback builds a capture session whose repeating request targets
 * both the preview surface and the recorder surface. A one-permit semaphore spans each open until
 * a device callback arrives, so close, switch and restart wait for a pending open. Recording
 * starts and stops the prepared recorder, and stopping either rebuilds the session with a new
 * output file or closes the camera. Pinch gestures change a digital zoom that is applied as a
 * centered sensor crop.
 */
package com.evvalor.android.recorder.camera2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.evvalor.android.res.AppResources;
import com.evvalor.android.recorder.QualityProvider;
import com.evvalor.android.recorder.RecorderCallback;
import com.evvalor.android.recorder.RecorderUtils;
import com.evvalor.android.recorder.VideoQuality;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.utilities.ArrayUtils2;
import com.evvalor.utilities.Breadcrumbs;
import com.evvalor.utilities.CameraUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fades;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.preferences.CameraIndexHolder;
import com.evvalor.widget.ScaledTextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraControllerFragment extends Fragment implements TextureView.SurfaceTextureListener, VideoRecorderActivity.RecorderController, QualityProvider {
    /**
     * True between startRecorder and getRecordingFile; onOrientationChanged skips its restart
     * while this is set.
     */
    private boolean recording;
    public ScaledTextureView textureView;
    public CameraIndexHolder cameraIndex;
    private CameraDevice cameraDevice;
    private Size previewSize;
    /**
     * Built in startPreviewSession and reused by updatePreviewRequest, so a zoom change only
     * alters the crop on this same record-template request.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Last session passed to updatePreviewRequest; applyZoom re-issues its repeating request with
     * the new crop.
     */
    private CameraCaptureSession captureSession;
    private MediaRecorder mediaRecorder;
    private Size videoSize;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private String cameraId;
    /**
     * Output file picked in prepareRecorder; handed back by getRecordingFile, or deleted in
     * onPause if still set.
     */
    private File videoFile;
    private CameraCharacteristics characteristics;
    /**
     * One permit: openCamera takes it and a device callback gives it back, while closeCamera takes
     * and returns it, so closing waits until an open has finished.
     */
    private Semaphore cameraLock = new Semaphore(1);
    /**
     * Quality chosen by selectSettings; its frame rate decides between a normal and a constrained
     * high-speed session.
     */
    private VideoQuality settings;
    private ScaleGestureDetector scaleDetector;
    /**
     * Digital zoom factor, kept inside minZoom..maxZoom by applyZoom and reset to 1 in openCamera;
     * maxZoom is replaced there by the camera's maximum digital zoom.
     */
    private float zoomLevel = 1f;
    private float maxZoom = 4;
    private float minZoom = 1;
    public TextView zoomText;

    /**
     * Multiplies the current zoom by the pinch scale factor and clamps it. For example, zoom 3.5
     * times factor 1.3 gives 4.55, clamped to 4 with the default maximum. It then re-sends the
     * repeating request and shows the value as text such as 4.0x. Removing the pending hide before
     * posting it again keeps the label visible until 500 ms after the last pinch step.
     */
    private void applyZoom(float factor) {
        zoomLevel = Math.max(minZoom, Math.min(maxZoom, zoomLevel * factor));
        updatePreviewRequest(captureSession);
        zoomText.setText(String.format("%.1fx", zoomLevel));
        Fades.fadeIn(zoomText);
        zoomText.removeCallbacks(hideZoomRunnable);
        zoomText.postDelayed(hideZoomRunnable, 500);
    }

    /**
     * Fades the zoom label out; applyZoom posts it with a delay.
     */
    private Runnable hideZoomRunnable = new Runnable() {
        public void run() {
            Fades.fadeOut(zoomText);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the index of the chosen camera within the camera manager's ID list, starting at 0.
        cameraIndex = new CameraIndexHolder(getActivity(), RecorderUtils.prefKey(getActivity(), this, "selectedCamera"), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.camera_controller_fragment, container, false);
        textureView = (ScaledTextureView) ViewUtils2.findRequiredChild(view, AppResources.IdRes.textureView);
        zoomText = (TextView) ViewUtils2.findRequiredChild(view, AppResources.IdRes.zoomText);
        scaleDetector = new ScaleGestureDetector(getActivity(), new PinchZoomListener());
        // Every touch on the preview goes to the pinch detector and is consumed by returning true,
        // so the view reacts only to scaling gestures.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Returns the preferred quality when the camera supports it. Otherwise it scans the profile
     * list for supported entries no higher in frame rate, width or height than the preference. A
     * candidate replaces the current backup only when it is strictly wider and strictly taller, so
     * among equal widths the first one found stays. For example, with 1920x1080 at 60 fps
     * unsupported, a supported 1280x720 at 30 fps beats an earlier 640x480 at 30 fps. Null comes
     * back when nothing fits, which makes openCamera's precondition throw.
     */
    public static VideoQuality selectSettings(CameraCharacteristics characteristics, VideoQuality preferredQuality) {
        if (isSettingsSupported(characteristics, preferredQuality)) {
            DebugLogger.logDebug(CameraControllerFragment.class, "Using preferred settings: %s", preferredQuality.describe());
            return preferredQuality;
        } else {
            VideoQuality backupQuality = null;
            for (VideoQuality quality : VideoQuality.PROFILES) {
                if (isSettingsSupported(characteristics, quality) && quality.frameRate <= preferredQuality.frameRate && quality.width <= preferredQuality.width && quality.height <= preferredQuality.height) {
                    if (backupQuality == null || (quality.width > backupQuality.width && quality.height > backupQuality.height)) {
                        backupQuality = quality;
                    }
                }
            }

            DebugLogger.logDebug(CameraControllerFragment.class, "Using backup settings: %s", backupQuality != null ? backupQuality.describe() : null);

            return backupQuality;
        }
    }

    /**
     * Checks a quality against the camera's stream map. Up to 30 fps it needs an exact match among
     * the MediaRecorder output sizes. Above 30 fps, on API 23 or later, the camera must list
     * constrained high-speed video and offer that size with a fixed range whose bounds both equal
     * the frame rate. For example, 120 fps needs the range [120, 120], not [30, 120]. Below API
     * 23, or with no capability list, high rates report unsupported.
     */
    private static boolean isSettingsSupported(CameraCharacteristics characteristics, VideoQuality quality) {
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        // Throws IllegalStateException when the camera reports no stream map.
        Preconditions.checkState(streamConfigurationMap != null, "Invalid StreamConfigurationMap!");

        if (quality.frameRate <= 30) {
            android.util.Size[] sizes = streamConfigurationMap.getOutputSizes(android.media.MediaRecorder.class);

            Preconditions.checkState(sizes != null, "Invalid outputSizes!");

            for (Size size : sizes) {
                if (size.getWidth() == quality.width && size.getHeight() == quality.height) {
                    return true;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

            if (capabilities != null) {
                if (ArrayUtils2.containsInt(capabilities, CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO)) {
                    for (android.util.Size size : streamConfigurationMap.getHighSpeedVideoSizes()) {
                        if (size.getWidth() == quality.width && size.getHeight() == quality.height) {
                            for (android.util.Range<Integer> fpsRange : streamConfigurationMap.getHighSpeedVideoFpsRangesFor(size)) {
                                Integer lower = fpsRange.getLower();
                                Integer upper = fpsRange.getUpper();

                                if (quality.frameRate == lower && quality.frameRate == upper) {
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    DebugLogger.logWarning(CameraControllerFragment.class, "No High Speed Capabilities!");
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Reads the characteristics of the camera that openCamera last loaded, so its result depends
     * on an open having run; the list keeps the order of the profile list.
     */
    @Override
    public Collection<VideoQuality> getQualities() {
        Collection<VideoQuality> qualities = new LinkedList<>();

        for (VideoQuality quality : VideoQuality.PROFILES) {
            if (isSettingsSupported(characteristics, quality)) {
                qualities.add(quality);
                DebugLogger.logDebug(this, "available: %dx%d @ %d FPS", quality.width, quality.height, quality.frameRate);
            } else {
                DebugLogger.logDebug(this, "not available: %dx%d @ %d FPS", quality.width, quality.height, quality.frameRate);
            }
        }

        return qualities;
    }

    /**
     * These callbacks arrive on the background handler given to openCamera.
     */
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        // The session is requested before the permit is released, so a waiting closeCamera cannot
        // close the device mid-request. Then the transform and the activity UI are refreshed on
        // the main thread, because views may only be changed there.
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            CameraControllerFragment.this.cameraDevice = cameraDevice;
            startPreviewSession();
            CameraControllerFragment.this.cameraLock.release();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (textureView != null) {
                        configureTransform(textureView.getWidth(), textureView.getHeight());
                    }

                    ((VideoRecorderActivity) getActivity()).refreshUi();
                }
            });
        }

        // The device is closed and the field cleared, so later preview and close calls skip it.
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            if (CameraControllerFragment.this.cameraDevice != cameraDevice) {
                CameraControllerFragment.this.cameraLock.release();
            }
            cameraDevice.close();
            CameraControllerFragment.this.cameraDevice = null;
        }

        // Logs the error code, closes the device and asks the activity, on the main thread, to
        // show its open-camera error.
        @Override
        public void onError(CameraDevice device, int error) {
            Breadcrumbs.logDebugIfEnabled(this, "Camera2 ErrorCallback with code %d", error);
            if (CameraControllerFragment.this.cameraDevice != device) {
                CameraControllerFragment.this.cameraLock.release();
            }
            device.close();
            CameraControllerFragment.this.cameraDevice = null;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VideoRecorderActivity) getActivity()).showOpenCameraError();
                }
            });
        }
    };

    /**
     * Loads the selected camera, picks video settings, sizes the preview view and then requests
     * the device open. The permit taken here stays held until a device callback or one of the
     * failure paths below releases it. Width and height are the view size used for the initial
     * transform.
     */
    private void openCamera(int width, int height) {
        DebugLogger.logDebug(this, "Opening Camera");

        // A detached or finishing activity cannot host the camera, so nothing is opened and no
        // permit is taken.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        CameraManager manager = getCameraManager();

        try {
            // Waits up to 2.5 seconds for an earlier open or close to finish; on timeout a
            // RuntimeException propagates out of this method.
            if (!CameraControllerFragment.this.cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            zoomLevel = 1.0f;
            // The stored index picks from the manager's ID list, so it must be below the camera
            // count.
            cameraId = manager.getCameraIdList()[cameraIndex.get()];
            characteristics = manager.getCameraCharacteristics(cameraId);
            settings = selectSettings(characteristics, ((VideoRecorderActivity) getActivity()).getSelectedQuality());

            Preconditions.checkState(settings != null, "No Valid Camera Settings Found!");

            // The preview uses the same size as the video, so both session surfaces share one
            // resolution.
            videoSize = new Size(settings.width, settings.height);
            previewSize = new Size(settings.width, settings.height);

            DebugLogger.logDebug(this, "Video Size: %d x %d", videoSize.getWidth(), videoSize.getHeight());
            DebugLogger.logDebug(this, "Preview Size: %d x %d", previewSize.getWidth(), previewSize.getHeight());

            // Upper bound for applyZoom; the minimum stays 1.
            maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

            // In portrait the content size swaps width and height, matching the swapped buffer
            // rectangle in configureTransform.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureView.setContentSize(previewSize.getWidth(), previewSize.getHeight());
            } else {
                textureView.setContentSize(previewSize.getHeight(), previewSize.getWidth());
            }

            configureTransform(width, height);
            // A new recorder is made per open because closeCamera releases and drops the previous
            // one; prepareRecorder configures it once the device opens.
            mediaRecorder = new MediaRecorder();
            // The device callbacks run on backgroundHandler, so closeCamera on the main thread can
            // wait for onOpened.
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            // The open failed before any device callback could run, so the permit is returned
            // here; the user is told and the activity finishes.
            CameraControllerFragment.this.cameraLock.release();
            Breadcrumbs.logError(this, e, "Cannot access the camera");
            Toast.makeText(getActivity(), "Cannot access the camera.", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } catch (NullPointerException e) {
            // Logged as missing Camera2 support; the permit is returned but the activity stays
            // open.
            CameraControllerFragment.this.cameraLock.release();
            Breadcrumbs.logError(this, e, "Camera2 not supported");
        } catch (InterruptedException e) {
            Breadcrumbs.logError(this, e, "Interrupted while trying to lock camera opening.");
            ((VideoRecorderActivity) getActivity()).showOpenCameraError();
        }
    }

    /**
     * Takes the permit, so it blocks until a pending open has released it, then closes the device
     * and releases the recorder. The finally block returns the permit, and because the recorder is
     * dropped the next open must create a fresh one.
     */
    private void closeCamera() {
        try {
            CameraControllerFragment.this.cameraLock.acquire();

            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }

            if (null != mediaRecorder) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            CameraControllerFragment.this.cameraLock.release();
        }
    }

    private void startPreviewSession() {
        // Builds a session only when the device is open, the texture exists and a preview size is
        // known; otherwise it returns without effect.
        if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
            return;
        }

        try {
            // The recorder is prepared first because its input surface is only valid after
            // prepare, and that surface must be a session output; this also picks a new output
            // file each time.
            prepareRecorder();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            assert texture != null;

            // Sets the texture buffer to the preview size so camera frames arrive at that size
            // rather than at the view size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // Both surfaces are session outputs and targets of the record-template request, so
            // each frame reaches the preview and the encoder.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            List<Surface> surfaces = new ArrayList<>();

            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            requestBuilder.addTarget(previewSurface);

            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            requestBuilder.addTarget(recorderSurface);

            // Same test as in isSettingsSupported and updatePreviewRequest: above 30 fps on API 23
            // or later a constrained high-speed session is created, which updatePreviewRequest
            // later casts to.
            if (settings.frameRate > 30 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DebugLogger.logDebug(this, "Creating High Speed Capture Session");
                cameraDevice.createConstrainedHighSpeedCaptureSession(surfaces, sessionStateCallback, backgroundHandler);
            } else {
                DebugLogger.logDebug(this, "Creating Normal Capture Session");
                cameraDevice.createCaptureSession(surfaces, sessionStateCallback, backgroundHandler);
            }
        } catch (CameraAccessException | IOException e) {
            // A failure here leaves no session; the user gets a short failure toast.
            Breadcrumbs.logError(this, e, "Error while starting preview");
            DebugLogger.logErrorWithThrowable(this, e, "Error while starting preview");
            ToastUtils.showShortResource(getActivity(), AppResources.StringRes.open_camera_failed_title);
        }
    }

    /**
     * Only onConfigured does work, starting the repeating request; onConfigureFailed shows a toast
     * when an activity is still attached.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            DebugLogger.logDebug(CameraControllerFragment.class, "onConfigured");
            updatePreviewRequest(session);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            DebugLogger.logDebug(CameraControllerFragment.class, "onConfigureFailed!");

            if (getActivity() != null) {
                ToastUtils.showShortResource(getActivity(), AppResources.StringRes.open_camera_failed_title);
            }
        }

        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            DebugLogger.logDebug(CameraControllerFragment.class, "onReady");
            super.onReady(session);
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            DebugLogger.logDebug(CameraControllerFragment.class, "onClosed");
            super.onClosed(session);
        }
    };

    /**
     * Passes each scale step of a pinch to applyZoom and returns true, so the detector measures
     * the next factor from this step.
     */
    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            applyZoom(detector.getScaleFactor());
            return true;
        }
    }

    /**
     * Crops a centered region of the active sensor array, dividing each side by the zoom. With a
     * 4000x3000 array and zoom 2, the crop is 2000x1500 and the rectangle runs from 1000,750 to
     * 3000,2250; at zoom 1 it covers the whole array.
     */
    private static void applyZoomCrop(CameraCharacteristics characteristics, CaptureRequest.Builder builder, float zoom) {
        Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        DebugLogger.logDebug(CameraControllerFragment.class, "Sensor Size: %d x %d", sensor.width(), sensor.height());

        int cropWidth = (int) (sensor.width() / zoom);
        int cropHeight = (int) (sensor.height() / zoom);

        DebugLogger.logDebug(CameraControllerFragment.class, "Crop Size: %d x %d", cropWidth, cropHeight);

        Rect cropRect = new Rect(
                sensor.width() / 2 - cropWidth / 2,
                sensor.height() / 2 - cropHeight / 2,
                sensor.width() / 2 + cropWidth / 2,
                sensor.height() / 2 + cropHeight / 2
        );

        DebugLogger.logDebug(CameraControllerFragment.class, "cropRect: %d, %d - %d, %d", cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        builder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
    }

    /**
     * Stores the session before the null checks, so applyZoom has it even when the device is gone.
     * It then sets auto control and the current crop, stops the old repeating request and starts a
     * new one.
     */
    private void updatePreviewRequest(CameraCaptureSession session) {
        this.captureSession = session;

        if (null == cameraDevice || null == session) {
            return;
        }

        try {
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            applyZoomCrop(characteristics, requestBuilder, zoomLevel);
            captureSession.stopRepeating();

            // High-speed sessions need the target fps range fixed at the chosen rate and a burst
            // list built by the session itself; for example, 120 fps gives the range [120, 120].
            if (settings.frameRate > 30 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DebugLogger.logDebug(this, "Setting up high fps preview session");
                requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new android.util.Range<Integer>(settings.frameRate, settings.frameRate));
                List<CaptureRequest> requests = ((CameraConstrainedHighSpeedCaptureSession) captureSession).createHighSpeedRequestList(requestBuilder.build());
                captureSession.setRepeatingBurst(requests, null, backgroundHandler);
            } else {
                DebugLogger.logDebug(this, "Setting up normal fps preview session");
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Error while updating preview");
            Breadcrumbs.logError(this, e, "Error while updating preview");
        }
    }

    /**
     * Gives camera callbacks and capture requests their own looper thread; it must run before
     * openCamera, which passes this handler on.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets queued messages finish and join waits for the thread; the fields are
        // cleared only after a successful join.
        backgroundThread.quitSafely();

        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Error while stopping background thread");
            Breadcrumbs.logError(this, e, "Error while stopping background thread");
        }
    }

    /**
     * Reached when onResume found the surface missing; opens the camera at the surface size.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(width, height);
    }

    /**
     * Recomputes the preview transform for the new view size; the session is left unchanged.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        configureTransform(width, height);
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Maps the preview buffer onto a view of the given size. Only when the display is rotated 90
     * or 270 degrees does the matrix fit the buffer into the view, scale it to cover the view and
     * rotate it; otherwise the identity matrix is set.
     */
    private void configureTransform(int width, int height) {
        if (null == textureView || null == previewSize || null == getActivity()) {
            return;
        }

        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        Matrix transform = new Matrix();
        RectF viewRect = new RectF(0, 0, width, height);
        // Height and width are swapped here to match the rotated buffer.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            transform.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

            // The larger ratio makes the preview fill the view, cropping any overflow; for
            // example, a 1920x1080 buffer in a 2000x1000 view gives max(1000/1080, 2000/1920),
            // about 1.04.
            float scale = Math.max(
                    (float) height / previewSize.getHeight(),
                    (float) width / previewSize.getWidth());

            transform.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 has value 1 and ROTATION_270 has value 3, so this rotates by -90 or 90
            // degrees.
            transform.postRotate(90 * (rotation - 2), centerX, centerY);
        }

        textureView.setTransform(transform);
    }

    /**
     * Looks up the camcorder profile for the chosen quality, using the stored camera index as the
     * profile's camera id. Any lookup exception is logged and null is returned, so prepareRecorder
     * falls back to a default bitrate.
     */
    private CamcorderProfile getCamcorderProfile() {
        try {
            if (CamcorderProfile.hasProfile(cameraIndex.get(), settings.profileId)) {
                return CamcorderProfile.get(cameraIndex.get(), settings.profileId);
            }
        } catch (Exception e) {
            DebugLogger.logErrorWithThrowable(this, e, "Exception while retrieving profile: %s", settings.profileId);
        }

        return null;
    }

    /**
     * Configures the recorder for surface input and MP4 output, writing to a new file from
     * RecorderUtils. MediaRecorder needs the sources before the output format, the format before
     * encoders, size and rate, and prepare last; reordering these calls makes it throw. Audio
     * source, bitrate and encoder are set only when the activity is not muted.
     */
    private void prepareRecorder() throws IOException {
        VideoRecorderActivity activity = (VideoRecorderActivity) getActivity();
        videoFile = RecorderUtils.getOutputFile(activity);

        if (!activity.isMuted()) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        CamcorderProfile profile = getCamcorderProfile();

        if (profile != null) {
            DebugLogger.logDebug(this, "Using profile videoBitRate: %d", profile.videoBitRate);
            mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);

            if (!activity.isMuted()) {
                DebugLogger.logDebug(this, "Using profile audioBitRate: %d", profile.audioBitRate);
                mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            }
        } else {
            DebugLogger.logDebug(this, "Using default videoBitRate");
            // Without a matching profile, video is encoded at 10,000,000 bits per second and the
            // audio bitrate is left at the recorder default.
            mediaRecorder.setVideoEncodingBitRate(10000000);
        }

        // The recorder never runs above 30 fps, even for high speed sessions
        int camerafps = Math.min(30, settings.frameRate);

        DebugLogger.logDebug(this, "Setting Video Frame Rate: %d fps", camerafps);
        mediaRecorder.setVideoFrameRate(camerafps);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        if (!activity.isMuted()) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        DebugLogger.logDebug(this, "Setting video size: %d x %d", videoSize.getWidth(), videoSize.getHeight());
        // The hint stores a playback rotation computed from the sensor orientation and whether the
        // lens faces front.
        mediaRecorder.setOrientationHint(CameraUtils.getOrientationHint(getActivity(), characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION), characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT));
        // prepare may throw IOException, which startPreviewSession catches.
        mediaRecorder.prepare();
    }

    public CameraManager getCameraManager() {
        // Requires an attached activity.
        return (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The background thread starts first because openCamera hands its handler to the camera. If
     * the texture is not ready, opening waits for onSurfaceTextureAvailable.
     */
    @Override
    public void onResume() {
        super.onResume();

        startBackgroundThread();

        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Closes the camera before stopping the thread, so no device work is left for a stopped
     * looper. An output file still set here was never returned by getRecordingFile, so it is
     * deleted.
     */
    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
        stopBackgroundThread();

        if (videoFile != null) {
            videoFile.delete();
            videoFile = null;
        }
    }

    /**
     * Opens a dialog for the current camera id.
     */
    @Override
    public void showCameraInfo() {
        CameraInfoDialogFragment.newInstance(cameraId).show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public boolean supportsMute() {
        return true;
    }

    @Override
    public boolean usesAsynchronousApi() {
        return false;
    }

    /**
     * Closing waits for any pending open, so the new open starts from a released device.
     */
    @Override
    public void restartCamera() {
        closeCamera();
        openCamera(textureView.getWidth(), textureView.getHeight());
    }

    /**
     * Reports zero when the camera service cannot be reached.
     */
    @Override
    public int getCameraCount() {
        try {
            return getCameraManager().getCameraIdList().length;
        } catch (CameraAccessException e) {
            return 0;
        }
    }

    /**
     * Cycles to the next camera ID and wraps around; for example, with 2 cameras index 1 becomes
     * 0. With one or no cameras nothing happens.
     */
    @Override
    public void switchCamera() {
        if (getCameraCount() > 1) {
            closeCamera();
            cameraIndex.set((cameraIndex.get() + 1) % getCameraCount());
            openCamera(textureView.getWidth(), textureView.getHeight());
        }
    }

    /**
     * Begins encoding into the file set up by prepareRecorder; the session must already be feeding
     * the recorder surface.
     */
    @Override
    public boolean startRecorder() {
        DebugLogger.logDebug(this, "startRecording");
        mediaRecorder.start();
        recording = true;
        return true;
    }

    /**
     * Keeps the current file before the recorder is stopped and reset; reset returns the recorder
     * to its initial state so prepareRecorder can configure it again. With restart, a new session
     * and a new output file are set up. Otherwise the camera closes and the field is cleared, so
     * onPause does not delete the returned file.
     */
    @Override
    public File getRecordingFile(boolean restart) {
        DebugLogger.logDebug(this, "stopRecording");
        File file = videoFile;

        // Legacy hardware: cancel pending captures before stopping the recorder
        if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            try {
                DebugLogger.logDebug(this, "stopRepeating");
                captureSession.stopRepeating();
                DebugLogger.logDebug(this, "abortCaptures");
                captureSession.abortCaptures();
            } catch (CameraAccessException | IllegalStateException e) {
                DebugLogger.logErrorWithThrowable(this, e, "Exception while cancelling previous captures");
            }
        }

        mediaRecorder.stop();
        mediaRecorder.reset();
        recording = false;

        if (restart) {
            startPreviewSession();
        } else {
            closeCamera();
            videoFile = null;
        }

        return file;
    }

    @Override
    public boolean isRecordingActive() {
        return true;
    }

    /**
     * Null until an open has selected settings.
     */
    @Override
    public VideoQuality getSelectedQuality() {
        return settings;
    }

    /**
     * Last orientation seen, in degrees; -1 until the first call, so the first change never
     * restarts the camera.
     */
    private int lastOrientation = -1;

    @Override
    public void onOrientationChanged(int degrees) {
        // Reopen the camera when turning from upside down to a landscape orientation while idle
        if (!recording && lastOrientation == 180 && (degrees == 90 || degrees == 270)) {
            restartCamera();
        }

        // Remembered for the next call; for example, 180 then 270 triggers a restart, while 0 then
        // 270 does not.
        lastOrientation = degrees;
    }

    /**
     * Starts recording and reports through the callback when one is given; startRecorder returns
     * true in every case shown.
     */
    @Override
    public void startRecordingWith(RecorderCallback recorderCallback) {
        boolean result = startRecorder();

        if (recorderCallback != null) {
            if (result) {
                recorderCallback.onStarted();
            } else {
                recorderCallback.onStartFailed(null);
            }
        }
    }

    /**
     * Stops recording through getRecordingFile and reports through the callback, when one is
     * given, depending on whether a file came back.
     */
    @Override
    public void stopRecordingWith(boolean restart, RecorderCallback recorderCallback) {
        File file = getRecordingFile(restart);

        if (recorderCallback != null) {
            if (file != null) {
                recorderCallback.onStarted();
            } else {
                recorderCallback.onStartFailed(null);
            }
        }
    }
}
