/*
 * Keeps a GoProCamera model in step with a legacy Wi-Fi camera by polling it through a
 * LegacyCameraCommandSender. doStart creates a single-thread scheduler and runs UpdateCameraState,
 * which calls every registered poll task and then schedules itself again 500 ms later, until
 * doStop shuts the executor down. fetchState reads the bacpac status first. Only when the camera
 * reports power on does it pick a strategy by model number to read settings. All updates collect
 * into one EnumSet of changed fields, which is passed to the camera's observers once at the end.
 * The update methods are synchronized on this updater, so two of them never run at the same time.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.os.SystemClock;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.SettingHelper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.status.CameraStatusEnum;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Polls the camera bacpac status and camera settings APIs to update the camera fields
 */
public class LegacyHttpStatusUpdater extends StatusUpdaterBase {

    public static final String TAG = LegacyHttpStatusUpdater.class.getSimpleName();

    /**
     * Used with MAGIC_OFFSET as remaining space = photosAvailable * MAGIC_NUMBER + MAGIC_OFFSET,
     * truncated to long; for example, 10 photos gives 66676.67 + 12288, stored as 78964.
     */
    private static final double MAGIC_NUMBER = 6667.667;
    private static final int MAGIC_OFFSET = 12288;
    /**
     * A photos-on-card count equal to this value marks the SD card as missing; any other count
     * clears the flag.
     */
    private static final long SD_MISSING = 0XFFFF; //65535

    /**
     * Stays true until the first updateFieldsExtended pass ends, so OtaReconnectFailed can only be
     * reported on that first pass; the Mavericks and Indonesia paths share it because both go
     * through updateFieldsExtended.
     */
    private boolean mIsFirstSettingsCall = true;

    /*
     *  Camera Status Strategy
     */

    private final CameraStatusStrategy mHero2Strategy = new Hero2CameraStatus();
    /**
     * Each strategy is a single instance reused on every poll; the Indonesia strategy calls this
     * Mavericks instance before reading secondary settings.
     */
    private final CameraStatusStrategy mMavericksStrategy = new MavericksCameraStatus();
    private final CameraStatusStrategy mIndonesiaStrategy = new IndonesiaCameraStatus();

    /**
     * Copy-on-write, so tasks can be added or removed from other threads while the poll thread
     * iterates; a running pass keeps the snapshot taken when its loop began.
     */
    private final List<Callable<Void>> mPollTasks = new CopyOnWriteArrayList<Callable<Void>>();

    /**
     * Null before the first doStart and again after doStop; checkForExecutorCreation builds a new
     * executor whenever it is null.
     */
    private ScheduledExecutorService mPollExecutor;
    private final LegacyCameraCommandSender mConnection;
    private final String mNetworkIdentifier;
    LegacyHttpStatusUpdater(Context context,
                                   String networkIdentifier,
                                   IDisconnectionMonitor disconnectionMonitor,
                                   LegacyCameraCommandSender connection,
                                   boolean autoDispatchGpsStatus) {
        super(context, disconnectionMonitor, GpNetworkType.WIFI, networkIdentifier, autoDispatchGpsStatus);
        mConnection = connection;
        mNetworkIdentifier = networkIdentifier;
    }

    @Override
    public String getNetworkId() {
        return mNetworkIdentifier;
    }

    @Override
    public void registerStatus(ICameraStatusCommand command) {
        // The command is registered with this updater before the base class records it;
        // unregisterStatus undoes the two steps in the reverse order.
        command.register(this);
        super.registerStatus(command);
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand command, boolean allowStop) {
        super.unregisterStatus(command, allowStop);
        command.unregister(this);
    }

    @Override
    protected void doStart() {

        checkForExecutorCreation();

        // The first pass runs at once; each pass keeps a reference to this executor and
        // reschedules itself on it.
        mPollExecutor.schedule(new UpdateCameraState(mPollExecutor), 0, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void doStop() {

        if(mPollExecutor != null) {
            Log.i(TAG, "shutdown polling");
            // shutdownNow interrupts a pass that is running and discards the pending reschedule;
            // clearing the field lets the next doStart build a new executor.
            mPollExecutor.shutdownNow();
            mPollExecutor = null;
        }
    }

    @Override
    public boolean supportsStatus(int statusType) {
        // Only the polling status type is supported
        return statusType == CameraStatusEnum.STANDARD;
    }

    public void addPollTask(Callable<Void> pollTask){
        mPollTasks.add(pollTask);
    }

    public void removePollTask(Callable<Void> pollTask){
        mPollTasks.remove(pollTask);
    }

    private CameraModes parseMode(GoProCamera gpCam, int mode) {
        switch (mode) {
            case CameraMode.CAM_MODE_VIDEO: {
                if(SettingHelper.isPhotoPlusVideoEnabled(gpCam)){
                    return CameraModes.VideoPlusPhoto;
                }
                return CameraModes.Video;
            }
            case CameraMode.CAM_MODE_PHOTO:
                if(SettingHelper.isContinuousShotEnabled(gpCam)) {
                    return CameraModes.ContinuousShot;
                } else {
                    return CameraModes.Photo;
                }
            case CameraMode.CAM_MODE_BURST:
                return CameraModes.Burst;
            case CameraMode.CAM_MODE_TIMELAPSE:
                return CameraModes.TimeLapse;
            case CameraMode.CAM_MODE_SELF_TIMER:
                return CameraModes.SelfTimer;
            case CameraMode.CAM_MODE_PLAYBACK:
                return CameraModes.Playback;
            case CameraMode.CAM_MODE_SETTINGS:
                return CameraModes.Settings;
            case CameraMode.CAM_MODE_DUAL_MODE:
                return CameraModes.DualHero;
            default:
                return CameraModes.Unknown;
        }
    }

    /**
     * The card counts as full only when both remaining counts are zero; photos 0 and video 5 is
     * not full.
     */
    private static boolean isSDFull(long photos, long video) {
        return photos == 0 && video == 0;
    }

    private static boolean isSDMissing(long photosOnCard) {
        return (photosOnCard == SD_MISSING);
    }

    /**
     * Reads the bacpac status, waits 10 ms, and then, if the camera is on, reads settings through
     * the strategy for its model. A failed bacpac read ends the pass early. Strategies log and
     * swallow their own read failures.
     */
    public void fetchState(GoProCamera gpCam) {
        EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);

        // Always return true from Preview Supported for Legacy Cameras
        gpCam.setPreviewSupported(true);

        // The finally block also runs on the early returns, so fields changed before a failure or
        // a power-off return still reach the observers.
        try {
            try {
                BacPacStatus bacPacStatus = mConnection.getBacpacStatus();
                updateFields(gpCam, bacPacStatus, changedFields);
                // Short pause between the bacpac status and camera settings requests
                SystemClock.sleep(10);
            } catch (Exception e) {
                Log.w(TAG, "FAIL: BacPac Status not received", e);
                return;
            }
            // Settings are only fetched while the camera is on
            if (!gpCam.isCameraOn()) {
                return;
            }

            CameraStatusStrategy strategy = updateCameraStatusStrategy(gpCam.getModel());
            strategy.getCameraSettings(gpCam, changedFields);
        } finally {
        	if (changedFields.size() > 0) {
                gpCam.notifyObservers(changedFields);
            }
        }
    }

    public interface CameraStatusStrategy {
        void getCameraSettings(GoProCamera gpCam, EnumSet<CameraFields> changedFields);
    }

    /**
     * A null status leaves the camera untouched. Changes to attachment, wifi level and power are
     * all reported as the single CameraPower field. Ready and BOSS-ready are reported as
     * CameraReady, and the bacpac battery as BatteryLevelsAndTime.
     */
    private synchronized void updateFields(GoProCamera camera, BacPacStatus status, EnumSet<CameraFields> changedFields) {
        if(status == null) {
            return;
        }

        boolean changed = false;
        boolean cameraReadyChanged = false;

        if (status.isCameraAttached() != camera.isCameraAttached()) {
            camera.setCameraAttached(status.isCameraAttached());
            changed = true;
        }

        if (camera.getWifiLevel() != status.getRSSI()) {
            camera.setWifiLevel(status.getRSSI());
            changed = true;
        }

        boolean isCameraPowerOn = status.isCameraPowerOn();
        if(isCameraPowerOn != camera.isCameraOn()) {
            Log.d(TAG, String.format("Camera Power changed from %s to %s", camera.isCameraOn(), isCameraPowerOn));
            camera.setCameraOn(isCameraPowerOn);
            // The power-off reset comes before the ready checks below, so if the status still
            // reports ready, the ready flag is set back and CameraReady is flagged too.
            if(isCameraPowerOn == false) {
                camera.setCameraAttached(false);
                camera.setBOSSReady(false);
                camera.setCameraReady(false);
                camera.setBooleanSetting("is_preview_active", false);
                camera.setBooleanSetting("is_preview_available", true);
                camera.setLocateOn(false);
            }
            changed = true;
        }

        if (changed) {
            Log.d(TAG, "bacpac fields changed");
            changedFields.add(CameraFields.CameraPower);
        }

        if (status.isCameraReady() != camera.isCameraReady()) {
            camera.setCameraReady(status.isCameraReady());
            cameraReadyChanged = true;
        }

        if(status.isBOSSReady() != camera.isBOSSReady()) {
            camera.setBOSSReady(status.isBOSSReady());
            cameraReadyChanged = true;
        }

        if(cameraReadyChanged) {
            changedFields.add(CameraFields.CameraReady);
        }

        int bacPacBattery = status.getBacPacBattery();
        if(camera.getBacPacBatteryLevel() != bacPacBattery) {
            camera.setBacPacBatteryLevel(bacPacBattery);
            changedFields.add(CameraFields.BatteryLevelsAndTime);
        }

    }

    /**
     * Runs the general update, applies the settings bag to the camera, and then syncs protune,
     * looping and playback position. Protune photo and multishot are forced to true whatever the
     * camera reports. Any change adds GeneralExtended.
     */
    private synchronized void updateFieldsExtended(GoProCamera gpCam, CamFields status, EnumSet<CameraFields> changedFields) {

        updateGeneralFields(gpCam, status, changedFields);

        Map<String, Number> setting = status.getSettingsBag();

        // Call the basic update first to insure all common settings are updated
        boolean isChanged = gpCam.updateSettings(setting, changedFields);
        boolean isProtuneDefault = gpCam.isProtuneDefaultVideo();

        if(isProtuneDefault != status.isProtuneDefault()) {
            gpCam.setIsProtuneDefaultVideo(status.isProtuneDefault());
            isChanged = true;
        }
        if(!gpCam.isProtuneDefaultPhoto()) {
            gpCam.setIsProtuneDefaultPhoto(true);
            isChanged = true;
        }
        if(!gpCam.isProtuneDefaultMultishot()) {
            gpCam.setIsProtuneDefaultMultishot(true);
            isChanged = true;
        }

        boolean isLoopingOn = gpCam.isLoopingOn();
        // A "camera/LO" value above zero means looping is on; when that differs from the model,
        // the stored flag is flipped.
        if(isLoopingOn != (setting.get("camera/LO")).intValue() > 0) {
            gpCam.setIsLoopingOn(!isLoopingOn);
            isChanged = true;
        }

        // The same decoded seconds value is stored as both playback position and multishot
        // countdown.
        int playbackPosition = legacyPlaybackPositionToSeconds(status.getPlaybackPos());
        if (gpCam.getPlayBackPosition() != playbackPosition) {
            gpCam.setPlayBackPosition(playbackPosition);
            gpCam.setMultiShotCountdown(playbackPosition);
            isChanged = true;
        }

        if (mIsFirstSettingsCall) {
            if (gpCam.isInOtaMode()) {
                changedFields.add(CameraFields.OtaReconnectFailed);
            }
        }

        if (isChanged) {
            changedFields.add(CameraFields.GeneralExtended);
        }

        mIsFirstSettingsCall = false;
    }

    /**
     * Compares each value from the camera with the model and writes only the ones that differ. Any
     * change adds both General and GeneralExtended; a mode change also adds Mode.
     */
    private synchronized void updateGeneralFields(GoProCamera gpCam, CamFields status, EnumSet<CameraFields> changedFields) {
    	Map<String, Number> setting = status.getSettingsBag();
        boolean isChanged = gpCam.updateSettings(setting, changedFields);
        CameraModes mode = parseMode(gpCam, status.getMode());

        // Update Mode
        CameraModes currMode = gpCam.getMode();
        if (currMode != mode) {
            gpCam.setMode(mode);
            changedFields.add(CameraFields.Mode);
            isChanged = true;
        }

        // Only update camera busy if the preview available value exists in the settings
        if( setting.containsKey("is_preview_available") ) {
        	// Camera busy is treated as "preview is not available"
            boolean isCameraBusy = (setting.get("is_preview_available").intValue() > 0) == false;
            if( isCameraBusy != gpCam.isCameraBusy() ) {
            	gpCam.setCameraBusy(isCameraBusy);
            	isChanged = true;
            }
        }

        // Update LOCATE Value
        if (gpCam.isLocateOn() != status.isLocateOn()) {
            gpCam.setLocateOn(status.isLocateOn());
            isChanged = true;
        }

        boolean isShutterOn = status.isShutterOn();
        // getMode here reads the mode set above, so a switch to Burst in this same pass already
        // counts a busy camera as shutter on.
        if(gpCam.getMode() == CameraModes.Burst){
            isShutterOn = isShutterOn || gpCam.isCameraBusy();
        }
        if (gpCam.isShutterOn() != isShutterOn) {
            gpCam.setShutterOn(isShutterOn);
            isChanged = true;
        }

        //Photos on Card
        if(gpCam.getPhotosOnCard() != status.getPhotosOncard()) {
        	gpCam.setPhotosOnCard(status.getPhotosOncard());
        	// The missing flag is only recomputed when the photo count changes, using the value
        	// just stored.
        	gpCam.setSdMissing(isSDMissing(gpCam.getPhotosOnCard()));
            isChanged = true;
        }

        //Photos Available
        if (gpCam.getPhotosAvailable() != status.getPhotosAvailable()) {
            gpCam.setPhotosAvailable(status.getPhotosAvailable());
            // Both counts are read back from the model, so the full flag reflects the new photo
            // count together with the last stored video count; remaining space is only recomputed
            // on a photo-count change.
            gpCam.setSdFull(isSDFull(gpCam.getPhotosAvailable(), gpCam.getVideoAvailable()));
            gpCam.setRemainingSpace((long) (gpCam.getPhotosAvailable() * MAGIC_NUMBER + MAGIC_OFFSET));
            isChanged = true;
        }

        //Video Available
        if (gpCam.getVideoAvailable() != status.getVideoAvailable()) {
            gpCam.setVideoAvailable(status.getVideoAvailable());
            gpCam.setSdFull(isSDFull(gpCam.getPhotosAvailable(), gpCam.getVideoAvailable()));
            isChanged = true;
        }

        //Video on Card
        if(gpCam.getVideoOnCard() != status.getVideoOncard()) {
        	gpCam.setVideoOnCard(status.getVideoOncard());
        	isChanged = true;
        }

        if (isChanged) {
            changedFields.add(CameraFields.General);
            changedFields.add(CameraFields.GeneralExtended);
        }
    }

    /**
     * Used for the secondary camera; it only applies the settings bag, and any change is reported
     * as GeneralExtended.
     */
    private synchronized void updateSecondaryCameraSettings(GoProCamera gpCam, Map<String, Number> setting, EnumSet<CameraFields> changedFields) {
        boolean isChanged = gpCam.updateSettings(setting, changedFields);

        if(isChanged) {
        	changedFields.add(CameraFields.GeneralExtended);
        }

    }

    /**
     * Creates the executor lazily; its single named thread runs every poll pass in order, so
     * passes never overlap.
     */
    private void checkForExecutorCreation() {
        if (mPollExecutor == null) {
            mPollExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "gp_status_poll_legacy");
                }
            });
        }
    }

    /**
     * Reads hours from the top byte, minutes from the second and seconds from the third, dropping
     * the low byte; for example, 0x01020300 gives 3600 + 120 + 3 = 3723 seconds.
     */
    private static int legacyPlaybackPositionToSeconds(long value) {
        int valInt = (int) value;
        int hours = (~0xFFFFFF & valInt) >> 24;
        int minutes = (0xFF0000 & valInt) >> 16;
        int seconds = (0xFF00 & valInt) >> 8;

        return hours * 60 * 60 + minutes * 60 + seconds;
    }

    /**
     * One poll pass. A task that throws is logged and the remaining tasks still run.
     */
    private class UpdateCameraState implements Runnable {
        private final ScheduledExecutorService mExecutor;

        UpdateCameraState(ScheduledExecutorService executor) {
            mExecutor = executor;
        }

        @Override
        public void run() {
            try {

                for(Callable<Void> task : mPollTasks){
                    try {
                        task.call();
                    } catch (Exception e) {
                        Log.e(TAG, "poll task fail", e);
                    }
                }

                // After doStop the executor of this pass is shut down. Scheduling on it would
                // throw, so the loop ends here.
                if (Thread.currentThread().isInterrupted() || mExecutor.isShutdown()) {
                    return;
                }

                // Each pass is scheduled only after the previous one finishes, so passes are 500
                // ms apart plus the time the tasks take.
                mExecutor.schedule(this, 500, TimeUnit.MILLISECONDS);
            } catch (Throwable t) {
                Log.e(TAG, "poll fail", t);
            }
        }

    }

    private CameraStatusStrategy  updateCameraStatusStrategy(int model) {
        // Model 1 uses the Hero2 strategy, models 2-4 the Mavericks one, all others the Indonesia one
        switch(model){
            case 1:
                return mHero2Strategy;
            case 2:
            case 3:
            case 4:
                return mMavericksStrategy;
            default:
                return mIndonesiaStrategy;
        }
    }

    /**
     * Integer mode codes from the camera, read by parseMode. No constant is defined for 6, so 6
     * and -1 fall to the default case there and become CameraModes.Unknown.
     */
    public static class CameraMode {
        public static final int CAM_MODE_UNKNOWN = -1;
        public static final int CAM_MODE_VIDEO = 0;
        public static final int CAM_MODE_PHOTO = 1;
        public static final int CAM_MODE_BURST = 2;
        public static final int CAM_MODE_TIMELAPSE = 3;
        public static final int CAM_MODE_SELF_TIMER = 4;
        public static final int CAM_MODE_PLAYBACK = 5;
        public static final int CAM_MODE_SETTINGS = 7;
        public static final int CAM_MODE_DUAL_MODE = 8;
    }

    /**
     * Reads the extended settings and applies them with updateFieldsExtended; a failed read is
     * logged and changes nothing.
     */
    public class MavericksCameraStatus implements CameraStatusStrategy {

        @Override
        public void getCameraSettings(GoProCamera gpCam, EnumSet<CameraFields> changedFields) {
            CamFields camFields;
            try {
                camFields = mConnection.getCameraSettingsExtended();
            } catch (Exception e) {
                Log.w(TAG, "FAIL: Camera Settings not received", e);
                return;
            }
            if (camFields != null) {
                updateFieldsExtended(gpCam, camFields, changedFields);
            }
        }
    }

    /**
     * Reads the basic settings and applies only the general fields, not the extended ones.
     */
    public class Hero2CameraStatus implements CameraStatusStrategy {

        @Override
        public void getCameraSettings(GoProCamera gpCam, EnumSet<CameraFields> changedFields) {
            CamFields camFields;
            try {
                camFields = mConnection.getCameraSettings();
            } catch (Exception e) {
                Log.w(TAG, "FAIL: Camera Settings not received", e);
                return;
            }
            if (camFields != null) {
                updateGeneralFields(gpCam, camFields, changedFields);
            }
        }
    }

    /**
     * Applies the Mavericks read first, then reads secondary settings only when the camera reports
     * 3D ready; a failed Mavericks read does not stop that step.
     */
    public class IndonesiaCameraStatus implements CameraStatusStrategy {
        private boolean mFirstUpdate = true;
        @Override
        public void getCameraSettings(GoProCamera gpCam, EnumSet<CameraFields> changedFields) {
            mMavericksStrategy.getCameraSettings(gpCam, changedFields);

            if(!gpCam.is3dReady()){
                //If the Dual Hero is not found then just return
                return;
            }

            Map<String, Number> secondaryFields;

            try {
                secondaryFields = mConnection.getSecondaryCameraSettings();
            } catch (Exception e) {
                Log.w(TAG, "FAIL: Secondary Camera Settings not received", e);
                return;
            }

            if(secondaryFields != null) {
            	updateSecondaryCameraSettings(gpCam, secondaryFields, changedFields);
            	if(mFirstUpdate) {
            		mFirstUpdate = false;
            	}
            }
        }
    }

}
