/*
 * Runs the video recording screen. A preview fragment implementing RecorderController does the
 * camera work, while this activity keeps the preference-backed settings, drives the buttons and
 * routes start and stop requests. Depending on the controller, recording starts and stops either
 * synchronously, with the result returned at once, or asynchronously, with the outcome arriving
 * through the RecorderCallback methods. The recording flag decides which controls updateUi shows.
 * Orientation is locked from the record tap until a stop or failure, and finished files are passed
 * on as events on a bus. Long-pressing the status label switches between the camera1 and camera2
 * previews.
 */
package com.evvalor.android.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.evvalor.android.recorder.camera2.CameraControllerFragment;
import com.evvalor.android.recorder.events.LastVideoEvent;
import com.evvalor.android.recorder.events.RecordedFileEvent;
import com.evvalor.android.res.AppResources;
import com.evvalor.android.res.AppResources.DrawableRes;
import com.evvalor.android.res.AppResources.IdRes;
import com.evvalor.android.res.AppResources.StringRes;
import com.evvalor.utilities.Buses;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.OrientationListener;
import com.evvalor.utilities.ScreenFlagController;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.preferences.CameraIndexHolder;
import com.evvalor.utilities.preferences.GroupingPreferences;
import com.evvalor.utilities.preferences.OnboardingPreferences;
import com.evvalor.widget.CheckableImageButton;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

public class VideoRecorderActivity extends FragmentActivity implements
    RecorderCallback, QualityProvider, OrientationListener.OrientationCallback {

  protected OrientationListener orientationHelper;
  /**
   * Set by the start and stop paths and by the callbacks; updateUi reads it to choose between the
   * recording and idle layouts.
   */
  protected boolean recording = false;
  protected OnboardingPreferences muteSetting;
  protected OnboardingPreferences gridSetting;
  /**
   * Countdown delay in seconds; 0 means recording starts at once.
   */
  protected CameraIndexHolder countdownSetting;
  /**
   * Holds the label of the chosen VideoQuality, defaulting to 1080p.
   */
  protected GroupingPreferences cameraSettings;
  protected OnboardingPreferences camera2Setting;
  public ImageButton deleteButton;
  public ImageView gridView;
  public ImageButton gridButton;
  public Button settingsButton;
  public CheckableImageButton muteButton;
  public ImageButton timerButton;
  public ImageButton switchCameraButton;
  public TextView footageTypeText;
  public ImageView recordButton;
  public ImageButton lastRecordingButton;
  public RecordingProgressView recordingProgress;
  /**
   * When false, the last-recording button stays hidden in every state.
   */
  protected boolean showLastRecording = true;
  private ScreenFlagController screenFlags;

  /**
   * Contract for the fragment in previewFrame. Most callers use getPreviewFragment() without a
   * null check, so the frame must hold such a fragment whenever they run.
   */
  public interface RecorderController {

    void startRecordingWith(RecorderCallback listener);

    void showCameraInfo();

    int getCameraCount();

    boolean supportsMute();

    VideoQuality getSelectedQuality();

    void restartCamera();

    /**
     * Synchronous start, used when usesAsynchronousApi is false; its return value becomes the
     * recording flag.
     */
    boolean startRecorder();

    /**
     * Chooses between the callback-driven start and stop methods and the synchronous startRecorder
     * and getRecordingFile pair.
     */
    boolean usesAsynchronousApi();

    void stopRecordingWith(boolean save, RecorderCallback listener);

    /**
     * Synchronous stop. The activity passes false only when exiting, and a null result means there
     * is no file.
     */
    File getRecordingFile(boolean finished);

    void switchCamera();

    boolean isRecordingActive();

    void onOrientationChanged(int degrees);
  }

  public boolean isMuted() {
    return muteSetting.getValue();
  }

  /**
   * Looks up the saved label in the catalogue; a label absent from PROFILES gives null.
   */
  public VideoQuality getSelectedQuality() {
    return VideoQuality.findByKey(cameraSettings.getValue());
  }

  /**
   * Saves the label of the first catalogue entry equal to q by size and frame rate; for example,
   * 1280x720 at 30 FPS stores 720p. If nothing matches, the saved label is unchanged, but the
   * camera still restarts.
   */
  public void selectQuality(VideoQuality q) {
    for (VideoQuality p : VideoQuality.PROFILES) {
      if (p.equals(q)) {
        cameraSettings.setValue(p.label);
        break;
      }
    }
    getPreviewFragment().restartCamera();
    updateUi();
  }

  /**
   * Camera2 is used only when the preference is on and the device runs API 21 or higher; otherwise
   * the camera1 controller is used.
   */
  protected Fragment createPreviewFragment() {
    if (camera2Setting.getValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return new CameraControllerFragment();
    } else {
      return new com.evvalor.android.recorder.camera.CameraControllerFragment();
    }
  }

  /**
   * Flips the camera2 preference and swaps the preview. Below API 21, the long-press does nothing.
   */
  private void switchToCamera2() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      camera2Setting.toggle();
      replacePreviewFragment();
      // Update the UI on a later pass of the message loop
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          updateUi();
        }
      });
    }
  }

  /**
   * getPreviewFragment looks the fragment up in this same previewFrame container.
   */
  protected void replacePreviewFragment() {
    getSupportFragmentManager().beginTransaction()
        .replace(IdRes.previewFrame, createPreviewFragment()).commit();
  }

  /**
   * On API 18 and above, the screen crossfades on rotation instead of using the default rotation
   * animation.
   */
  private void disableRotationAnimation() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      Window win = getWindow();
      WindowManager.LayoutParams winParams = win.getAttributes();
      winParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
      win.setAttributes(winParams);
    }
  }

  public void refreshUi() {
    updateUi();
  }

  /**
   * Its only button finishes the host activity, so a failed camera open closes the recorder
   * screen.
   */
  public static class CameraErrorDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle state) {
      return new AlertDialog.Builder(getActivity())
          .setTitle(StringRes.open_camera_failed_title)
          .setMessage(StringRes.open_camera_failed_message)
          .setPositiveButton(android.R.string.ok, this)
          .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      Activity parent = getActivity();
      // getActivity() returns null once the fragment is detached, so the click is then ignored.
      if (parent != null) {
        parent.finish();
      }
    }
  }

  public void showOpenCameraError() {
    updateUi();
    Fragments.showFragment(getSupportFragmentManager(), new CameraErrorDialog(), null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    muteSetting = new OnboardingPreferences(this, RecorderUtils.prefKey(this, this, "isMuteEnabled"));
    gridSetting = new OnboardingPreferences(this, RecorderUtils.prefKey(this, this, "isGridEnabled"));
    camera2Setting = new OnboardingPreferences(this, RecorderUtils.prefKey(this, this, "useCamera2"));
    countdownSetting = new CameraIndexHolder(this, RecorderUtils.prefKey(this, this, "countdownTimer"), 0);
    cameraSettings = new GroupingPreferences(this, RecorderUtils.prefKey(this, this, "cameraSettings"),
        "1080p");

    // Default camera2 to whether it is supported
    if (!PreferenceManager.getDefaultSharedPreferences(this).contains(camera2Setting.getKey())) {
      // Runs only when the default preferences hold no entry for this key, so a later choice made
      // with the long-press toggle is kept.
      camera2Setting.setValue(RecorderUtils.isCamera2Supported(this));
    }

    setContentView(AppResources.LayoutRes.video_recorder);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    disableRotationAnimation();

    // The helper is given the control views below, and it reports corrected orientations through
    // onOrientationCallback methods; onOrientationCorrected forwards them to the preview.
    orientationHelper = new OrientationListener(this);
    orientationHelper.setCallback(this);

    muteButton = (CheckableImageButton) ViewUtils2.findActivityView(this, IdRes.muteButton);
    deleteButton = (ImageButton) ViewUtils2.findActivityView(this, IdRes.deleteButton);
    recordButton = (ImageView) ViewUtils2.findActivityView(this, IdRes.recordButton);
    settingsButton = (Button) ViewUtils2.findActivityView(this, IdRes.settingsButton);
    recordingProgress = (RecordingProgressView) ViewUtils2.findActivityView(this, IdRes.recordingProgress);
    lastRecordingButton = (ImageButton) ViewUtils2.findActivityView(this, IdRes.lastRecordingButton);
    gridButton = (ImageButton) ViewUtils2.findActivityView(this, IdRes.gridButton);
    timerButton = (ImageButton) ViewUtils2.findActivityView(this, IdRes.timerButton);
    switchCameraButton = (ImageButton) ViewUtils2.findActivityView(this, IdRes.switchCameraButton);
    gridView = (ImageView) ViewUtils2.findActivityView(this, IdRes.grid);
    footageTypeText = (TextView) ViewUtils2.findActivityView(this, IdRes.footageTypeText);

    orientationHelper.addView(muteButton, true);
    orientationHelper.addView(gridButton, true);
    orientationHelper.addView(timerButton, true);
    orientationHelper.addView(switchCameraButton, true);
    orientationHelper.addView(lastRecordingButton, true);
    orientationHelper.addView(recordButton, true);
    orientationHelper.addView(deleteButton, true);
    orientationHelper.addView(settingsButton, true);
    orientationHelper.addView(footageTypeText, true);

    deleteButton.setVisibility(View.INVISIBLE);
    muteButton.setChecked(muteSetting.getValue());

    // A long press on the status label toggles between camera1 and camera2.
    footageTypeText.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        switchToCamera2();
        return true;
      }
    });

    // At this point the frame may hold no controller yet; buildStatusLabel and the mute and
    // switch-camera checks all handle a null controller.
    updateUi();

    // Created last. setOrientationLocked and onDestroy both check for null, so calls before this
    // point do nothing.
    screenFlags = new ScreenFlagController(this, ScreenFlagController.FLAG_KEEP_SCREEN_AWAKE);
  }

  /**
   * Acts only on a real change, so passing true while already recording leaves the progress alone.
   * The elapsed time is set after updateUi has shown or hidden the progress view.
   */
  public void setRecording(boolean newState, long duration) {
    if (recording != newState) {
      recording = newState;
      updateUi();
      recordingProgress.setElapsedTime(duration);
    }
  }

  protected boolean isRecording() {
    return recording;
  }

  /**
   * Asynchronous controllers report through onStarted or onStartFailed. Synchronous ones return at
   * once, and the failure branch here mirrors onStartFailed, including releasing the lock taken in
   * onClickRecord.
   */
  protected void startRecording() {
    if (getPreviewFragment().usesAsynchronousApi()) {
      getPreviewFragment().startRecordingWith(this);
    } else {
      recording = getPreviewFragment().startRecorder();
      updateUi();

      if (!recording) {
        DebugLogger.logError(this, "Problem starting recorder!");
        ToastUtils.showShortResource(this, StringRes.recording_start_failed);
        setOrientationLocked(false);
      }
    }
  }

  /**
   * Both paths save unless the reason is EXITING. The asynchronous path hands that flag to the
   * controller and leaves state changes to onStopped or onStopFailed.
   */
  protected void stopRecording(StoppageReason reason) {
    boolean useAsynchronousApi = getPreviewFragment().usesAsynchronousApi();
    if (useAsynchronousApi) {
      boolean save = reason != StoppageReason.EXITING;
      getPreviewFragment().stopRecordingWith(save, this);
    } else {
      // SAVING and DELETING pass true and EXITING passes false. The file is then deleted, reported
      // missing, or remembered as the last video.
      File f = getPreviewFragment().getRecordingFile(reason != StoppageReason.EXITING);
      if (reason == StoppageReason.DELETING) {
        if (f != null) {
          f.delete();
        }
      } else if (f == null) {
        ToastUtils.showShortResource(this, StringRes.recording_stop_failed);
      } else {
        // Kept in the activity's own intent so that updateLastRecordingThumbnail and
        // onClickViewLast can find it later, including after onResume.
        getIntent().putExtra("com.evvalor.extra.lastVideo", Uri.fromFile(f));
      }
      recording = false;
      setOrientationLocked(false);
      updateUi();

      // Only SAVING asks for a preview. EXITING still posts a non-null file, but with showPreview
      // false.
      if (f != null) {
        if (reason != StoppageReason.DELETING) {
          handleRecordedFile(f, reason == StoppageReason.SAVING);
        }
      }

      updateLastRecordingThumbnail();
    }
  }

  /**
   * Posts to the bus identified by RecorderUtils.getEventBusId, and the event carries the
   * activity's intent along with the file.
   */
  protected void handleRecordedFile(File file, boolean showPreview) {
    Buses.post(RecorderUtils.getEventBusId(this), new RecordedFileEvent(getIntent(), file, showPreview));
  }

  /** @return the currently selected preview fragment. */
  protected RecorderController getPreviewFragment() {
    // Returns null both when the frame is empty and when it holds a fragment that is not a
    // RecorderController.
    Fragment frag = getSupportFragmentManager().findFragmentById(IdRes.previewFrame);
    return (frag instanceof RecorderController) ? (RecorderController) frag : null;
  }

  public void setOrientationLocked(boolean orientationLocked) {
    if (screenFlags != null) {
      if (orientationLocked) {
        // onClickRecord locks the orientation; start failures, stops and a cancelled countdown
        // clear the lock.
        screenFlags.addFlags(ScreenFlagController.FLAG_LOCK_ORIENTATION);
      } else if (!orientationLocked) {
        screenFlags.removeFlags(ScreenFlagController.FLAG_LOCK_ORIENTATION);
      }
    }
  }

  /**
   * The first line names the API from the preview fragment's type. The second line shows the saved
   * quality in green when the preview uses it. Otherwise it shows the saved quality in red with
   * the preview's quality in green below, or the saved quality in yellow when the preview reports
   * none.
   */
  private CharSequence buildStatusLabel() {
    SpannableStringBuilder label = new SpannableStringBuilder();
    label.append(getPreviewFragment() instanceof CameraControllerFragment ? "Camera2" : "Camera1");
    if (getPreviewFragment() != null && getPreviewFragment().getSelectedQuality() != null) {
      if (getSelectedQuality().equals(getPreviewFragment().getSelectedQuality())) {
        label.append("\n");
        label.append(StringUtils.colorSpan(getSelectedQuality().label, Color.GREEN));
      } else {
        label.append("\n");
        label.append(StringUtils.colorSpan(getSelectedQuality().label, Color.RED));
        label.append("\n");
        label.append(StringUtils.colorSpan(getPreviewFragment().getSelectedQuality().label, Color.GREEN));
      }
    } else {
      label.append("\n");
      label.append(StringUtils.colorSpan(getSelectedQuality().label, Color.YELLOW));
    }

    return label;
  }

  /**
   * Sets every control from the settings and the recording flag alone, so it can be called
   * repeatedly from any event.
   */
  public void updateUi() {
    // The timer button is tinted green whenever a countdown above zero is set.
    if (countdownSetting.getValue() > 0) {
      timerButton.setColorFilter(Color.GREEN);
    } else {
      timerButton.setColorFilter(null);
    }

    gridView.setVisibility(gridSetting.getValue() ? View.VISIBLE : View.GONE);

    footageTypeText.setText(buildStatusLabel());

    RecorderController rc = getPreviewFragment();
    // Shows the quality the preview actually uses, falling back to the saved choice when there is
    // no controller or it reports no quality.
    if (rc != null && rc.getSelectedQuality() != null) {
      settingsButton.setText(rc.getSelectedQuality().label);
    } else {
      settingsButton.setText(getSelectedQuality().label);
    }

    if (recording) {
      recordButton.setImageResource(getStopIconRes());
      recordingProgress.setVisibility(View.VISIBLE);
      settingsButton.setVisibility(View.INVISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
      muteButton.setVisibility(View.INVISIBLE);
      timerButton.setVisibility(View.INVISIBLE);
      switchCameraButton.setVisibility(View.INVISIBLE);
      lastRecordingButton.setVisibility(View.GONE);
    } else {
      recordButton.setImageResource(getRecordIconRes());
      deleteButton.setVisibility(View.GONE);
      recordingProgress.setVisibility(View.GONE);
      settingsButton.setVisibility(View.VISIBLE);
      // Mute shows only if the controller supports it, and switch-camera only if there are two or
      // more cameras; both keep their space when hidden.
      muteButton.setVisibility((rc != null && rc.supportsMute()) ? View.VISIBLE : View.INVISIBLE);
      timerButton.setVisibility(View.VISIBLE);
      switchCameraButton.setVisibility((rc != null && rc.getCameraCount() > 1) ? View.VISIBLE : View.INVISIBLE);
      lastRecordingButton.setVisibility(View.VISIBLE);
    }

    // Applied last so it overrides the visibility chosen in either branch above.
    if(!showLastRecording){
      lastRecordingButton.setVisibility(View.GONE);
    }
  }

  public void setCountdownSeconds(int seconds) {
    countdownSetting.setValue(seconds);
    updateUi();
  }

  public int getCountdownSeconds() {
    return countdownSetting.getValue();
  }

  /**
   * Loads a thumbnail of the last saved file with Glide, showing gray until the image arrives;
   * without a saved file, or with showLastRecording off, the button is hidden.
   */
  protected void updateLastRecordingThumbnail() {
    if (showLastRecording && getIntent().hasExtra("com.evvalor.extra.lastVideo")) {
      Uri lastVideo = getIntent().getParcelableExtra("com.evvalor.extra.lastVideo");
      lastRecordingButton.setVisibility(View.VISIBLE);
      Glide
          .with(this)
          .load(lastVideo)
          .placeholder(new ColorDrawable(Color.GRAY))
          .into(lastRecordingButton);
    } else {
      lastRecordingButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Orientation tracking runs only while the activity is in the foreground; onPause disables it.
    orientationHelper.enable();
    updateUi();
    updateLastRecordingThumbnail();
  }

  @Override
  protected void onPause() {
    orientationHelper.disable();
    // A recording still running when the activity pauses is stopped with EXITING. On the
    // synchronous path, that requests getRecordingFile(false) and posts any resulting file without
    // a preview.
    if (isRecording() && getPreviewFragment().isRecordingActive()) {
      stopRecording(StoppageReason.EXITING);
    }
    super.onPause();
  }

  /**
   * Reapplies the flags, then drops the controller so later setOrientationLocked calls do nothing.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (screenFlags != null) {
      screenFlags.reapplyFlags();
      screenFlags = null;
    }
  }

  // region User Interaction
  public void onClickGrid(View view) {
    gridSetting.toggle();
    updateUi();
  }

  public void onClickCameraInfo(View view) {
    getPreviewFragment().showCameraInfo();
  }

  /**
   * Orientation is locked before either the countdown or the start so the recording keeps one
   * orientation. With a countdown, startRecording runs only when CountdownDialog finishes.
   */
  public void onClickRecord(View view) {
    if (!isRecording()) {
      setOrientationLocked(true);

      if (countdownSetting.getValue() > 0) {
        CountdownDialog.newInstance(countdownSetting.getValue()).show(getSupportFragmentManager(), null);
      } else {
        startRecording();
      }
    } else {
      stopRecording(StoppageReason.SAVING);
    }
  }

  public void onClickTimer(View view) {
    new CountdownPickerDialog().show(getSupportFragmentManager(), null);
  }

  public void onClickViewLast(View view) {
    // getParcelableExtra returns null when no recording has been saved yet, so the event then
    // carries a null Uri.
    Buses.post(RecorderUtils.getEventBusId(this), new LastVideoEvent(getIntent(), (Uri) getIntent().getParcelableExtra("com.evvalor.extra.lastVideo")));
  }

  public void onClickSettings(View view) {
    new CameraSettingsDialog().show(getSupportFragmentManager(), null);
  }

  public void onClickSwitchCamera(View view) {
    getPreviewFragment().switchCamera();
  }

  public void onClickMute(View view) {
    muteSetting.toggle();
    ToastUtils.showShortResource(this, muteSetting.getValue() ? StringRes.mute_on_toast : StringRes.mute_off_toast);
    // The preview restarts after the toggle, as it does in selectQuality after a quality change.
    getPreviewFragment().restartCamera();
    updateUi();
  }

  public void onClickDelete(View view) {
    ConfirmDeleteDialog dlg = new ConfirmDeleteDialog();
    dlg.show(getSupportFragmentManager(), null);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware camera key acts as the record button. Other keys go first to the preview if it
    // implements OnKeyListener and consumes them.
    if (keyCode == KeyEvent.KEYCODE_CAMERA) {
      onClickRecord(null);
      return true;
    }

    if (getPreviewFragment() instanceof View.OnKeyListener &&
        ((View.OnKeyListener) getPreviewFragment()).onKey(null, keyCode, event)) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
  // endregion

  @Override
  public void onStarted() {
    // Asynchronous counterpart of the synchronous start success in startRecording.
    recording = true;
    updateUi();
  }

  @Override
  public void onStartFailed(Throwable t) {
    DebugLogger.logError(this, "Problem starting recorder!");
    ToastUtils.showShortResource(this, StringRes.recording_start_failed);
    setOrientationLocked(false);
  }

  @Override
  public void onStopped() {
    // Asynchronous counterpart of the synchronous stop path, but without deleting, posting or
    // refreshing the thumbnail.
    recording = false;
    setOrientationLocked(false);
    updateUi();
  }

  @Override
  public void onStopFailed(Throwable t) {
    // Leaves the recording flag and the orientation lock as they were.
    DebugLogger.logError(this, "Problem stopping recorder!");
    ToastUtils.showShortResource(this, StringRes.recording_stop_failed);
  }

  public enum StoppageReason {
    SAVING, DELETING, EXITING
  }

  protected int getStopIconRes() {
    return DrawableRes.ic_stop_black_24dp;
  }

  protected int getRecordIconRes() {
    return DrawableRes.ic_videocam_black_24dp;
  }

  /**
   * Defers to the preview when it can list its own qualities.
   */
  @Override public Collection<VideoQuality> getQualities() {
    if (getPreviewFragment() instanceof QualityProvider) {
      return ((QualityProvider) getPreviewFragment()).getQualities();
    }

    // Otherwise offer only the qualities of at most 30 FPS
    LinkedList<VideoQuality> capped30fps = new LinkedList<>();
    // On API 21 and above, the catalogue holds 12 entries; the nine high-speed variants are
    // dropped, leaving the three 30 FPS entries.
    for (VideoQuality q : VideoQuality.PROFILES) {
      if (q.frameRate <= 30) {
        capped30fps.add(q);
      }
    }

    return capped30fps;
  }

  /**
   * Forwards the corrected orientation to the preview, which must be present by the time the
   * helper is enabled in onResume.
   */
  @Override public void onOrientationCorrected(int degrees) {
    getPreviewFragment().onOrientationChanged(degrees);
  }
}
