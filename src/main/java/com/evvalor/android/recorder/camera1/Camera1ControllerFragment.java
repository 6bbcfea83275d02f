/*
 * Drives video capture through the legacy android.hardware.Camera API. A Camera1Controller opens
 * the persisted camera into a ScaledTextureView preview. When it reports the camera opened (state
 * 1), the fragment prepares a MediaRecorder from the CamcorderProfile for the current settings.
 * The recorder owns the unlocked camera, so zoom and settings code locks it around parameter
 * access whenever not recording. startRecording and stopRecording run that recorder, and a stop
 * can prepare a new one for the next take. Switching or restarting the camera tears down the
 * recorder and controller, then builds a new controller. Touches, pinches and hardware keys drive
 * zoom and focus.
 */
package com.evvalor.android.recorder.camera1;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.evvalor.android.R;
import com.evvalor.android.recorder.CameraHandler;
import com.evvalor.android.recorder.RecorderUtils;
import com.evvalor.android.recorder.RecordingCallback;
import com.evvalor.android.recorder.RecordingController;
import com.evvalor.android.recorder.RecordingSettings;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.utilities.CameraUtils;
import com.evvalor.utilities.ErrorReporter;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.ViewFinder;
import com.evvalor.utilities.ViewVisibility;
import com.evvalor.utilities.prefs.PersistedSetting;
import com.evvalor.widget.ScaledTextureView;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

@TargetApi(11)
public class Camera1ControllerFragment
  extends Fragment
  implements View.OnKeyListener, CameraHandler, CameraHost, RecordingController
{
  private Camera1Controller cameraController;
  /**
   * Persisted index of the camera in use. It is read when building the controller, the profile and
   * the info dialog, and switchCamera advances it.
   */
  public PersistedSetting cameraIdPreference;
  GestureDetector gestureDetector;
  /**
   * -1 until the first orientation arrives; onOrientationChanged compares each new value against
   * it.
   */
  private int lastOrientation = -1;
  private MediaRecorder mediaRecorder;
  /**
   * File the prepared recorder writes to. releaseRecorder deletes it when the take goes unused.
   */
  private File outputFile;
  private ScaledTextureView previewView;
  /**
   * True only between a successful start and the next stop or pause. It decides whether the zoom
   * code must lock the camera first.
   */
  private boolean recording;
  ScaleGestureDetector scaleDetector;
  TextView zoomLevelText;
  /**
   * Current zoom as a ratio, where 1.0 means no zoom. Pinches multiply it, and key zoom recomputes
   * it from the camera's zoom index.
   */
  private float zoomFactor = 1.0F;
  
  // Gives the other classes of this package access to the private zoom by factor.
  static void access$3000(Camera1ControllerFragment fragment, float factor)
  {
    fragment.zoomByFactor(factor);
  }
  
  /**
   * Shows the factor on the label (1.5 appears as 1.5x), then moves the camera to zoomLevel,
   * smoothly when the camera supports it.
   */
  private void applyZoom(Camera camera, Camera.Parameters params, int zoomLevel)
  {
    Logger.debug(this, "setZoomLevel: %d", new Object[] { Integer.valueOf(zoomLevel) });
    
    zoomLevelText.setText(String.format("%.1fx", new Object[] { Float.valueOf(zoomFactor) }));
    ViewVisibility.show(zoomLevelText);
    // Removing the pending hide restarts the 500 ms delay, so the label stays up while zooming
    // continues.
    zoomLevelText.removeCallbacks(hideZoomRunnable);
    zoomLevelText.postDelayed(hideZoomRunnable, 500L);
    if (params.isSmoothZoomSupported())
    {
      Logger.debug(this, "Smooth zoom: %d (%.1fx)", new Object[] { Integer.valueOf(zoomLevel), Float.valueOf(zoomFactor) });
      // Any smooth zoom already in progress is stopped before the new target is given.
      camera.stopSmoothZoom();
      camera.startSmoothZoom(zoomLevel);
    }
    else
    {
      Logger.debug(this, "Setting zoom: %d (%.1fx)", new Object[] { Integer.valueOf(zoomLevel), Float.valueOf(zoomFactor) });
      params.setZoom(zoomLevel);
      camera.setParameters(params);
    }
  }
  
  /**
   * Pinch zoom. It multiplies the current factor, clamps the result between 1 and the camera's
   * largest factor, and converts it to a zoom index. With a 4.0 maximum, factor 1.5 at 2.0 gives
   * 3.0, while factor 3.0 at 2.0 caps at 4.0.
   */
  private void zoomByFactor(float factor)
  {
    Logger.debug(this, "zoom by factor: %.2f", new Object[] { Float.valueOf(factor) });
    
    Camera camera = getCamera();
    // A missing camera is reported to the activity as a camera failure.
    if (camera == null)
    {
      ((VideoRecorderActivity)getActivity()).onCameraFailed();
      return;
    }
    // Outside recording the camera is unlocked for the prepared recorder. It is locked here for
    // parameter access and unlocked again below; during recording it is left alone.
    if (!recording) {
      camera.lock();
    }
    Camera.Parameters params = camera.getParameters();
    if (params.isZoomSupported())
    {
      zoomFactor = Math.max(1.0F, Math.min(CameraUtils.getMaxZoomFactor(camera), zoomFactor * factor));
      applyZoom(camera, params, CameraUtils.getZoomIndex(camera, zoomFactor));
    }
    if (!recording) {
      camera.unlock();
    }
  }
  
  /**
   * Turns a zoom index into a ratio through the camera's zoom ratio list, which holds hundredths,
   * so 250 gives 2.5. A missing list or an index outside the list falls back to 1.0.
   */
  private float zoomFactorForIndex(Camera.Parameters params, int zoom)
  {
    boolean supported = params.isZoomSupported();
    
    Preconditions.a(supported, "Zoom Not Supported!");
    
    List<Integer> zoomRatios = params.getZoomRatios();
    if ((zoomRatios == null) || (zoom < 0) || (zoom >= zoomRatios.size())) {
      return 1.0F;
    }
    return ((Integer)params.getZoomRatios().get(zoom)).intValue() / 100.0F;
  }
  
  /**
   * Key zoom. It steps the camera's zoom index by zoomDelta, clamps it to 0 through getMaxZoom,
   * and derives zoomFactor from the new index. Index 0 with delta -1 stays at 0.
   */
  private void adjustZoomBy(int zoomDelta)
  {
    Logger.debug(this, "zoom delta: %+d", new Object[] { Integer.valueOf(zoomDelta) });
    
    Camera camera = getCamera();
    if (camera == null)
    {
      ((VideoRecorderActivity)getActivity()).onCameraFailed();
      return;
    }
    if (!recording) {
      camera.lock();
    }
    Camera.Parameters params = camera.getParameters();
    if (params.isZoomSupported())
    {
      int currentZoom = params.getZoom();
      int newZoom = currentZoom + zoomDelta;
      newZoom = Math.max(0, Math.min(params.getMaxZoom(), newZoom));
      zoomFactor = zoomFactorForIndex(params, newZoom);
      
      applyZoom(camera, params, newZoom);
    }
    if (!recording) {
      camera.unlock();
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The key comes from RecorderUtils for this fragment, and camera 0 is the default.
    this.cameraIdPreference = new PersistedSetting(getActivity(), RecorderUtils.getPreferenceKey(getActivity(), this, "selectedCamera"), 0);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.camera1_fragment, container, false);
    
    this.previewView = ((ScaledTextureView)ViewFinder.findView(root, R.id.preview));
    this.zoomLevelText = ((TextView)ViewFinder.findView(root, R.id.zoom_level));
    
    this.gestureDetector = new GestureDetector(getActivity(), new GestureListener(this));
    this.scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener(this));
    
    // Every preview touch goes to both the gesture detector and the pinch detector.
    this.previewView.setOnTouchListener(new PreviewTouchListener(this));
    // The controller is built only after previewView exists, because it receives that view.
    setupCameraController();
    
    return root;
  }
  
  /**
   * Maps hardware keys to camera actions. The key logged as Focus triggers autofocus, and the zoom
   * and volume keys step the zoom index by one. Any other key returns false so normal handling
   * still sees it.
   */
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    boolean handled = true;
    if (keyCode == 80)
    {
      Logger.debug(this, "onKeyDown: Focus");
      autoFocus();
    }
    else if (keyCode == 168)
    {
      Logger.debug(this, "onKeyDown: Zoom In");
      adjustZoomBy(1);
    }
    else if (keyCode == 169)
    {
      Logger.debug(this, "onKeyDown: Zoom Out");
      adjustZoomBy(-1);
    }
    else if (keyCode == 24)
    {
      Logger.debug(this, "onKeyDown: Volume Up");
      adjustZoomBy(1);
    }
    else if (keyCode == 25)
    {
      Logger.debug(this, "onKeyDown: Volume Down");
      adjustZoomBy(-1);
    }
    else
    {
      handled = false;
    }
    return handled;
  }
  
  public void onResume()
  {
    super.onResume();
    // Rebuilds the recorder that onPause released, but only if a camera is already open; otherwise
    // the opened-camera callback prepares it.
    if ((getCamera() != null) && (mediaRecorder == null)) {
      prepareRecorder();
    }
  }
  
  public void onPause()
  {
    super.onPause();
    
    // Pausing drops the recorder and deletes its unused output file, so a take in progress is not
    // kept.
    releaseRecorder();
    this.recording = false;
  }
  
  /**
   * Creates a controller for the persisted camera index using the activity's current settings, and
   * registers this fragment as its listener.
   */
  protected void setupCameraController()
  {
    RecordingSettings settings = ((VideoRecorderActivity)getActivity()).getRecordingSettings();
    this.cameraController = new Camera1Controller(this.cameraIdPreference.get(), this.previewView, settings);
    this.cameraController.setListener(this);
  }
  
  /**
   * Returns null when the controller holds no open camera, and most callers here check for that.
   */
  public Camera getCamera()
  {
    return this.cameraController.getCamera();
  }
  
  /**
   * Prefers continuous-video, then continuous-picture, then any other mode whose name starts with
   * continuous. It returns null if none exists, and the caller then leaves the focus mode
   * unchanged.
   */
  @TargetApi(14)
  private String findContinuousFocusMode(Camera.Parameters params)
  {
    if (params.getSupportedFocusModes().contains("continuous-video")) {
      return "continuous-video";
    }
    if (params.getSupportedFocusModes().contains("continuous-picture")) {
      return "continuous-picture";
    }
    for (String mode : params.getSupportedFocusModes()) {
      if (mode.startsWith("continuous")) {
        return mode;
      }
    }
    return null;
  }
  
  /**
   * Prepares a MediaRecorder for the next take in this order: new output file, profile for the
   * persisted camera and the settings' quality, continuous focus where available, zoom factor read
   * back from the camera. The camera is then unlocked and handed to the recorder before sources,
   * format, size, rates and encoders are set. If prepare fails, the recorder is released and left
   * null, which startRecording reports as failure.
   */
  @TargetApi(14)
  private void prepareRecorder()
  {
    Logger.debug(this, "Preparing Recorder");
    VideoRecorderActivity activity = (VideoRecorderActivity)getActivity();
    this.outputFile = RecorderUtils.createOutputFile(activity);
    CamcorderProfile profile = CamcorderProfile.get(this.cameraIdPreference.get().intValue(), this.cameraController.getSettings().quality);
    
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(this.cameraIdPreference.get().intValue(), info);
    
    this.mediaRecorder = new MediaRecorder();
    Camera camera = this.cameraController.getCamera();
    if (camera == null)
    {
      activity.onCameraFailed();
      return;
    }
    Camera.Parameters params = null;
    // Focus setup errors are only logged. params stays null only if getParameters itself threw,
    // and the zoom block below treats that as no zoom.
    try
    {
      params = camera.getParameters();
      Logger.debug(this, "Supported: %s", new Object[] { params.getSupportedFocusModes() });
      Logger.debug(this, "Default Focus Mode: %s", new Object[] { params.getFocusMode() });
      String focusMode = findContinuousFocusMode(params);
      if (focusMode != null)
      {
        params.setFocusMode(focusMode);
        camera.setParameters(params);
        Logger.debug(this, "Setting Focus Mode: %s", new Object[] { focusMode });
      }
      Logger.debug(this, "Focus Mode: %s", new Object[] { params.getFocusMode() });
    }
    catch (Exception ex)
    {
      Logger.error(this, ex, "Failed to get camera parameters", new Object[0]);
    }
    if ((params != null) && (params.isZoomSupported()))
    {
      int index = params.getZoom();
      zoomFactor = zoomFactorForIndex(params, index);
      
      Logger.debug(this, "Current Zoom Level: %d [%.2f]", new Object[] { Integer.valueOf(params.getZoom()), Float.valueOf(zoomFactor) });
    }
    else
    {
      zoomFactor = 1.0F;
    }
    Logger.debug(this, "Unlocking Camera");
    // The camera is unlocked so the recorder can use it; releaseRecorder locks it again.
    camera.unlock();
    this.mediaRecorder.setCamera(camera);
    // In Camera.CameraInfo, facing 1 is the front camera, passed to getOrientationHint as a flag.
    this.mediaRecorder.setOrientationHint(CameraUtils.getOrientationHint(getActivity(), info.orientation, info.facing == 1));
    
    // Video comes from the camera source (1). Unless audio is disabled, sound comes from the
    // camcorder source (5).
    this.mediaRecorder.setVideoSource(1);
    if (!activity.isAudioDisabled()) {
      this.mediaRecorder.setAudioSource(5);
    }
    this.mediaRecorder.setOutputFormat(profile.fileFormat);
    
    Logger.debug(this, "Setting Video Size: %d x %d", new Object[] { Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight) });
    this.mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
    
    Logger.debug(this, "Setting Video Bit Rate: %d", new Object[] { Integer.valueOf(profile.videoBitRate) });
    this.mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
    this.mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
    this.mediaRecorder.setVideoEncoder(profile.videoCodec);
    // Audio encoding is configured only when audio is on and the quality lies outside 1000–1007,
    // the CamcorderProfile time-lapse constants.
    if (((profile.quality < 1000) || (profile.quality > 1007)) && (!activity.isAudioDisabled()))
    {
      this.mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
      this.mediaRecorder.setAudioChannels(profile.audioChannels);
      this.mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
      
      this.mediaRecorder.setAudioEncoder(profile.audioCodec);
    }
    this.mediaRecorder.setOutputFile(this.outputFile.getAbsolutePath());
    try
    {
      this.mediaRecorder.prepare();
      Logger.debug(this, "Successfully prepared MediaRecorder");
    }
    catch (IOException e)
    {
      Logger.error(this, e, "Failed to prepare recorder", new Object[0]);
      ErrorReporter.report(this, e, "Failed to prepare recorder");
      
      this.mediaRecorder.release();
      this.mediaRecorder = null;
    }
  }
  
  /**
   * Tears down an unused recorder: it releases the recorder, locks the camera back for this
   * process, and deletes the file the take would have filled. It does nothing when no recorder
   * exists.
   */
  private void releaseRecorder()
  {
    if (this.mediaRecorder != null)
    {
      Logger.debug(this, "Releasing Recorder");
      this.mediaRecorder.release();
      this.mediaRecorder = null;
      
      Camera camera = this.cameraController.getCamera();
      if (camera != null) {
        camera.lock();
      } else {
        Logger.warn(this, "getCamera() returned null!");
      }
      if (this.outputFile != null)
      {
        Logger.debug(this, "Removing Unused Recording: %s", new Object[] { this.outputFile.getPath() });
        this.outputFile.delete();
        this.outputFile = null;
      }
    }
  }
  
  private void releaseCameraController()
  {
    if (this.cameraController != null) {
      this.cameraController.release();
    }
  }
  
  /**
   * Runs a one-shot auto focus only while recording and only if the camera lists the auto mode.
   * The focus mode stays auto until the next prepareRecorder sets continuous focus again.
   */
  final void autoFocus()
  {
    Logger.debug(this, "autoFocus");
    if (!recording) {
      return;
    }
    Camera camera = getCamera();
    if (camera == null) {
      return;
    }
    Camera.Parameters params = camera.getParameters();
    if (params.getSupportedFocusModes().contains("auto"))
    {
      Logger.debug(this, "Setting focus mode: %s", new Object[] { "auto" });
      params.setFocusMode("auto");
      camera.setParameters(params);
      camera.autoFocus(new LoggingAutoFocusCallback(this));
    }
  }
  
  /**
   * Keeps the entries of RecordingSettings.all that the controller accepts for this camera's
   * parameters, in their original order. With no open camera the result is empty.
   */
  public Collection<RecordingSettings> getSupportedSettings()
  {
    LinkedList<RecordingSettings> compatibleSettings = new LinkedList<>();
    Camera camera = this.cameraController.getCamera();
    if (camera != null)
    {
      // The camera is locked just long enough to read parameters, then unlocked again for the
      // recorder.
      camera.lock();
      Camera.Parameters params = camera.getParameters();
      camera.unlock();
      
      int cameraId = this.cameraIdPreference.get();
      for (RecordingSettings settings : RecordingSettings.all) {
        if (this.cameraController.isSupported(params, cameraId, settings)) {
          compatibleSettings.add(settings);
        }
      }
    }
    return compatibleSettings;
  }
  
  public void showCameraInfo()
  {
    Camera1InfoDialogFragment.newInstance(this.cameraIdPreference.get()).show(getChildFragmentManager(), null);
  }
  
  public int getCameraCount()
  {
    return Camera.getNumberOfCameras();
  }
  
  public boolean supportsSettings()
  {
    return true;
  }
  
  public RecordingSettings getRecordingSettings()
  {
    return this.cameraController == null ? null : this.cameraController.getSettings();
  }
  
  /**
   * Recorder and controller are released before the index moves, so the old camera is closed out
   * before the next one is set up.
   */
  public void switchCamera()
  {
    releaseRecorder();
    releaseCameraController();
    
    // Advances to the next camera and wraps around, so with 2 cameras index 1 becomes 0. The index
    // is saved first because setupCameraController reads it.
    int index = (this.cameraIdPreference.get().intValue() + 1) % getCameraCount();
    this.cameraIdPreference.set(Integer.valueOf(index));
    setupCameraController();
  }
  
  public void restartCamera()
  {
    Logger.debug(this, "Restarting Camera");
    releaseRecorder();
    releaseCameraController();
    setupCameraController();
  }
  
  /**
   * Starts the prepared recorder. It returns false when none is prepared or when start throws, and
   * in both cases recording stays false.
   */
  public boolean startRecording()
  {
    if (this.mediaRecorder != null) {
      try
      {
        this.mediaRecorder.start();
        Logger.debug(this, "Successfully started recorder!");
        this.recording = true;
        return true;
      }
      catch (Throwable ex)
      {
        Logger.error(this, ex, "Failed to start recorder", new Object[0]);
        this.recording = false;
      }
    } else {
      Logger.warn(this, "No MediaRecorder!");
    }
    return false;
  }
  
  /**
   * Stops the recorder and returns the finished file. If stop throws, the partial file is deleted
   * and null is returned. The recorder is released either way, and with restart a new one is
   * prepared at once.
   */
  public File stopRecording(boolean restart)
  {
    Logger.debug(this, "stopRecording");
    
    File recording = this.outputFile;
    try
    {
      Logger.debug(this, "Stopping MediaRecorder");
      this.mediaRecorder.stop();
    }
    catch (RuntimeException ex)
    {
      ErrorReporter.report(this, ex, "RuntimeException while stopping MediaRecorder");
      Logger.error(this, ex, "RuntimeException while stopping MediaRecorder", new Object[0]);
      
      this.outputFile.delete();
      
      recording = null;
    }
    Logger.debug(this, "Releasing MediaRecorder");
    this.mediaRecorder.release();
    this.mediaRecorder = null;
    // Forgetting the file here keeps the release path below from deleting the take being returned.
    this.outputFile = null;
    
    this.recording = false;
    if (restart)
    {
      Logger.debug(this, "Preparing MediaRecorder");
      prepareRecorder();
    }
    else
    {
      Logger.debug(this, "Releasing MediaRecorder");
      releaseRecorder();
    }
    return recording;
  }
  
  public void onOrientationChanged(int orientation)
  {
    // The controller's orientation is refreshed only when not recording and the device turns from
    // 180 straight to 90 or 270. Every value is still stored in lastOrientation.
    if ((!this.recording) && (this.lastOrientation == 180) && ((orientation == 90) || (orientation == 270))) {
      this.cameraController.updateOrientation();
    }
    this.lastOrientation = orientation;
  }
  
  /**
   * Adapts the boolean result to the callback, which may be null; a failure is reported with a
   * null cause.
   */
  public void startRecording(RecordingCallback callback)
  {
    boolean success = startRecording();
    if (callback != null) {
      if (success) {
        callback.onSuccess();
      } else {
        callback.onFailure(null);
      }
    }
  }
  
  /**
   * Success means a file came back; a failed stop reports failure with a null cause.
   */
  public void stopRecording(boolean restart, RecordingCallback callback)
  {
    File recording = stopRecording(restart);
    if (callback != null) {
      if (recording != null) {
        callback.onSuccess();
      } else {
        callback.onFailure(null);
      }
    }
  }
  
  public boolean supportsPause()
  {
    return false;
  }
  
  public boolean supportsRestart()
  {
    return true;
  }
  
  /**
   * Handles controller state codes, named by the log lines: 0 opening, 1 opened, 3 failed, all
   * others ignored. On open, the activity is notified before the recorder is prepared.
   */
  public void onCameraStateChanged(int state)
  {
    // Also skips the update when detached, because getActivity is then null and fails the
    // instanceof test.
    if (!(getActivity() instanceof VideoRecorderActivity)) {
        return;
    }
    VideoRecorderActivity activity = (VideoRecorderActivity)getActivity();
    switch (state)
    {
    case 0: 
      Logger.debug(this, "Camera Opening");
      break;
    case 1: 
      Logger.debug(this, "Camera Opened");
      activity.onCameraOpened();
      prepareRecorder();
      break;
    case 3: 
      Logger.debug(this, "Camera Failed");
      activity.onCameraFailed();
      break;
    default: 
      break;
    }
  }
  
  /**
   * A single instance is posted and removed by applyZoom, so repeated zooms reschedule the same
   * hide.
   */
  private Runnable hideZoomRunnable = new HideZoomRunnable(this);

  static class HideZoomRunnable
    implements Runnable
  {
    final Camera1ControllerFragment fragment;

    HideZoomRunnable(Camera1ControllerFragment fragment)
    {
      this.fragment = fragment;
    }

    public void run()
    {
      ViewVisibility.hide(new View[] { this.fragment.zoomLevelText });
    }
  }

  static class PreviewTouchListener
    implements View.OnTouchListener
  {
    final Camera1ControllerFragment fragment;

    PreviewTouchListener(Camera1ControllerFragment fragment)
    {
      this.fragment = fragment;
    }

    /**
     * Always consumes the touch, so the preview keeps receiving the rest of each gesture.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
      if (this.fragment.gestureDetector != null) {
        this.fragment.gestureDetector.onTouchEvent(event);
      }
      if (this.fragment.scaleDetector != null) {
        this.fragment.scaleDetector.onTouchEvent(event);
      }
      return true;
    }
  }

  static class LoggingAutoFocusCallback
    implements Camera.AutoFocusCallback
  {
    final Camera1ControllerFragment fragment;

    LoggingAutoFocusCallback(Camera1ControllerFragment fragment)
    {
      this.fragment = fragment;
    }

    /**
     * Only logs the result; the camera stays in the auto focus mode afterwards.
     */
    public void onAutoFocus(boolean success, Camera camera)
    {
      Logger.debug(Camera1ControllerFragment.class, "onAutoFocus - success: %s", new Object[] { Boolean.toString(success) });
    }
  }
}
