/*
 * Drives a legacy android.hardware.Camera preview and a MediaRecorder for the hosting
 * VideoRecorderActivity, and turns taps, pinches and hardware keys into focus and zoom changes.
 * Creating the view opens a CameraPreview session. Its first frame triggers prepareRecorder, which
 * sets up a recorder on a new timestamped file; startRecorder starts it, and getRecordingFile
 * stops it and then either prepares the next recorder or releases. Between these steps the camera
 * stays unlocked for the recorder, so idle code that reads or changes parameters locks it first
 * and unlocks it afterwards. The camera index is read from and written to cameraIdStore.
 */
package com.evvalor.android.recorder.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.evvalor.android.recorder.QualityProvider;
import com.evvalor.android.recorder.RecorderCallback;
import com.evvalor.android.recorder.RecorderUtils;
import com.evvalor.android.recorder.VideoQuality;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.android.res.AppResources;
import com.evvalor.utilities.Breadcrumbs;
import com.evvalor.utilities.CameraUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fades;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.preferences.CameraIndexHolder;
import com.evvalor.widget.ScaledTextureView;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CameraControllerFragment extends Fragment implements View.OnKeyListener, VideoRecorderActivity.RecorderController, CameraPreview.StateListener, QualityProvider {
    private ScaledTextureView previewView;
    private CameraPreview session;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom as a ratio where 1 means no zoom. Pinches multiply it, key presses recompute it from
     * the zoom level, and prepareRecorder reloads it from the camera's current level.
     */
    private float zoomFactor = 1f;
    private TextView zoomLabel;
    /**
     * applyZoom removes and reposts this runnable on each change, so the label fades 500 ms after
     * the last zoom step.
     */
    private Runnable hideZoomLabel = new Runnable() {
        @Override
        public void run() {
            Fades.fadeOut(zoomLabel);
        }
    };
    /**
     * File the prepared recorder writes to. While it is set it counts as unused, so
     * releaseRecorder deletes it. getRecordingFile clears it first so that a finished clip
     * survives.
     */
    private File outputFile;
    private MediaRecorder recorder;
    /**
     * True only between a successful recorder.start() and getRecordingFile. It gates autofocus,
     * the lock/unlock around zoom changes, and the orientation reopen.
     */
    private boolean recording;

    /** Must be set by {@link #onCreate(Bundle)}. */
    public CameraIndexHolder cameraIdStore;
    /**
     * Stays -1 until the first orientation event, so that first event can never trigger a reopen.
     */
    private int lastOrientation = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index defaults to 0 and is keyed by package name, this class's simple name and
        // "selectedCamera".
        this.cameraIdStore = new CameraIndexHolder(getActivity(), RecorderUtils.prefKey(getActivity(), this, "selectedCamera"), 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(AppResources.LayoutRes.camera_controller_fragment, container, false);

        previewView = (ScaledTextureView) ViewUtils2.findRequiredChild(root, AppResources.IdRes.textureView);
        zoomLabel = (TextView) ViewUtils2.findRequiredChild(root, AppResources.IdRes.zoomText);
        gestureDetector = new GestureDetector(getActivity(), new TapListener());
        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());

        // Returning true consumes every touch, so both detectors receive the whole gesture from
        // down to up.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        // The camera opens here because CameraPreview needs the texture view. Recorder setup waits
        // for STATE_FRAME_AVAILABLE in onStateChanged.
        openCamera();
        return root;
    }

    @Override
    public Collection<VideoQuality> getQualities() {
        // Keeps the entries of VideoQuality.PROFILES that the session accepts for this camera's
        // parameters and index. With no open camera the list is empty. The lock/unlock pair reads
        // parameters and then hands the camera back to the recorder.
        final List<VideoQuality> result = new LinkedList<VideoQuality>();
        final Camera camera = session.getCamera();
        if (camera != null) {
            camera.lock();
            final Camera.Parameters params = camera.getParameters();
            camera.unlock();
            final int cameraId = cameraIdStore.get();
            for (final VideoQuality profile : VideoQuality.PROFILES) {
                if (session.isSupported(params, cameraId, profile)) {
                    result.add(profile);
                }
            }
        }
        return result;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Focus, zoom and volume keys return true so the system does not also act on them. Volume
        // keys zoom one level per event like the zoom keys; all other keys return false.
        if (keyCode == KeyEvent.KEYCODE_FOCUS) { // FOCUS BUTTON
            DebugLogger.logDebugIfEnabled(this, "onKeyDown: Focus");
            autoFocus();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) { // ZOOM IN
            DebugLogger.logDebugIfEnabled(this, "onKeyDown: Zoom In");
            changeZoomBy(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) { // ZOOM OUT
            DebugLogger.logDebugIfEnabled(this, "onKeyDown: Zoom Out");
            changeZoomBy(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // VOLUME UP
            DebugLogger.logDebugIfEnabled(this, "onKeyDown: Volume Up");
            changeZoomBy(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // VOLUME DOWN
            DebugLogger.logDebugIfEnabled(this, "onKeyDown: Volume Down");
            changeZoomBy(-1);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the recorder that onPause released, but only if the camera is open and no
        // recorder exists. On first start the recorder comes from onStateChanged instead.
        if ((session.getCamera() != null) && (recorder == null)) {
            prepareRecorder();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing also relocks the camera and deletes the prepared but unused output file.
        releaseRecorder();
    }

    protected void openCamera() {
        // Replaces any previous session. Switch and restart release the old recorder and session
        // before calling this.
        this.session = new CameraPreview(cameraIdStore.get(), previewView, getOwningController().getSelectedQuality());
        this.session.setStateListener(this);
    }

    public Camera getCamera() {
        return session.getCamera();
    }

    /**
     * Prefers continuous-video, then continuous-picture, then any other mode whose name starts
     * with "continuous". Null leaves the camera's current mode untouched.
     */
    private String chooseFocusMode(final Camera.Parameters params) {
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        for (final String mode : params.getSupportedFocusModes()) {
            if (mode.startsWith("continuous")) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Releases any earlier recorder first, which deletes its unused file. If prepare fails, the
     * recorder is released and nulled, so a later startRecorder returns false.
     */
    private void prepareRecorder() {
        DebugLogger.logDebugIfEnabled(this, "Preparing Recorder");
        releaseRecorder();
        final VideoRecorderActivity activity = (VideoRecorderActivity) getActivity();
        outputFile = RecorderUtils.getOutputFile(activity);
        final CamcorderProfile profile = CamcorderProfile.get(cameraIdStore.get(), session.getProfile().profileId);
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIdStore.get(), cameraInfo);

        final Camera camera = session.getCamera();
        // With no open camera the activity shows its error and no recorder is created.
        if (camera == null) {
            activity.showOpenCameraError();
            return;
        }
        this.recorder = new MediaRecorder();
        Camera.Parameters params = null;
        // Failures reading or setting parameters are only logged. Setup continues with the default
        // focus mode and a zoom factor of 1.
        try {
            params = camera.getParameters();
            DebugLogger.logDebugIfEnabled(this, "Supported: %s", params.getSupportedFocusModes());
            DebugLogger.logDebugIfEnabled(this, "Default Focus Mode: %s", params.getFocusMode());
            final String focusMode = chooseFocusMode(params);
            if (focusMode != null) {
                params.setFocusMode(focusMode);
                camera.setParameters(params);
                DebugLogger.logDebugIfEnabled(this, "Setting Focus Mode: %s", focusMode);
            }
            DebugLogger.logDebugIfEnabled(this, "Focus Mode: %s", params.getFocusMode());
        } catch (final Exception e) {
            DebugLogger.logErrorWithThrowable(this, e, "Failed to get camera parameters");
        }
        if ((params != null) && params.isZoomSupported()) {
            // Reading back the live level makes later pinches scale from the actual zoom rather
            // than from 1.
            zoomFactor = getZoomRatio(params, params.getZoom());
            DebugLogger.logDebugIfEnabled(this, "Current Zoom Level: %d [%.2f]", params.getZoom(), zoomFactor);
        } else {
            zoomFactor = 1f;
        }
        DebugLogger.logDebugIfEnabled(this, "Unlocking Camera");
        // MediaRecorder can only use the camera after unlock; releaseRecorder locks it again.
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setOrientationHint(CameraUtils.getOrientationHint(getActivity(), cameraInfo.orientation, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT));

        // ORDER MATTERS!
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // MediaRecorder needs its sources set before setOutputFormat and its encoders after it.
        // Audio is added only when not muted, and the audio encoder settings below test the same
        // flag.
        if (!activity.isMuted()) {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        recorder.setOutputFormat(profile.fileFormat);

        DebugLogger.logDebugIfEnabled(this, "Setting Video Size: %d x %d", profile.videoFrameWidth, profile.videoFrameHeight);
        recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        DebugLogger.logDebugIfEnabled(this, "Setting Video Bit Rate: %d", profile.videoBitRate);
        recorder.setVideoFrameRate(profile.videoFrameRate);
        recorder.setVideoEncodingBitRate(profile.videoBitRate);
        recorder.setVideoEncoder(profile.videoCodec);

        // Audio encoder settings are skipped for quality constants from QUALITY_TIME_LAPSE_LOW to
        // QUALITY_TIME_LAPSE_QVGA, as well as when muted.
        if ((profile.quality < CamcorderProfile.QUALITY_TIME_LAPSE_LOW || profile.quality > CamcorderProfile.QUALITY_TIME_LAPSE_QVGA)
            && (!activity.isMuted())) {
            recorder.setAudioEncodingBitRate(profile.audioBitRate);
            recorder.setAudioChannels(profile.audioChannels);
            recorder.setAudioSamplingRate(profile.audioSampleRate);
            recorder.setAudioEncoder(profile.audioCodec);
        }
        recorder.setOutputFile(outputFile.getAbsolutePath());
        try {
            recorder.prepare();
            DebugLogger.logDebugIfEnabled(this, "Successfully prepared MediaRecorder");
        } catch (final IOException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Failed to prepare recorder");
            Breadcrumbs.logError(this, e, "Failed to prepare recorder");
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Does nothing when no recorder exists. Otherwise it relocks the camera for this process and
     * deletes outputFile, since a file still set here was never returned as a finished clip.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            DebugLogger.logDebugIfEnabled(this, "Releasing Recorder");
            recorder.release();
            recorder = null;
            final Camera camera = session.getCamera();
            if (camera != null) {
                camera.lock();
            } else {
                DebugLogger.logError(this, "getCamera() returned null!");
            }

            if (outputFile != null) {
                DebugLogger.logDebugIfEnabled(this, "Removing Unused Recording: %s", outputFile.getPath());
                outputFile.delete();
                outputFile = null;
            }
        }
    }

    /**
     * Releases the current session; the next openCamera replaces the object.
     */
    private void stopPreview() {
        if (session != null) {
            session.release();
        }
    }

    /**
     * Acts only while recording. It switches to FOCUS_MODE_AUTO if supported and runs one
     * autofocus pass whose callback only logs. The mode stays auto until the next prepareRecorder
     * picks a continuous mode.
     */
    private void autoFocus() {
        DebugLogger.logDebugIfEnabled(this, "autoFocus");
        if (recording) {
            final Camera camera = getCamera();
            if (camera != null) {
                final Camera.Parameters params = camera.getParameters();
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    DebugLogger.logDebugIfEnabled(this, "Setting focus mode: %s", Camera.Parameters.FOCUS_MODE_AUTO);
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(params);
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(final boolean success, final Camera camera) {
                            DebugLogger.logDebugIfEnabled(CameraControllerFragment.class, "onAutoFocus - success: %s", Boolean.toString(success));
                        }
                    });
                }
            }
        }
    }

    /**
     * Multiplies zoomFactor by the pinch scale, clamps it between 1 and the maximum ratio, then
     * converts it to a level. For example, 2.0 with scale 1.5 and maximum 4.0 gives 3.0, while
     * scale 3 would give 6.0, clamped to 4.0. When idle the camera is locked around the change.
     */
    private void zoomByFactor(final float factor) {
        DebugLogger.logDebugIfEnabled(this, "zoom by factor: %.2f", factor);
        final Camera camera = getCamera();
        if (camera == null) {
            getOwningController().showOpenCameraError();
            return;
        }
        if (!recording) {
            camera.lock();
        }
        final Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            zoomFactor = Math.max(1f, Math.min(CameraUtils.getMaxZoomRatio(camera), zoomFactor * factor));
            final int level = CameraUtils.getZoomLevel(camera, zoomFactor);
            applyZoom(camera, params, level);
        }
        if (!recording) {
            camera.unlock();
        }
    }

    /**
     * Shows the factor to one decimal, such as "2.5x", and restarts the hide timer. It then zooms
     * smoothly when supported, stopping any smooth zoom in progress first; otherwise it sets the
     * level directly.
     */
    private void applyZoom(final Camera camera, final Camera.Parameters params, final int level) {
        DebugLogger.logDebugIfEnabled(this, "setZoomLevel: %d", level);
        zoomLabel.setText(String.format("%.1fx", zoomFactor));

        Fades.fadeIn(zoomLabel);
        zoomLabel.removeCallbacks(hideZoomLabel);
        zoomLabel.postDelayed(hideZoomLabel, 500);

        if (params.isSmoothZoomSupported()) {
            DebugLogger.logDebugIfEnabled(this, "Smooth zoom: %d (%.1fx)", level, zoomFactor);
            camera.stopSmoothZoom();
            camera.startSmoothZoom(level);
        } else {
            DebugLogger.logDebugIfEnabled(this, "Setting zoom: %d (%.1fx)", level, zoomFactor);
            params.setZoom(level);
            camera.setParameters(params);
        }
    }

    /**
     * Ratios are stored in hundredths, so an entry of 150 at the index gives 1.5. A missing list
     * or an out-of-range index gives 1. An IllegalArgumentException is thrown if zoom is
     * unsupported, so callers check isZoomSupported first.
     */
    private float getZoomRatio(final Camera.Parameters params, final int index) {
        Preconditions.checkArgument(params.isZoomSupported(), "Zoom Not Supported!");
        final List<Integer> ratios = params.getZoomRatios();
        if (ratios != null && (index >= 0 && index < ratios.size())) {
            return params.getZoomRatios().get(index) / 100f;
        } else {
            return 1f;
        }
    }

    /**
     * Steps the level by delta, clamped to 0..getMaxZoom, and derives zoomFactor from it so key
     * and pinch zoom share one factor. For example, level 0 with delta -1 stays 0.
     */
    private void changeZoomBy(final int delta) {
        DebugLogger.logDebugIfEnabled(this, "zoom delta: %+d", delta);
        final Camera camera = getCamera();
        if (camera == null) {
            getOwningController().showOpenCameraError();
            return;
        }
        if (!recording) {
            camera.lock();
        }
        final Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            final int level = Math.max(0, Math.min(params.getMaxZoom(), params.getZoom() + delta));
            zoomFactor = getZoomRatio(params, level);
            applyZoom(camera, params, level);

        }
        if (!recording) {
            camera.unlock();
        }
    }

    private VideoRecorderActivity getOwningController() {
        return (VideoRecorderActivity) getActivity();
    }

    @Override
    public void showCameraInfo() {
        CameraInfoDialog.newInstance(cameraIdStore.get()).show(getChildFragmentManager(), null);
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean usesAsynchronousApi() {
        return false;
    }

    @Override
    public boolean supportsMute() {
        return true;
    }

    @Override
    public VideoQuality getSelectedQuality() {
        if (this.session == null) {
            return null;
        }
        return session.getProfile();
    }

    @Override
    public void switchCamera() {
        releaseRecorder();
        stopPreview();
        // Wraps to the next index, so with two cameras index 1 becomes 0. The old recorder and
        // preview are released before the index changes.
        cameraIdStore.set((cameraIdStore.get() + 1) % getCameraCount());
        openCamera();
    }

    @Override
    public void restartCamera() {
        DebugLogger.logDebugIfEnabled(this, "Restarting Camera");
        releaseRecorder();
        stopPreview();
        openCamera();
    }

    @Override
    public boolean isRecordingActive() {
        return true;
    }

    /**
     * Returns false when no recorder is prepared or when start throws; recording is then left
     * false.
     */
    @Override
    public boolean startRecorder() {
        if (recorder != null) {
            try {
                recorder.start();
                DebugLogger.logDebugIfEnabled(this, "Successfully started recorder!");
                recording = true;
                return true;
            } catch (final Throwable e) {
                DebugLogger.logErrorWithThrowable(this, e, "Failed to start recorder");
                recording = false;
                return false;
            }
        } else {
            DebugLogger.logError(this, "No MediaRecorder!");
            return false;
        }
    }

    /**
     * Expects a prepared recorder. It clears recorder and outputFile before the follow-up step, so
     * releaseRecorder does nothing and the returned clip is kept. With createNew set,
     * prepareRecorder starts over on a fresh file.
     */
    @Override
    public File getRecordingFile(final boolean createNew) {
        DebugLogger.logDebugIfEnabled(this, "stopRecording");
        File result = outputFile;
        try {
            DebugLogger.logDebugIfEnabled(this, "Stopping MediaRecorder");
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, for
            // example when stopped right after starting. The partial file is then deleted and null
            // is returned.
            recorder.stop();
        } catch (final RuntimeException e) {
            Breadcrumbs.logError(this, e, "RuntimeException while stopping MediaRecorder");
            DebugLogger.logErrorWithThrowable(this, e, "RuntimeException while stopping MediaRecorder");
            outputFile.delete();
            result = null;
        }
        DebugLogger.logDebugIfEnabled(this, "Releasing MediaRecorder");
        recorder.release();
        recorder = null;
        outputFile = null;
        recording = false;
        if (createNew) {
            DebugLogger.logDebugIfEnabled(this, "Preparing MediaRecorder");
            prepareRecorder();
        } else {
            DebugLogger.logDebugIfEnabled(this, "Releasing MediaRecorder");
            releaseRecorder();
        }
        return result;
    }

    @Override
    public void onOrientationChanged(final int degrees) {
        // Turning from upside-down to landscape while idle needs the preview updated
        if (!recording && lastOrientation == 180 && (degrees == 90 || degrees == 270)) {
            // For example, 180 followed by 90 reopens the camera, while 0 followed by 90 does not.
            session.reopenCamera();
        }
        lastOrientation = degrees;
    }

    @Override
    public void startRecordingWith(final RecorderCallback listener) {
        final boolean started = startRecorder();
        // A failed start reaches the listener with a null error.
        if (listener != null) {
            if (started) {
                listener.onStarted();
            } else {
                listener.onStartFailed(null);
            }
        }
    }

    @Override
    public void stopRecordingWith(final boolean createNew, final RecorderCallback listener) {
        // The listener is told according to whether a file came back.
        final File file = getRecordingFile(createNew);
        if (listener != null) {
            if (file != null) {
                listener.onStarted();
            } else {
                listener.onStartFailed(null);
            }
        }
    }

    @Override
    public void onStateChanged(final int state) {
        // Only reacts while attached to a VideoRecorderActivity. The first frame refreshes the UI
        // and prepares the recorder, which is how a recorder exists after any open, switch or
        // restart.
        if (getActivity() instanceof VideoRecorderActivity) {
            final VideoRecorderActivity activity = (VideoRecorderActivity) getActivity();
            switch (state) {
                case STATE_CAMERA_OPEN_FAILED:
                    DebugLogger.logDebugIfEnabled(this, "Camera Failed");
                    activity.showOpenCameraError();
                    break;
                case STATE_FRAME_AVAILABLE:
                    DebugLogger.logDebugIfEnabled(this, "Camera Opened");
                    activity.refreshUi();
                    prepareRecorder();
                    break;
                case STATE_CAMERA_OPEN:
                    DebugLogger.logDebugIfEnabled(this, "Camera Opening");
                    break;
            }
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            autoFocus();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            // The scale factor is relative to the previous scale event, so multiplying accumulates
            // across the pinch.
            zoomByFactor(detector.getScaleFactor());
            return true;
        }
    }

}
