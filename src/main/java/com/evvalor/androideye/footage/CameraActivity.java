/*
 * Extends the base video recorder screen so footage comes either from the device camera or from an
 * external camera driven by GoProSDKCameraControllerFragment, chosen by the useGoPro flag. Clips
 * recorded locally (handleRecordedFile) and clips imported from the external camera after it stops
 * (importGoProMedia) are appended to the recordings list. That list survives recreation through
 * saved state and supplies the last-recording thumbnail. Leaving through Done or Back with clips
 * and no locker in the intent goes through promptUploadOrFinish. A storage MemoryMonitor runs only
 * while the device camera records, and analytics timed events bracket both the screen and each
 * recording.
 */
package com.evvalor.androideye.footage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.GpMediaGateway;
import com.torterex.wsdk.domain.camera.operation.media.MediaResponse;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.evvalor.android.androidmedia.MediaScannerUtils;
import com.evvalor.android.gopro.GoProDownloadService;
import com.evvalor.android.gopro.GoProSDKCameraControllerFragment;
import com.evvalor.android.gopro.SelectGoProDialog;
import com.evvalor.android.recorder.RecorderUtils;
import com.evvalor.android.recorder.VideoQuality;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.android.video.VideoFailedException;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.Holders;
import com.evvalor.androideye.LogHelper;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.PermissionUtils;
import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingChangeObserver;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingMenuHelper;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.Tags;
import com.evvalor.androideye.encoder.importer.DownloadReceiver;
import com.evvalor.androideye.gopro.GoProActivity;
import com.evvalor.androideye.images.PermissionRationaleDialog;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.MemoryUtils;
import com.evvalor.utilities.Resolution;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.UriUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.preferences.OnboardingPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class CameraActivity extends VideoRecorderActivity implements
   GoProSDKCameraControllerFragment.CameraStatusListener,
   SelectGoProDialog.DeviceSelectionListener, PermissionRationaleDialog.PermissionCallback,
   MemoryUtils.LevelListener
{
   /**
    * Preference key for an OnboardingPreferences flag that enableCamera2IfEligible sets on its
    * first run, so the camera2 migration check runs at most once while that flag stays set.
    */
   private static String hasMigratedKey = "com.evvalor.androideye.gallery.LocalVideosFragment.KEY_HAS_MIGRATED_FROM_CAMERA_2_DEFAULT_TO_OPTIONAL";
   /**
    * The same key serves as the launching intent extra and as the saved instance state key, so
    * onCreate reads one key from either source.
    */
   protected static final String EXTRA_USE_GOPRO =
      "com.evvalor.androideye.footage.CameraActivity.EXTRA_USE_GOPRO";
   /**
    * True when the external camera is the preview source. createPreviewFragment reads it, so a
    * change only takes effect after replacePreviewFragment runs (see resetViews).
    */
   protected boolean useGoPro;
   /**
    * Assigned only when createPreviewFragment builds the external camera fragment and never
    * cleared here, so onStopped checks both it and its camera for null.
    */
   protected GoProSDKCameraControllerFragment goProFragment;
   protected Button goProButton;
   protected Button doneButton;
   /**
    * Storage monitor on the app storage directory. It is built with this activity, which
    * implements MemoryUtils.LevelListener and so receives onLevelChanged.
    */
   protected MemoryUtils.MemoryMonitor recordingController;
   /**
    * Holds the pending media list fetches. It is cleared in onDestroy so their results are not
    * delivered to a destroyed activity.
    */
   protected final CompositeSubscription subscriptions = new CompositeSubscription();
   /**
    * Clips from this session, in order. The last element is the one the thumbnail and
    * localVideosObserver follow. The list is written to saved state in onSaveInstanceState and
    * read back at the end of onCreate.
    */
   protected final List<RecordingContainer> recordings = new ArrayList<>();

   @Override
   public void onCreate(Bundle savedInstanceState)
   {

      // The source is resolved before super.onCreate, so any preview fragment creation reached
      // from the superclass already sees the right value. Saved state takes precedence over the
      // intent, so a source toggled by the user survives rotation.
      if (savedInstanceState != null)
      {
         useGoPro =
            BundleUtils.getBoolean(savedInstanceState, EXTRA_USE_GOPRO, false);
      } else
      {
         useGoPro = BundleUtils.getBoolean(getIntent().getExtras(), EXTRA_USE_GOPRO,
            false);
      }
      super.onCreate(savedInstanceState);

      enableCamera2IfEligible();

      camera2Setting.setValue(PreferenceKeys.GeneralKeys.CAMERA2_ENABLED.loadValue());

      FrameLayout frameLayout = (FrameLayout) ViewUtils2.findRequiredView(this, R.id.slot1);

      // The toggle button shows the source the user would switch to: the device label and phone
      // icon while the external camera is active, and the reverse otherwise.
      View.inflate(this, R.layout.gopro_camera_button, frameLayout);

      goProButton = (Button) ViewUtils2.findRequiredView(this, R.id.goproCameraButton);
      goProButton.setOnClickListener(view -> onGoProClick(view));
      goProButton.setText(useGoPro ? R.string.device : R.string.gopro);
      goProButton.setCompoundDrawablesWithIntrinsicBounds(
         null,
         getResources().getDrawable(
            useGoPro ? R.drawable.ic_phone_android_white_24dp : R.drawable.ic_gopro_button),
         null, null);
      orientationHelper.addView(goProButton, true);
      frameLayout = (FrameLayout) ViewUtils2.findRequiredView(this, R.id.slot5);
      View.inflate(this, R.layout.camera_done_button, frameLayout);
      doneButton = (Button) ViewUtils2.findRequiredView(this, R.id.doneButton);
      doneButton.setOnClickListener(view -> onDoneClick(view));
      orientationHelper.addView(doneButton, true);

      recordButton.setBackgroundResource(R.drawable.camera_activity_record_button_background);
      // Only startRecording starts this monitor, and only for device recordings. stopRecording
      // stops it if it is running.
      recordingController =
         new MemoryUtils.MemoryMonitor(this, FileUtilities.getStorageDirectory(this).getPath(), new MemoryUtils.Threshold(
            20L, 1));
      // A new preview is built only when none exists, for example when none was restored with the
      // activity.
      if (getPreviewFragment() == null)
      {
         replacePreviewFragment();
      }

      footageTypeText.setVisibility(View.INVISIBLE);

      // Refills the session list from saved state, in the order onSaveInstanceState wrote it.
      Iterables.addAll(recordings, RecordingIntents.getRecordingContainers(savedInstanceState));
   }

   private void onGoProClick(View view)
   {
      this.toggleSource();
   }

   @Override
   public void onStart()
   {
      super.onStart();
      Analytics.startTimedEvent(Events.Recorder.CAMERA_SCREEN, "Video Type", "MP4");
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      outState.putBoolean(EXTRA_USE_GOPRO, useGoPro);

      RecordingIntents.putRecordingContainers(outState, recordings);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Registered on resume and removed on pause, so thumbnail refreshes happen only while the
      // screen is in the foreground. The true flag also delivers changes for descendant recording
      // URIs.
      getContentResolver().registerContentObserver(LocalVideosProvider.RecordingUris.recordingsUri,
         true,
         localVideosObserver);
   }

   @Override
   public void onPause()
   {
      super.onPause();
      getContentResolver().unregisterContentObserver(localVideosObserver);
   }

   @Override
   public void onStop()
   {
      super.onStop();
      Analytics.endTimedEvent(Events.Recorder.CAMERA_SCREEN);
   }

   @Override
   public void onBackPressed()
   {
      // A locker in the intent means clips were stored with its id (see handleRecordedFile), so no
      // upload prompt is shown. Otherwise any session clip routes Back through
      // promptUploadOrFinish.
      if (recordings.size() > 0 && getLocker() == null)
      {
         promptUploadOrFinish();
      } else
      {
         super.onBackPressed();
      }
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Unsubscribes any media list fetch still in flight.
      subscriptions.clear();
   }

   @Override
   public boolean isMuted()
   {
      // Reports muted whenever RECORD_AUDIO is not granted, even if the mute setting is off.
      return super.isMuted()
             || !PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);
   }

   @Override
   public void onClickMute(View muteButton)
   {
      super.onClickMute(muteButton);

      Analytics.track(Events.Recorder.MUTE, "Mute",
         Boolean.toString(muteSetting.getValue()));


   }

   @Override
   public void setCountdownSeconds(int seconds)
   {
      super.setCountdownSeconds(seconds);

      Analytics.track(Events.Recorder.COUNTDOWN_TIMER, "CountDownTimer",
         Integer.toString(countdownSetting.getValue()));

   }

   @Override
   protected Fragment createPreviewFragment()
   {
      // Forwards the scan record extra from the launching intent to the controller fragment. It
      // registers this activity as its status listener, so connection callbacks such as
      // onNoDevicesFound and onDisconnected arrive here.
      if (useGoPro)
      {
         Bundle arguments = new Bundle();
         arguments.putString("com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY",
            BundleUtils.getString(getIntent().getExtras(),
               "com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY"));
         goProFragment = Fragments.withArguments(new GoProSDKCameraControllerFragment(), arguments);
         goProFragment.setListener((GoProSDKCameraControllerFragment.CameraStatusListener) this);
         return goProFragment;
      } else
      {
         return super.createPreviewFragment();
      }
   }

   /**
    * Takes one of three paths. Without WRITE_SETTINGS it opens the permission screen with request
    * code 115, and onActivityResult calls toggleSource again once the permission is granted. If
    * the account lacks the external camera feature and the device camera is active, it opens the
    * feature screen instead. Otherwise it flips the source, so switching back to the device camera
    * is never blocked by the feature check.
    */
   private void toggleSource()
   {
      if (!PermissionUtils.hasPermission(getApplicationContext(),
         Manifest.permission.WRITE_SETTINGS))
      {
         startActivityForResult(
            PermissionsActivity.createIntent(this, null,
               new PermissionsActivity.RequestedPermission(
                  Manifest.permission.WRITE_SETTINGS, true)),
            115);
      } else if (!AccountSession.getInstance().isGoProEnabled() && !useGoPro)
      {
         startActivity(GoProActivity.createIntent(CameraActivity.this, "camera"));
      } else
      {
         // Clears the recording flag when leaving external mode, so the idle layout applies after
         // the switch.
         if (useGoPro && recording)
         {
            recording = false;
         }

         useGoPro = !useGoPro;
         goProButton.setText(useGoPro ? R.string.device : R.string.gopro);
         goProButton.setCompoundDrawablesWithIntrinsicBounds(
            null,
            getResources().getDrawable(
               useGoPro ? R.drawable.ic_phone_android_white_24dp : R.drawable.ic_gopro_button),
            null, null);

         // Rebuilds the preview through createPreviewFragment with the new flag, then refreshes
         // the UI.
         resetViews();
      }
   }




   /**
    * Uses the same rule as onBackPressed, but finishes directly instead of calling the superclass.
    */
   private void onDoneClick(View view)
   {
      if (recordings.size() > 0 && getLocker() == null)
      {
         promptUploadOrFinish();
      } else
      {
         finish();
      }
   }

   private void promptUploadOrFinish()
   {
      // Maps session containers to recordings by id, drops ids that resolve to null, and keeps
      // only those whose conversion is COMPLETE. For example, three clips with one still
      // converting offer two for upload.
      List<Recording> convertedRecordings =
         RecordingMenuHelper
            .recordingsFromIds(FluentIterable.from(recordings).transform(RecordingContainer::getRecordingId))
            .filter(Predicates.notNull())
            .filter(new Predicate<Recording>()
            {
               @Override
               public boolean apply(Recording input)
               {
                  return isConverted(input);
               }
            }).toList();

      // The prompt appears only for a signed-in account with at least one converted clip.
      // Otherwise the screen finishes immediately.
      if (AccountSession.getInstance().isSignedIn() && convertedRecordings.size() > 0)
      {
         UploadPromptDialog.newInstance(convertedRecordings).show(getSupportFragmentManager(), null);
      } else
      {
         finish();
      }
   }

   private static boolean isConverted(final Recording input)
   {
      return input.getConvertStatus() == LocalVideosDatabaseHelper.ConvertStatus.COMPLETE;
   }

   /**
    * Keeps the Retry and Help behaviour of ConnectFailedDialog and changes only the title and
    * message resources.
    */
   public static class LostConnectionDialog extends ConnectFailedDialog
   {
      @Override
      protected int getTitleRes()
      {
         return R.string.lost_connection_to_gopro_title;
      }

      @Override
      protected int getMessageRes()
      {
         return R.string.lost_connection_to_gopro_message;
      }
   }

   @Override
   public void onStarted()
   {
      super.onStarted();
      if (useGoPro)
      {
         Analytics.track(Events.GoPro.RECORDING_STARTED);
      }
   }

   @Override
   public void onStopped()
   {
      super.onStopped();

      if (useGoPro)
      {
         Analytics.track(Events.GoPro.RECORDING_STOPPED);
      }

      // Runs whenever goProFragment and its camera both exist, and pulls the camera's media list
      // so the newest video can be imported.
      if (goProFragment != null)
      {
         GoProCamera camera = goProFragment.getCamera();
         if (camera != null)
         {
            fetchMediaFrom(camera.getMediaGateway());
         }
      }
   }

   private void fetchMediaFrom(final GpMediaGateway fetchedGateway)
   {
      // The list is fetched on the io scheduler and delivered on the main thread, because
      // importGoProMedia updates views and the recordings list.
      subscriptions.add(Async
         .fromCallable(fetchedGateway::getMediaList, Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(this::importGoProMedia, this::onGoProMediaError));
   }

   private void importGoProMedia(CameraCommandResult result)
   {
      // A failed command is ignored without any message to the user.
      if (!result.isSuccess())
      {
         return;
      }

      // Keeps only video items, maps each to its high resolution path, and takes the last one in
      // list order. For example, [photo A, video B, video C] yields C's path. A list with no video
      // yields null, which the blank check below stops.
      String videoUrl =
         FluentIterable.from(((MediaResponse<GpCameraMedia>) result.getData()).getMedia())
            .filter(new Predicate<GpCameraMedia>()
            {
               @Override
               public boolean apply(GpCameraMedia input)
               {
                  return CameraActivity.isVideoMedia(input);
               }
            })
            .transform(new Function<GpCameraMedia, String>()
            {
               @Override
               public String apply(GpCameraMedia input)
               {
                  return highResPath(input);
               }
            })
            .last()
            .orNull();
      if (StringUtils.isBlank(videoUrl))
      {
         return;
      }

      // The imported clip's title is the file name of the camera path with its extension removed.
      Bundle extras = new Bundle();
      extras.putString("com.evvalor.androideye.extra.EXTRA_TITLE",
         UriUtils.fileNameWithoutExtension(videoUrl));

      try
      {
         // A locker extra takes precedence. Otherwise the first entry of a non-empty LOCKER_IDS
         // array is used, and with neither the recording is stored without a locker.
         String lockerId = null;
         Locker locker = getLocker();

         if (locker != null)
         {
            lockerId = locker.lockerId;
         } else
         {
            if (BundleUtils.hasKey(getIntent().getExtras(), "com.evvalor.androideye.extra.LOCKER_IDS"))
            {
               String[] ids =
                  BundleUtils.getStringArray(getIntent().getExtras(),
                     "com.evvalor.androideye.extra.LOCKER_IDS");
               if (ids.length > 0)
               {
                  lockerId = ids[0];
               }
            }
         }
         // Inserts a placeholder recording at a new media path before the download starts and
         // passes it to the download service through extras. It is added to the session list so
         // the thumbnail can track it.
         Recording internalRecording =
            RecordingStore.queryInsertRecording(1,
               FileUtilities.newMediaPath(this, FileUtilities.MediaType.VIDEO), lockerId);
         RecordingIntents.putRecording(extras, internalRecording);
         recordings.add(RecordingStore.getContainer(internalRecording.getId()));
         this.updateLastRecordingThumbnail();
      } catch (FileUtilities.StorageUnavailableException e)
      {
         e.printStackTrace();
      }

      // The download lands in the app downloads directory, named with DownloadReceiver's date
      // format at the current time plus .mp4.
      File destination =
         new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                  DownloadReceiver.FILE_NAME_DATE_FORMAT.format(new Date(
                     System
                        .currentTimeMillis())) + ".mp4");
      Analytics.track(Events.GoPro.IMPORT);
      AndroidEyeApplication.getInstance().prepareForDownload();
      // The source URL is a fixed camera base URL with the chosen high resolution path appended.
      GoProDownloadService.startDownload(this, Uri.parse("http://10.5.5.9:8080/videos/dcim/" + videoUrl),
         destination.getPath(), "com.evvalor.androideye.MainNotificationChannel", extras);
      ToastUtils.showShortResource(this, R.string.gopro_starting_import);
   }

   private static boolean isVideoMedia(GpCameraMedia media)
   {
      return media.isVideo();
   }

   private static String highResPath(GpCameraMedia media)
   {
      return media.getHighResVideoPath();
   }

   private void onGoProMediaError(Throwable throwable)
   {
      DebugLogger.logErrorWithThrowable(this, throwable, "Failed to get go pro media");
   }

   @Override
   public void onClickViewLast(View view)
   {
      // The tag is set by displayLastRecording. Only RecordingContainer and VideoItem tags are
      // handled, and any other tag makes the tap do nothing.
      Object tag = view.getTag(R.id.source);
      if (tag instanceof RecordingContainer)
      {
         // Request code 1001 lets onActivityResult take back the container that the analyze screen
         // returns.
         startActivityForResult(
            AnalyzeActivity.createIntent(this, new RecordingContainer[] { (RecordingContainer) tag }),
            1001);
         LogHelper.logError(new Holders.EmptyHolder());
      } else if (tag instanceof VideoItem)
      {
         ((VideoItem) tag).analyze(this);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent)
   {
      super.onActivityResult(requestCode, resultCode, intent);
      // The returned container is inserted at the front, so the last element, which the thumbnail
      // follows, is unchanged.
      if (resultCode == RESULT_OK && requestCode == 1001)
      {
         RecordingContainer container = RecordingIntents.getRecordingContainer(intent);
         recordings.add(0, container);
      }
      else if (requestCode == 115)
      {
         // Checked regardless of resultCode. The toggle is retried only when WRITE_SETTINGS is now
         // granted, and a toast is shown otherwise.
         if (PermissionUtils.hasPermission(getApplicationContext(),
                                           Manifest.permission.WRITE_SETTINGS))
         {
            toggleSource();
         }
         else
         {
            ToastUtils.showShortResource(getApplicationContext(), R.string.failed_to_obtain_write_settings_permission);
         }

      }
   }

   @Override
   public void updateUi()
   {
      super.updateUi();
      // While recording, Done is hidden, and so is the delete button in external mode or the
      // source toggle in device mode. When idle, the toggle is shown again and settings are hidden
      // in external mode.
      ViewUtils2.setViewVisibility(doneButton, recording ? View.INVISIBLE : View.VISIBLE);

      if (recording)
      {
         if (useGoPro)
            ViewUtils2.setViewVisibility(deleteButton, View.INVISIBLE);
         else
            ViewUtils2.setViewVisibility(goProButton, View.INVISIBLE);
      }
      else
      {
         ViewUtils2.setViewVisibility(goProButton, View.VISIBLE);
         if (useGoPro)
         {
            ViewUtils2.setViewVisibility(settingsButton, View.INVISIBLE);
         }
      }
   }

   /**
    * Refreshes the thumbnail only when the changed id equals the last session recording's id. For
    * example, conversion finishing on the newest clip lets its image load once the status is
    * COMPLETE.
    */
   private final RecordingChangeObserver localVideosObserver =
      new RecordingChangeObserver(new Handler())
      {
         @Override
         protected void onRecordingChanged(Long recordingId, String action)
         {
            if (Objects.equal(recordingId,
               FluentIterable.from(recordings).transform(RecordingContainer::getRecordingId).last().orNull()))
            {
               updateLastRecordingThumbnail();
            }
         }
      };

   @Override
   protected void updateLastRecordingThumbnail()
   {
      // True for any non-empty list while the activity is alive, even before conversion completes.
      // Only the image load in displayLastRecording depends on the convert status.
      showLastRecording = recordings.size() > 0 && displayLastRecording(Iterables.getLast(recordings));
      lastRecordingButton.setVisibility(showLastRecording ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onModelAvailable(String model)
   {
      Analytics.track(Events.GoPro.MODEL, "Model", model);
   }

   @Override
   public void onNoDevicesFound()
   {
      // Listener callbacks can arrive after the activity is destroyed, so the dialog is shown only
      // while it is alive.
      if (!isDestroyed())
      {
         new ConnectFailedDialog().show(getSupportFragmentManager(), null);
      }
   }

   @Override
   public void onConnectionError(String reason)
   {
      Analytics.track(Events.GoPro.CONNECTION_FAILURE, "Failure Reason", reason);
      if (!isDestroyed())
      {
         new ConnectFailedDialog().show(getSupportFragmentManager(), null);
      }
   }

   @Override
   public void onDisconnected()
   {
      Analytics.track(Events.GoPro.CONNECTION_LOST);
      if (!isDestroyed())
      {
         new LostConnectionDialog().show(getSupportFragmentManager(), null);
      }
   }

   /**
    * Cancelling device selection calls toggleSource, which flips the source again.
    */
   @Override
   public void onCancelled()
   {
      toggleSource();
   }

   public static class ConnectFailedDialog extends DialogFragment implements
      DialogInterface.OnClickListener
   {
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         return new AlertDialog.Builder(getActivity())
            .setTitle(getTitleRes())
            .setMessage(getMessageRes())
            .setPositiveButton(R.string.retry, this)
            .setNeutralButton(R.string.need_help, this)
            .create();
      }

      @Override
      public void onClick(DialogInterface dialogInterface, int which)
      {
         // Retry rebuilds the preview, which creates a new controller fragment to reconnect. Help
         // opens the feature screen whenever an activity is attached.
         if (which == DialogInterface.BUTTON_POSITIVE)
         {
            FragmentActivity activity = getActivity();
            if (activity instanceof CameraActivity)
            {
               ((CameraActivity) activity).resetViews();
            }
         } else if (which == DialogInterface.BUTTON_NEUTRAL)
         {
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
               startActivity(GoProActivity.createIntent(activity, "Camera"));
            }
         }
      }

      protected int getTitleRes()
      {
         return R.string.failed_to_connect_to_gopro_title;
      }

      protected int getMessageRes()
      {
         return R.string.failed_to_connect_to_gopro_message;
      }
   }

   /**
    * updateUi is posted to run after the current message, once the preview replacement has been
    * started.
    */
   public void resetViews()
   {
      replacePreviewFragment();
      new Handler().post(new Runnable()
         {
            @Override
            public void run()
            {
               updateUi();
            }
         });
   }

   /**
    * Returns true for any non-null container while the activity is alive. The image and tag are
    * set only when conversion is COMPLETE.
    */
   protected boolean displayLastRecording(RecordingContainer container)
   {
      if (!isDestroyed() && container != null)
      {
         if (container.getRecording().getConvertStatus() == LocalVideosDatabaseHelper.ConvertStatus.COMPLETE)
         {
            container.getRecording().loadInto(lastRecordingButton);
            lastRecordingButton.setTag(R.id.source, container);
         }
         return true;
      }
      return false;
   }

   @Override
   public void onLevelChanged(int levelChanged, long dataRemaining)
   {
      // level 1 means storage is critically low
      if (levelChanged == 1 && isRecording())
      {
         // Stops with reason SAVING. When more than one storage volume exists, the dialog offers
         // to change storage (which opens settings) or to ignore (which finishes the screen). With
         // a single volume it shows a plain warning.
         StoppageReason reason = StoppageReason.SAVING;
         stopRecording(reason);

         if (FileUtilities.getStorageVolumes().size() > 1)
            new AlertDialog.Builder(this)
               .setTitle(R.string.storage_critical_warning_title)
               .setMessage(R.string.storage_critical_warning_body_change_storage)
               .setPositiveButton(R.string.storage_critical_warning_change_storage,
                  storageDialogListener)
               .setNegativeButton(R.string.storage_critical_warning_ignore,
                  storageDialogListener)
               .show();
         else
            new AlertDialog.Builder(this)
               .setTitle(R.string.storage_critical_warning_title)
               .setMessage(R.string.storage_critical_warning_body)
               .setPositiveButton(R.string.ok, null)
               .show();
      }
   }

   @Override
   protected void startRecording()
   {
      super.startRecording();
      // The monitor starts only if the superclass actually entered recording and the source is the
      // device camera.
      if (recording && !useGoPro)
      {
         recordingController.start();
      }

      Analytics.startTimedEvent(Events.Recorder.RECORDING, "Uses Grid", Boolean.toString(gridSetting.getValue()),
         "Mute", Boolean.toString(muteSetting.getValue()), "CountDownTimer",
         Integer.toString(getCountdownSeconds()), "Video Type", "MP4");
   }

   @Override
   protected void stopRecording(StoppageReason stoppageReason)
   {
      super.stopRecording(stoppageReason);
      // Guarded because external recordings never start the monitor.
      if (recordingController.isRunning())
      {
         recordingController.stop();
      }
      // Frame rates outside the mapped set are reported to analytics as FPS_30. For example, 24
      // fps gives null from getFpsTag, which becomes FPS_30.
      String fps_tag = getFpsTag(getPreviewFragment().getSelectedQuality().frameRate);

      String fps = fps_tag == null ? Tags.FPS_30 : fps_tag;

      Analytics.endTimedEvent(Events.Recorder.RECORDING);
      Analytics.track(Events.Recorder.RECORDING_FINISHED, "Video Type",
         "MP4", "Video FPS", fps);
   }

   /**
    * Maps exactly 30, 60, 120 and 240 to tags and returns null for anything else.
    * handleRecordedFile then adds no fps tag.
    */
   private String getFpsTag(int fps)
   {
      switch (fps)
      {
         case 30:
            return Tags.FPS_30;
         case 60:
            return Tags.FPS_60;
         case 120:
            return Tags.FPS_120;
         case 240:
            return Tags.FPS_240;
         default:
            return null;
      }
   }

   @Override
   public void handleRecordedFile(File file, boolean composite)
   {
      super.handleRecordedFile(file, composite);
      DebugLogger.logDebugIfEnabled(this, "New Footage: %s", file.getAbsolutePath());
      // The footage is stored with the locker id when the screen was launched with a locker, and
      // without one otherwise.
      RecordingContainer container =
         RecordingStore.addFootage(file.getPath(),
            getLocker() == null ? null : getLocker().lockerId);
      String fpsTag = getFpsTag(getPreviewFragment().getSelectedQuality().frameRate);
      if (fpsTag != null)
         Recording.addTag(this, container.getRecordingId(), fpsTag);

      try
      {
         // Tags the clip by its longer side: above 720 is HD. For example, 1280x720 gives 1280 and
         // HD, and 640x480 gives 640 and SD. An unreadable resolution is logged and leaves the
         // clip without a size tag, and the method continues.
         Resolution resolution = container.getRecording().getResolution(AndroidEyeApplication.getInstance());
         if (resolution == null)
            throw new VideoFailedException("Unreadable video " + file);
         int scale = Math.max(resolution.getWidth(), resolution.getHeight());
         Recording.addTag(this, container.getRecordingId(),
            scale > 720 ? Tags.HD : Tags.SD);
      } catch (VideoFailedException e)
      {
         DebugLogger.logErrorWithThrowable(this, e, "");
      }

      // Asks the system media scanner to index the file, using the recording's stored path and
      // mime type.
      MediaScannerUtils.scanFile(
         AndroidEyeApplication.getInstance(),
         Uri.fromFile(new File(container
            .getRecording().getFilePath())), container
            .getRecording().getMimeType());
      // Appended last, so it becomes the clip that localVideosObserver and the thumbnail follow.
      recordings.add(container);

      ArrayList<String> params = new ArrayList<>();
      params.add("Video Type");
      params.add("MP4");

      Analytics.track(Events.Recorder.FOOTAGE_SAVED, params.toArray(new String[0]));
   }

   /**
    * Read from the intent on every call and null when the extra is absent.
    */
   private Locker getLocker()
   {
      return getIntent().getParcelableExtra("com.evvalor.androideye.extra.LOCKER");
   }

   /**
    * Serves the two-volume storage dialog: ignore finishes the screen, and change storage opens
    * the storage settings.
    */
   private DialogInterface.OnClickListener storageDialogListener = new DialogInterface.OnClickListener()
   {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
         switch (which)
         {
            case DialogInterface.BUTTON_NEGATIVE:
               finish();
               break;
            case DialogInterface.BUTTON_POSITIVE:
               MissionControl.openStorageSettings(CameraActivity.this);
               break;
         }
      }
   };


   @Override
   public void onPermissionResult(String[] permissions)
   {
      ActivityCompat.requestPermissions(this,
                                        permissions,
                                        115);
   }


   /**
    * The flag is set before the support check, so the migration runs once even on devices without
    * camera2. CAMERA2_ENABLED is saved only when camera2 is supported and the selected quality
    * exceeds 30 fps. For example, 60 fps enables it and 30 fps does not.
    */
   private void enableCamera2IfEligible()
   {
      OnboardingPreferences preferences = new OnboardingPreferences(this,
                                                                    hasMigratedKey);
      if (!preferences.getValue())
      {
         preferences.setValue(true);
         if (RecorderUtils.isCamera2Supported(this))
         {
            final VideoQuality selectedQuality = getSelectedQuality();
            if (selectedQuality != null && selectedQuality.frameRate > 30)
            {
               PreferenceKeys.GeneralKeys.CAMERA2_ENABLED.saveValue(true);
            }
         }
      }
   }

   @Override
   protected int getStopIconRes()
   {
      return R.drawable.recorder_recording;
   }

   @Override
   protected int getRecordIconRes()
   {
      return R.drawable.recorder_paused;
   }


   @Override
   public void onDeviceSelected(GpScanRecord goProDevice)
   {

   }
}
