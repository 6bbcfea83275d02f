/*
 * Hosts a Camera2 preview and video recorder behind the CameraController and RecordingController
 * interfaces. onResume starts a background handler thread and opens the camera once the
 * TextureView has a surface. When the device opens, startPreview prepares a MediaRecorder and
 * builds one capture session that feeds both the preview surface and the recorder surface;
 * onConfigured then starts the repeating request through updatePreview. Pinch gestures change a
 * digital zoom that is applied as a centered sensor crop region. cameraLock serializes opening and
 * closing: openCamera acquires it, and the device callback releases it once the open completes or
 * fails.
 */
package com.evvalor.android.recorder.camera2;

import android.annotation.TargetApi;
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
import android.support.v4.app.Fragment;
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

import com.google.common.base.Preconditions;
import com.evvalor.android.R;
import com.evvalor.android.recorder.CameraController;
import com.evvalor.android.recorder.RecorderUtil;
import com.evvalor.android.recorder.RecordingCallback;
import com.evvalor.android.recorder.RecordingController;
import com.evvalor.android.recorder.RecordingSettings;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.utilities.ArrayUtils;
import com.evvalor.utilities.ErrorReporter;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.OrientationUtils;
import com.evvalor.utilities.Toaster;
import com.evvalor.utilities.ViewFinder;
import com.evvalor.utilities.ViewUtils;
import com.evvalor.utilities.preferences.IntPreference;
import com.evvalor.widget.ScaledTextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that owns the camera device, capture session and MediaRecorder for one selected camera,
 * recreating them on resume, camera switch and restart.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2ControllerFragment extends Fragment
        implements TextureView.SurfaceTextureListener, CameraController, RecordingController {

    /**
     * Persisted index into CameraManager.getCameraIdList(); it also serves as the camera id passed
     * to CamcorderProfile.
     */
    public IntPreference cameraIndex;
    /**
     * Texture view whose SurfaceTexture receives the preview; its aspect ratio and transform are
     * set from previewSize.
     */
    public ScaledTextureView previewView;
    public TextView zoomLabel;

    /**
     * Latest session delivered to onConfigured, stored by updatePreview so that zoom changes can
     * resend the repeating request.
     */
    private CameraCaptureSession captureSession;
    private Size previewSize;
    private Size videoSize;
    private String cameraId;
    /**
     * Assigned only in onOpened and cleared on close, disconnect or error; startPreview and
     * updatePreview do nothing while it is null.
     */
    CameraDevice cameraDevice;
    /**
     * Built in startPreview with both surfaces as targets, then reused and modified by
     * updatePreview for every zoom change.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * Created fresh in each openCamera, configured and prepared in setUpMediaRecorder, reset after
     * each recording, and released in closeCamera.
     */
    private MediaRecorder mediaRecorder;
    private HandlerThread backgroundThread;
    /**
     * Handler on backgroundThread; camera device callbacks, session callbacks and repeating
     * requests all run on it.
     */
    private Handler backgroundHandler;
    private CameraCharacteristics cameraCharacteristics;
    ScaleGestureDetector scaleDetector;
    /**
     * File prepared for the next recording; onPause deletes it unless stopRecording(false) has
     * already handed it off and cleared this field.
     */
    private File outputFile;
    private RecordingSettings videoSettings;
    /**
     * True between startRecording and stopRecording; onOrientationChanged skips camera restarts
     * while it is set.
     */
    private boolean recording;

    // This is semaphore is to ensure we don't call methods on a camera2 device while it's
    // in the middle of opening or closing.
    Semaphore cameraLock = new Semaphore(1);

    /**
     * Current zoom factor, where 1 shows the whole sensor; reset to 1 on every openCamera.
     */
    private float zoom = 1;
    /**
     * Replaced in openCamera by the camera's maximum digital zoom; 4 applies only until then.
     */
    private float maxZoom = 4;
    private float minZoom = 1;

    /**
     * Hides the zoom label; applyZoom reposts it so the label disappears 500 ms after the last
     * zoom change.
     */
    private Runnable resetZoomTask = new Runnable() {
        @Override
        public void run() {
            ViewUtils.hide(zoomLabel);
        }
    };

    /**
     * Builds a crop rectangle centered on the active array, with each side equal to the array side
     * divided by zoom. Example: for a 4000x3000 array at zoom 2, the crop is 2000x1500 and the
     * rectangle is (1000, 750) to (3000, 2250). The result is set on the builder only, so it takes
     * effect once the request is rebuilt and sent.
     */
    private static void applyCropRegion(CameraCharacteristics characteristics,
                                        CaptureRequest.Builder builder, float zoom) {
        Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Logger.debug(Camera2ControllerFragment.class, "Sensor Size: %d x %d",
                activeRect.width(),
                activeRect.height());
        Logger.debug(Camera2ControllerFragment.class, "Crop Size: %d x %d",
                (int) (activeRect.width() / zoom),
                (int) (activeRect.height() / zoom));
        Rect cropRect = new Rect(
                activeRect.width() / 2 - (((int) (activeRect.width() / zoom)) / 2),
                activeRect.height() / 2 - (((int) (activeRect.height() / zoom)) / 2),
                activeRect.width() / 2 + (((int) (activeRect.width() / zoom)) / 2),
                activeRect.height() / 2 + (((int) (activeRect.height() / zoom)) / 2));
        Logger.debug(Camera2ControllerFragment.class, "cropRect: %d, %d - %d, %d",
                cropRect.left,
                cropRect.top,
                cropRect.right,
                cropRect.bottom);
        builder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
    }

    /**
     * newZoom is a relative scale factor that is multiplied onto the current zoom, then clamped to
     * [minZoom, maxZoom]. Example: zoom 2 with factor 1.5 gives 3; factor 3 would give 6, which
     * clamps to a maxZoom of 4. The label then shows "3.0x" or "4.0x".
     */
    private void applyZoom(float newZoom) {
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom * newZoom));
        // Resends the repeating request so the new crop region takes effect; this does nothing
        // until a session and device exist.
        updatePreview(captureSession);
        zoomLabel.setText(String.format("%.1fx", zoom));
        ViewUtils.show(zoomLabel);
        // Cancels any pending hide so that only the latest change schedules the 500 ms timeout.
        zoomLabel.removeCallbacks(resetZoomTask);
        zoomLabel.postDelayed(resetZoomTask, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference key comes from RecorderUtil.preferenceKey for this fragment; with no stored
        // value, camera index 0 is used.
        cameraIndex = new IntPreference(getActivity(), RecorderUtil.preferenceKey(getActivity(), this, "selectedCamera"), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.camera2_controller, container, false);
        previewView = (ScaledTextureView) ViewFinder.find(result, R.id.preview_texture);
        zoomLabel = (TextView) ViewFinder.find(result, R.id.zoom_label);
        scaleDetector = new ScaleGestureDetector(getActivity(),
                                                 new ZoomGestureListener(this));
        // Every touch on the preview goes to the scale detector and is consumed by returning true,
        // so the detector receives the whole gesture sequence.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(event);
                }
                return true;
            }
        });
        return result;
    }

    /**
     * Returns maximumSettings when the camera supports it exactly. Otherwise it scans
     * RecordingSettings.ALL for a supported entry that does not exceed the maximum in fps, width
     * or height, keeping the first such entry and replacing it only with one strictly larger in
     * both width and height. Entries of equal size therefore keep the earliest in ALL order,
     * whatever their fps. The result is null if no entry qualifies.
     */
    public static RecordingSettings chooseVideoSettings(final CameraCharacteristics characteristics,
                                                        final RecordingSettings maximumSettings) {
        RecordingSettings bestMatch = null;
        if (isSettingsSupported(characteristics, maximumSettings)) {
            bestMatch = maximumSettings;
            Logger.debug(Camera2ControllerFragment.class,
                     "Using preferred settings: %s",
                     bestMatch.getDescription());
        } else {
            for (RecordingSettings settings : RecordingSettings.ALL) {
                boolean proposedIsSupported = isSettingsSupported(characteristics,
                                                                  settings);
                boolean proposedIsHDorLess = settings.fps <= maximumSettings.fps &&
                        settings.width <= maximumSettings.width &&
                        settings.height <= maximumSettings.height;
                boolean bestMatchFPSisNull = bestMatch == null;
                // Both dimensions must be strictly larger: 1920x1080 does not replace 1920x720,
                // because the widths are equal.
                boolean proposedIsHigherThanBestMatch = (bestMatch != null) &&
                        (settings.width > bestMatch.width) &&
                        (settings.height > bestMatch.height);
                if (proposedIsSupported && proposedIsHDorLess && (bestMatchFPSisNull || proposedIsHigherThanBestMatch)) {
                    bestMatch = settings;
                }
            }
            Logger.debug(Camera2ControllerFragment.class,
                     "Using backup settings: %s",
                     bestMatch != null ? bestMatch.getDescription() : null);
        }
        return bestMatch;
    }

    /**
     * Up to 30 fps, the settings match only if width and height exactly equal one of the
     * MediaRecorder output sizes. Above 30 fps, a match needs API 23 or higher, the constrained
     * high-speed capability, an exact high-speed size, and a fixed fps range whose lower and upper
     * bounds both equal settings.fps. On older API levels, high-fps settings are always
     * unsupported.
     */
    private static boolean isSettingsSupported(final CameraCharacteristics characteristics,
                                               final RecordingSettings settings) {
        StreamConfigurationMap map = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Preconditions.b(map != null, "Invalid StreamConfigurationMap!");

        boolean isSupported = false;

        if (settings.fps <= 30) {
            Size[] sizes = map.getOutputSizes(MediaRecorder.class);
            Preconditions.b(sizes != null, "Invalid outputSizes!");
            for (Size size : sizes) {
                if (size.getWidth() == settings.width &&
                        size.getHeight() == settings.height) {
                    isSupported = true;
                    break;
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int[] capabilities =
                        characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                if (capabilities != null) {
                    if (ArrayUtils.contains(
                            capabilities,
                            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO)) {
                        for (Size size : map.getHighSpeedVideoSizes()) {
                            if (size.getWidth() == settings.width &&
                                    size.getHeight() == settings.height) {
                                for (Range<Integer> range : map.getHighSpeedVideoFpsRangesFor(size)) {
                                    Integer lower = range.getLower();
                                    Integer upper = range.getUpper();
                                    // Only fixed ranges count: for 120 fps, a range of [120, 120]
                                    // matches but [30, 120] does not.
                                    if (settings.fps == lower && settings.fps == upper) {
                                        return true;
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.error(Camera2ControllerFragment.class,
                                 "No High Speed Capabilities!");
                    }
                }
            }
        }
        return isSupported;
    }

    @Override
    public Collection<RecordingSettings> getAvailableSettings() {
        Collection<RecordingSettings> availableSettings = new LinkedList<RecordingSettings>();

        for (RecordingSettings settings : RecordingSettings.ALL) {
            if (isSettingsSupported(cameraCharacteristics, settings)) {
                availableSettings.add(settings);
                Logger.debug(this,
                         "available: %dx%d @ %d FPS",
                         settings.width,
                         settings.height,
                         settings.fps);
            } else {
                Logger.debug(this,
                         "not available: %dx%d @ %d FPS",
                         settings.width,
                         settings.height,
                         settings.fps);
            }
        }
        return availableSettings;
    }

    // Open camera2; called after surface texture becomes available.
    private void openCamera(int width, int height) {
        Logger.debug(this, "Opening Camera");
        // A detached or finishing activity cannot host the camera, so opening is skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        CameraManager manager = getCameraManager();
        boolean lockHeld = false;
        try {
            // Waits up to 2.5 s for a previous open or close to finish; the RuntimeException on
            // timeout is not caught by the handlers below.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            lockHeld = true;
            // Reset the zoom whenever we swap cameras.
            zoom = 1;
            // The persisted index selects an entry of the id list; switchCamera keeps it in range
            // with a modulo.
            cameraId = manager.getCameraIdList()[cameraIndex.get()];
            cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            videoSettings = chooseVideoSettings(
                    cameraCharacteristics,
                    ((VideoRecorderActivity) getActivity()).getPreferredSettings());
            Preconditions.b(
                    videoSettings != null,
                    "No Valid Camera Settings Found!");
            videoSize = new Size(videoSettings.width, videoSettings.height);
            previewSize = new Size(videoSettings.width, videoSettings.height);
            Logger.debug(this,
                     "Video Size: %d x %d",
                     videoSize.getWidth(),
                     videoSize.getHeight());
            Logger.debug(this,
                     "Preview Size: %d x %d",
                     previewSize.getWidth(),
                     previewSize.getHeight());
            // Zoom is clamped against the device's maximum digital zoom from here on.
            maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // Based on which orientation we're currently in, the width/height of the preview could
            // be swapped.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Example: a 1920x1080 preview sets a 1920:1080 ratio in landscape and 1080:1920
                // in portrait.
                previewView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            } else {
                previewView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            }
            configureTransform(width, height);
            mediaRecorder = new MediaRecorder();
            // deviceCallback runs on backgroundHandler, so closeCamera on the main thread can wait
            // for onOpened.
            manager.openCamera(cameraId,
                               deviceCallback,
                               backgroundHandler);
            // Clearing the flag stops the finally block from releasing the lock, which the device
            // callback now owns. Any exception before this point leaves the flag true, so finally
            // releases the lock.
            lockHeld = false;
        } catch (CameraAccessException e) {
            ErrorReporter.report(this,
                 e,
                 "Cannot access the camera");
            Toast.makeText(getActivity(),
                           "Cannot access the camera.",
                           Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } catch (NullPointerException e) {
            ErrorReporter.report(this,
                 e,
                 "Camera2 not supported");
            ((VideoRecorderActivity) getActivity()).onCameraFailed();
        } catch (InterruptedException e) {
            ErrorReporter.report(this,
                 e,
                 "Interrupted while trying to lock camera opening.");
            ((VideoRecorderActivity) getActivity()).onCameraFailed();
        } finally {
            if (lockHeld) {
                cameraLock.release();
            }
        }
    }

    // Close camera2; called by onPause()
    private void closeCamera() {
        try {
            // Blocks until any pending open has reached onOpened, onDisconnected or onError, so
            // the device is never closed mid-open.
            cameraLock.acquire();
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
            cameraLock.release();
        }
    }

    // Start the camera preview.
    final void startPreview() {
        // Both the device and the surface texture must be ready; onOpened and
        // onSurfaceTextureAvailable can arrive in either order, and each path reaches this check.
        if (null == cameraDevice || !previewView.isAvailable() || null == previewSize) {
            return;
        }
        try {
            // The recorder must be prepared before getSurface returns a usable surface, so setup
            // comes first. Each call also creates a new output file.
            setUpMediaRecorder();
            SurfaceTexture texture = previewView.getSurfaceTexture();
            assert texture != null;
            // Sizes the texture buffer to the preview size so the camera outputs a matching
            // stream.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            // Set up Surface for the camera preview and MediaRecorder.
            List<Surface> surfaces = new ArrayList<>();

            // Both surfaces are listed for the session and added as targets of one request, so
            // preview and recording receive the same frames.
            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            captureRequestBuilder.addTarget(previewSurface);

            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            captureRequestBuilder.addTarget(recorderSurface);

            // Start a capture session.
            if (videoSettings.fps > 30 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.debug(this, "Creating High Speed Capture Session");
                cameraDevice.createConstrainedHighSpeedCaptureSession(
                        surfaces,
                        sessionCallback,
                        backgroundHandler);
            } else {
                Logger.debug(this, "Creating Normal Capture Session");
                // The configured session arrives asynchronously in sessionCallback.onConfigured on
                // the background thread.
                cameraDevice.createCaptureSession(surfaces, sessionCallback, backgroundHandler);
            }
        } catch (CameraAccessException | IOException e) {
            ErrorReporter.report(this, e, "Error while starting preview");
            Logger.error(this,
                     e,
                     "Error while starting preview");
            Toaster.show(getActivity(), R.string.preview_error);
        }
    }

    // Recreate the preview capture session.
    private void updatePreview(CameraCaptureSession session) {
        // The session is stored before the null checks, so a later zoom call can use it even if
        // this call returns early.
        captureSession = session;
        if (null == cameraDevice || null == captureSession) {
            return;
        }
        try {
            // Let the camera run its automatic control routines for the preview.
            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            // Reapplies the crop for the current zoom on each call; this is the only place zoom
            // reaches the request.
            applyCropRegion(cameraCharacteristics, captureRequestBuilder, zoom);
            // Finally, we start displaying the camera preview.
            captureSession.stopRepeating();
            if (videoSettings.fps > 30 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.debug(this, "Setting up high fps preview session");
                // High-speed sessions require a fixed AE fps range equal to the selected rate,
                // e.g. [120, 120].
                captureRequestBuilder.set(
                        CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                        new Range<>(videoSettings.fps, videoSettings.fps));
                // Turns one request into the burst list that a constrained high-speed session
                // expects for repeating capture.
                List<CaptureRequest> requestList = ((CameraConstrainedHighSpeedCaptureSession) captureSession).createHighSpeedRequestList(
                        captureRequestBuilder.build());
                captureSession.setRepeatingBurst(requestList, null, backgroundHandler);
            } else {
                Logger.debug(this, "Setting up normal fps preview session");
                captureSession.setRepeatingRequest(
                        captureRequestBuilder.build(),
                        null,
                        backgroundHandler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.error(this,
                     e,
                     "Error while updating preview");
            ErrorReporter.report(this,
                 e,
                 "Error while updating preview");
        }
    }

    // Starts a background thread and its Handler.
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    // Stops the background thread and its Handler.
    private void stopBackgroundThread() {
        // quitSafely lets already queued messages run, and join waits for the thread to end. The
        // fields are cleared only if join completes without interruption.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            Logger.error(this,
                     e,
                     "Error while stopping background thread");
            ErrorReporter.report(this,
                 e,
                 "Error while stopping background thread");
        }
    }

    /**
     * Only display rotations 90 and 270 get a transform; at 0 and 180 the identity matrix is set.
     * The buffer rectangle swaps width and height, is centered on the view, mapped with FILL,
     * scaled by the larger ratio so the view is covered, then rotated by 90 * (rotation - 2),
     * which is -90 degrees for ROTATION_90 and 90 degrees for ROTATION_270.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        if (null == previewView ||
                null == previewSize ||
                getActivity() == null) {
            return;
        }
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0,
                                     0,
                                     previewSize.getHeight(),
                                     previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Example: a 1920x1080 view with a 1920x1080 preview gives max(1080/1080, 1920/1920) =
            // 1, so no extra scaling.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(),
                                   (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        previewView.setTransform(matrix);
    }

    /**
     * Returns null when the camera has no profile for the chosen quality or the lookup throws;
     * setUpMediaRecorder then falls back to a default bit rate.
     */
    private CamcorderProfile getCamcorderProfile() {
        try {
            if (CamcorderProfile.hasProfile(cameraIndex.get(), videoSettings.quality)) {
                return CamcorderProfile.get(cameraIndex.get(),
                                            videoSettings.quality);
            }
        } catch (Exception e) {
            Logger.error(this,
                     e,
                     "Exception while retrieving profile: %s",
                     videoSettings.quality);
        }
        return null;
    }


    /**
     * Configures mediaRecorder in the order MediaRecorder requires: sources, output format, output
     * file, encoding parameters and encoders, then prepare. When audio is muted, every audio call
     * is skipped, leaving a video-only file.
     */
    private void setUpMediaRecorder() throws IOException {
        VideoRecorderActivity activity = ((VideoRecorderActivity) getActivity());
        // A new file replaces the previous reference on every preview start.
        outputFile = RecorderUtil.createOutputFile(activity);
        if (!activity.isAudioMuted()) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        CamcorderProfile profile = getCamcorderProfile();
        // Bit rates come from the camcorder profile when one exists.
        if (profile != null) {
            Logger.debug(this,
                     "Using profile videoBitRate: %d",
                     profile.videoBitRate);
            mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            if (!activity.isAudioMuted()) {
                Logger.debug(this,
                         "Using profile audioBitRate: %d",
                         profile.audioBitRate);
                mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            }
        } else {
            Logger.debug(this, "Using default videoBitRate");
            // 10,000,000 bits per second, i.e. 10 Mbps, when no profile is available.
            mediaRecorder.setVideoEncodingBitRate(10000000);
        }
        // The recorded frame rate is capped at 30 fps.
        int frameRate = Math.min(30,
                                 videoSettings.fps);
        Logger.debug(this,
                 "Setting Video Frame Rate: %d fps",
                 frameRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (!activity.isAudioMuted()) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        Logger.debug(this,
                 "Setting video size: %d x %d",
                 videoSize.getWidth(),
                 videoSize.getHeight());
        // Rotation hint is derived from the sensor orientation, the current display, and whether
        // the lens faces the front.
        mediaRecorder.setOrientationHint(
                OrientationUtils.getOrientationHint(
                        getActivity(),
                        cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION),
                        cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT));
        mediaRecorder.prepare();
    }

    public CameraManager getCameraManager() {
        return (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread must exist before openCamera, which passes backgroundHandler to the camera
        // manager.
        startBackgroundThread();
        if (previewView.isAvailable()) {
            openCamera(previewView.getWidth(), previewView.getHeight());
        } else {
            // If the texture is not ready yet, onSurfaceTextureAvailable opens the camera later.
            previewView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is closed while the background thread is still running, then the thread is
        // stopped.
        closeCamera();
        stopBackgroundThread();
        // Deletes a prepared but unreturned output file; a file returned by stopRecording(false)
        // was already detached from this field.
        if (outputFile != null) {
            outputFile.delete();
            outputFile = null;
        }
    }

    @Override
    public void showCameraInfo() {
        Camera2InfoDialogFragment fragment = Camera2InfoDialogFragment.newInstance(cameraId);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void restartCamera() {
        //Requires camera2 release & re-initialization
        closeCamera();
        // Reopens using the current view dimensions for the preview transform.
        openCamera(previewView.getWidth(), previewView.getHeight());
    }

    @Override
    public int getCameraCount() {
        int numCameras = 0;
        try {
            // Returns 0 when the camera list cannot be read.
            numCameras = getCameraManager().getCameraIdList().length;
        } catch (CameraAccessException ignored) {}
        return numCameras;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void switchCamera() {
        if (getCameraCount() > 1) {
            closeCamera();
            // Cycles through cameras and persists the choice. Example: with 2 cameras, index 1
            // becomes (1 + 1) % 2 = 0.
            cameraIndex.set((cameraIndex.get() + 1) % getCameraCount());
            openCamera(previewView.getWidth(), previewView.getHeight());
        }
    }

    @Override
    public boolean startRecording() {
        Logger.debug(this, "startRecording");
        // The recorder must already be prepared by startPreview; this method returns true without
        // checking that.
        mediaRecorder.start();
        recording = true;
        return true;
    }

    @Override
    public File stopRecording(boolean restartPreview) {
        Logger.debug(this, "stopRecording");
        // Captured before closing or restarting, because both paths replace or clear outputFile.
        File recordedFile = outputFile;
        int hardwareSupportLevel = cameraCharacteristics.get(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // On legacy-level hardware, repeating capture is stopped and pending captures are aborted
        // before the recorder stops.
        if (hardwareSupportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            try {
                Logger.debug(this, "stopRepeating");
                captureSession.stopRepeating();
                Logger.debug(this, "abortCaptures");
                captureSession.abortCaptures();
            } catch (CameraAccessException | IllegalStateException e) {
                Logger.error(this,
                         e,
                         "Exception while cancelling previous captures");
            }
        }
        mediaRecorder.stop();
        // reset returns the recorder to its initial state, so startPreview can reconfigure the
        // same instance through setUpMediaRecorder.
        mediaRecorder.reset();
        recording = false;
        if (restartPreview) {
            // Builds a new output file, recorder setup and capture session for the next recording.
            startPreview();
        } else {
            //Requires camera2 release if not about to start over the preview
            closeCamera();
            // Clearing the field keeps onPause from deleting the file just returned.
            outputFile = null;
        }
        return recordedFile;
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Restarts the camera only when turning from 180 to 90 or 270 while idle; lastOrientation
        // starts at -1, so the first call never restarts.
        if (!recording) {
            if (lastOrientation == 180 &&
                    (newOrientation == 90 || newOrientation == 270)) {
                restartCamera();
            }
        }
        lastOrientation = newOrientation;
    }

    @Override
    public void startRecording(RecordingCallback callback) {
        boolean didStartRecording = startRecording();
        if (callback != null) {
            if (didStartRecording) {
                callback.onSuccess();
            } else {
                callback.onFailure(null);
            }
        }
    }

    @Override
    public void stopRecording(boolean restartPreview,
                              RecordingCallback callback) {
        // Success is reported when stopRecording returns a non-null file.
        File recording = stopRecording(restartPreview);
        if (callback != null) {
            if (recording != null) {
                callback.onSuccess();
            } else {
                callback.onFailure(null);
            }
        }
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public boolean supportsZoom() {
        return true;
    }

    @Override
    public RecordingSettings getSettings() {
        return videoSettings;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Opens with the new texture's size, which configureTransform uses.
        openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    /**
     * Last orientation passed to onOrientationChanged; -1 until the first call.
     */
    private int lastOrientation = -1;

    /**
     * Runs on backgroundHandler. It owns the release of cameraLock taken by openCamera, so
     * closeCamera, when called on the main thread, waits for the open to resolve.
     */
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cd) {
            // This method is called when the camera is opened.  We start camera preview here.
            cameraDevice = cd;
            // The preview is started before the lock is released, so closeCamera cannot close the
            // device while the session is being set up.
            startPreview();
            cameraLock.release();
            // View and activity work is posted to the UI thread because this callback runs on the
            // background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (previewView != null) {
                        configureTransform(previewView.getWidth(), previewView.getHeight());
                    }
                    ((VideoRecorderActivity) getActivity()).onCameraOpened();
                }
            });
        }

        @Override
        public void onDisconnected(CameraDevice cd) {
            // The lock taken in openCamera is released here too while that open is still pending,
            // since an open can end in a disconnect instead of onOpened.
            if (cameraDevice != cd) {
                cameraLock.release();
            }
            cd.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cd, int error) {
            ErrorReporter.log(this, "Camera2 ErrorCallback with code %d", error);
            // Same lock rule as onDisconnected; the activity is then told on the UI thread that
            // the camera failed.
            if (cameraDevice != cd) {
                cameraLock.release();
            }
            cd.close();
            cameraDevice = null;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VideoRecorderActivity) getActivity()).onCameraFailed();
                }
            });
        }
    };

    /**
     * Session callbacks run on backgroundHandler; a successful configuration goes straight to
     * updatePreview, which starts the repeating request.
     */
    private CameraCaptureSession.StateCallback sessionCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    Logger.debug(Camera2ControllerFragment.class, "onConfigured");
                    updatePreview(session);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Logger.debug(Camera2ControllerFragment.class, "onConfigureFailed!");
                    // The failure toast is skipped once the fragment has been detached from its
                    // activity.
                    if (getActivity() != null) {
                        Toaster.show(getActivity(), R.string.preview_error);
                    }
                }

                @Override
                public void onReady(CameraCaptureSession session) {
                    Logger.debug(Camera2ControllerFragment.class, "onReady");
                    super.onReady(session);
                }

                @Override
                public void onClosed(CameraCaptureSession session) {
                    Logger.debug(Camera2ControllerFragment.class, "onClosed");
                    super.onClosed(session);
                }
            };
}
