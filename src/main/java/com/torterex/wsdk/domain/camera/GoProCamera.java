package com.torterex.wsdk.domain.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.CameraSettingEnum;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.operation.IpAddressLookupCommand;
import com.torterex.wsdk.domain.camera.operation.control.GpControlGateway;
import com.torterex.wsdk.domain.camera.operation.media.GpMediaGateway;
import com.torterex.wsdk.domain.camera.operation.setup.GpSetupGateway;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.status.GpRadioInfo;
import com.torterex.wsdk.domain.camera.status.IRadioInfoState;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.StandardStatusCommand;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One connected camera. It sends commands through its command sender (it is one itself, so the
 * gateways route through it), keeps the state that the status updater reports (flags, counts,
 * settings and statuses), and tells its observers, on the main thread, which fields changed.
 * What the camera is (model, firmware, settings, capabilities) comes from its CameraDefinition.
 */
public class GoProCamera implements ICameraCommandSender {

    public static String TAG = GoProCamera.class.getSimpleName();

    /** The ids of the statuses kept as status values (CameraStatusIds), not as settings. */
    private static final Set<String> STATUS_IDS = readStatusIds();

    private final Context mContext;
    private final ICameraCommandSender mCommandSender;
    private final IStatusUpdater mStatusUpdater;
    private final IRadioInfoState mRadioInfoState;
    private final CameraDefinition mDefinition;
    private final ICameraNetworkMonitor mNetworkMonitor;
    private final CameraDefinition.VersionParseResult mVersion;
    private final GpControlGateway mControlGateway;
    private final GpSetupGateway mSetupGateway;
    private final GpMediaGateway mMediaGateway;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<CameraObserver> mObservers = new ArrayList<>();
    private final Map<String, GoProSetting> mSettings = new ArrayMap<>();
    private final HashMap<String, Number> mSettingValues = new HashMap<>();
    private final Map<String, Integer> mStatusValues = new ArrayMap<>();
    private final Set<String> mStatusTokens = new HashSet<>();
    private StandardStatusCommand mStatusCommand;

    private volatile CameraModes mMode = CameraModes.Unknown;

    private volatile boolean mCameraAttached;
    private volatile boolean mCameraBusy;
    private volatile boolean mCameraOn;
    private volatile boolean mCameraReady;
    private volatile boolean mBOSSReady;
    private volatile boolean mShutterOn;
    private volatile boolean mLocateOn;
    private volatile boolean mSdBusy;
    private volatile boolean mSdError;
    private volatile boolean mSdFull;
    private volatile boolean mSdMissing;
    private volatile boolean mPreviewSupported;
    private volatile boolean mLoopingOn;
    private volatile boolean mInOtaMode;
    private volatile boolean mProtuneDefaultVideo;
    private volatile boolean mProtuneDefaultPhoto;
    private volatile boolean mProtuneDefaultMultishot;

    private volatile int mWifiLevel;
    private volatile int mCameraBatteryLevel = -1;
    private volatile int mBacPacBatteryLevel;
    private volatile long mPhotosAvailable;
    private volatile long mPhotosOnCard;
    private volatile long mVideoAvailable;
    private volatile long mVideoOnCard;
    private volatile long mRemainingSpace = -1;
    private volatile int mPlayBackPosition;
    private volatile int mMultiShotCountdown;
    private volatile int mHiLightCount;

    private volatile Date mCameraTime;
    private volatile String mWlanSsid;
    private volatile String mBluetoothAddress;
    private volatile int mAnalyticsReady;
    private volatile int mWirelessPairStatusState;
    private volatile int mWirelessPairStatusType;

    public GoProCamera(Context context,
                       ICameraCommandSender commandSender,
                       IStatusUpdater statusUpdater,
                       IRadioInfoState radioInfoState,
                       CameraDefinition definition,
                       ICameraNetworkMonitor networkMonitor) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCommandSender = commandSender;
        mStatusUpdater = statusUpdater;
        mRadioInfoState = radioInfoState;
        mDefinition = definition;
        mNetworkMonitor = networkMonitor == null ? ICameraNetworkMonitor.EMPTY : networkMonitor;
        mVersion = CameraDefinition.parseCameraVersion(definition.getCameraFirmwareVersion());

        Collection<GoProSetting> settings = definition.Settings != null ? definition.Settings.SettingsFlatList : null;
        if (settings != null) {
            for (GoProSetting setting : settings) {
                mSettings.put(setting.getKey(), setting);
            }
        }

        // The gateways send through this camera, so they reach the sender it was built with.
        mControlGateway = new GpControlGateway(this, definition.getCameraModeMapper());
        mSetupGateway = new GpSetupGateway(this);
        mMediaGateway = new GpMediaGateway(this);
    }

    // ---- command sending ----

    @Override
    public boolean isCommandSupported(String atomicCommand) {
        return mCommandSender.isCommandSupported(atomicCommand);
    }

    @Override
    public boolean isCommandAvailable(String atomicCommand) {
        return mCommandSender.isCommandAvailable(atomicCommand);
    }

    @Override
    public void restartCommandSender() {
        mCommandSender.restartCommandSender();
    }

    @Override
    public void finish() {
        stopAllStatusUpdating();
        mCommandSender.finish();
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
        return mCommandSender.process(command);
    }

    public GpControlGateway getControlGateway() {
        return mControlGateway;
    }

    public GpSetupGateway getSetupGateway() {
        return mSetupGateway;
    }

    public GpMediaGateway getMediaGateway() {
        return mMediaGateway;
    }

    // ---- status updating ----

    /**
     * Starts a status subscription: while at least one is open, the camera's status command is
     * registered with the status updater, which keeps this camera's fields current.
     *
     * @return the token that ends this subscription in stopStatusUpdating
     */
    public synchronized String startStatusUpdating() {
        String token = UUID.randomUUID().toString();
        mStatusTokens.add(token);
        if (mStatusCommand == null) {
            mStatusCommand = new StandardStatusCommand(mContext, this, mDefinition.getCameraModeMapper(), mNetworkMonitor);
            mStatusUpdater.registerStatus(mStatusCommand);
        }
        return token;
    }

    /**
     * Ends the subscription of the token; the status command is unregistered once none is left.
     * An unknown or null token changes nothing.
     */
    public synchronized void stopStatusUpdating(String token) {
        mStatusTokens.remove(token);
        if (mStatusTokens.isEmpty()) {
            stopAllStatusUpdating();
        }
    }

    private synchronized void stopAllStatusUpdating() {
        mStatusTokens.clear();
        if (mStatusCommand != null) {
            mStatusUpdater.unregisterStatus(mStatusCommand, false);
            mStatusCommand = null;
        }
    }

    // ---- observers ----

    public void registerObserver(CameraObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void unregisterObserver(CameraObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public boolean isObserver(CameraObserver observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    /**
     * Tells every observer, on the main thread, which fields changed.
     */
    public void notifyObservers(EnumSet<CameraFields> changedFields) {
        final EnumSet<CameraFields> fields = EnumSet.copyOf(changedFields);
        final List<CameraObserver> observers;
        synchronized (mObservers) {
            observers = new ArrayList<>(mObservers);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraObserver observer : observers) {
                    observer.onDataChanged(fields);
                }
            }
        });
    }

    /**
     * Tells every observer that a status report arrived, whether or not any field changed: the
     * field set is empty.
     */
    public void notifyStatusObservers() {
        notifyObservers(EnumSet.noneOf(CameraFields.class));
    }

    // ---- identity and versions ----

    public String getGuid() {
        return mDefinition.getCameraGuid();
    }

    /** The camera's network name, or its model name when it has none. */
    public String getName() {
        CameraHardwareInfo info = mDefinition.getCameraInfo();
        return !TextUtils.isEmpty(info.getSsid()) ? info.getSsid() : info.ModelName;
    }

    /** The address of the camera on the Wi-Fi network it is reached over, or null. */
    public String getIpAddress() {
        CameraCommandResult<String> result = process(new IpAddressLookupCommand());
        return result.isSuccess() ? result.getData() : null;
    }

    public String getBacPacSSID() {
        return mDefinition.getCameraInfo().getSsid();
    }

    public int getModel() {
        return mDefinition.getCameraInfo().getModelNumber();
    }

    /** The model part of the firmware version, e.g. "HD4.01", or "" when it cannot be read. */
    public String getModelString() {
        return mVersion != null ? mVersion.modelString : "";
    }

    public String getCameraVersion() {
        return mDefinition.getCameraFirmwareVersion();
    }

    /** The numeric part of the firmware version, or null when it cannot be read. */
    public GpVersion getCameraVersionObj() {
        return mVersion != null ? mVersion.gpVersion : null;
    }

    /** The firmware version of a Dual Hero BacPac, as its last status gave it. */
    public GpVersion getDualHeroBacPacVersion() {
        return new GpVersion(getSettingInt("dual_hero_bacpac_major_version", 0),
                getSettingInt("dual_hero_bacpac_minor_version", 0), 0);
    }

    public String getWiFiFwVersion() {
        return mDefinition.getCameraInfo().getWifiFirmwareVersion();
    }

    public GpRadioInfo getRadioInfo(GpNetworkType networkType) {
        return mRadioInfoState.getRadioInfo(networkType);
    }

    public boolean isHlsSupported() {
        return hasCapability(CameraCapability.HAS_HLS);
    }

    public boolean isLtpSupported() {
        return hasCapability(CameraCapability.HAS_LTP);
    }

    public boolean isVariableLengthLTPSupported() {
        return hasCapability(CameraCapability.VARIABLE_LENGTH_LTP);
    }

    private boolean hasCapability(CameraCapability capability) {
        EnumSet<CameraCapability> capabilities = mDefinition.getCapabilities();
        return capabilities != null && capabilities.contains(capability);
    }

    /** How much preview stream is buffered before it plays, in microseconds. */
    public long getPreviewStreamBufferingThresholdUs() {
        return mDefinition.getBufferingThreshold();
    }

    // ---- settings ----

    public GoProSetting findSetting(String key) {
        synchronized (mSettings) {
            return mSettings.get(key);
        }
    }

    /** The label of the setting's selected option, or "" when the camera has no such setting. */
    public String getSettingSelectedText(String key) {
        GoProSetting setting = findSetting(key);
        return setting != null ? setting.getSelectedName() : "";
    }

    /**
     * The setting's selected value; for a value the camera reports without a setting model, the
     * reported value; -1 when there is neither.
     */
    public int getSettingSelectedValue(String key) {
        GoProSetting setting = findSetting(key);
        if (setting != null && setting.getSelectedOption() != null) {
            return setting.getSelectedValue();
        }
        return getSettingInt(key, -1);
    }

    /** A copy of every setting value the camera has reported, keyed by setting id. */
    public HashMap<String, Number> getExtendedSettings() {
        synchronized (mSettings) {
            return new HashMap<>(mSettingValues);
        }
    }

    /** The camera's blacklists, which hide options that the current settings do not allow. */
    public List<SettingBlackList> getFilters() {
        List<SettingBlackList> filters = mDefinition.Settings != null ? mDefinition.Settings.Filters : null;
        return filters != null ? filters : Collections.<SettingBlackList>emptyList();
    }

    /**
     * Takes reported setting values. Each setting whose value changed selects the matching
     * option, and the blacklists are applied again.
     *
     * @return whether any value changed
     */
    public boolean updateSettings(Map<String, Number> settings, EnumSet<CameraFields> changedFields) {
        boolean changed = false;
        synchronized (mSettings) {
            for (Map.Entry<String, Number> entry : settings.entrySet()) {
                Number value = entry.getValue();
                if (value == null) {
                    continue;
                }
                Number old = mSettingValues.get(entry.getKey());
                if (old != null && old.intValue() == value.intValue()) {
                    continue;
                }
                mSettingValues.put(entry.getKey(), value);
                GoProSetting setting = mSettings.get(entry.getKey());
                if (setting != null) {
                    setting.setSelectedValue(value.intValue());
                }
                changed = true;
            }
            if (changed) {
                applyFilters();
            }
        }
        return changed;
    }

    /** Sets one setting value, as if the camera had reported it. */
    public void updateSettingValue(String key, int value) {
        Map<String, Number> setting = new ArrayMap<>();
        setting.put(key, value);
        updateSettings(setting, EnumSet.noneOf(CameraFields.class));
    }

    /** Stores a flag among the setting values, as 1 or 0. */
    public void setBooleanSetting(String key, boolean value) {
        synchronized (mSettings) {
            mSettingValues.put(key, value ? 1 : 0);
        }
    }

    /**
     * Keeps the value of a status this camera tracks by id (see CameraStatusIds).
     *
     * @return false when the id is not such a status, so the caller treats it as a setting
     */
    public boolean updateStatusField(String statusId, int value) {
        if (!STATUS_IDS.contains(statusId)) {
            return false;
        }
        synchronized (mStatusValues) {
            mStatusValues.put(statusId, value);
        }
        return true;
    }

    private void applyFilters() {
        List<SettingBlackList> filters = getFilters();
        for (GoProSetting setting : mSettings.values()) {
            boolean affected = false;
            for (SettingBlackList filter : filters) {
                if (filter.isAffecting(setting.getKey())) {
                    filter.syncBlackLists(setting, mSettingValues);
                    affected = true;
                }
            }
            if (affected) {
                setting.notifyOptionsChanged();
                setting.checkVisibility();
            }
        }
    }

    private int getSettingInt(String key, int defaultValue) {
        synchronized (mSettings) {
            Number value = mSettingValues.get(key);
            return value != null ? value.intValue() : defaultValue;
        }
    }

    private boolean isSettingOn(String key) {
        return getSettingInt(key, 0) > 0;
    }

    // ---- mode ----

    public CameraModes getMode() {
        return mMode;
    }

    public void setMode(CameraModes mode) {
        mMode = mode;
    }

    public CameraModes.ModeGroup getModeGroup(CameraModes mode) {
        return mDefinition.getCameraModeMapper().getModeGroup(mode);
    }

    // ---- state flags ----

    public boolean isCameraAttached() {
        return mCameraAttached;
    }

    public void setCameraAttached(boolean attached) {
        mCameraAttached = attached;
    }

    public boolean isCameraBusy() {
        return mCameraBusy;
    }

    public void setCameraBusy(boolean busy) {
        mCameraBusy = busy;
    }

    public boolean isCameraOn() {
        return mCameraOn;
    }

    public void setCameraOn(boolean on) {
        mCameraOn = on;
    }

    public boolean isCameraReady() {
        return mCameraReady;
    }

    public void setCameraReady(boolean ready) {
        mCameraReady = ready;
    }

    public boolean isBOSSReady() {
        return mBOSSReady;
    }

    public void setBOSSReady(boolean ready) {
        mBOSSReady = ready;
    }

    public boolean isShutterOn() {
        return mShutterOn;
    }

    public void setShutterOn(boolean on) {
        mShutterOn = on;
    }

    public boolean isLocateOn() {
        return mLocateOn;
    }

    public void setLocateOn(boolean on) {
        mLocateOn = on;
    }

    public boolean isSdBusy() {
        return mSdBusy;
    }

    public void setSdBusy(boolean busy) {
        mSdBusy = busy;
    }

    public boolean isSdError() {
        return mSdError;
    }

    public void setSdError(boolean error) {
        mSdError = error;
    }

    public boolean isSdFull() {
        return mSdFull;
    }

    public void setSdFull(boolean full) {
        mSdFull = full;
    }

    public boolean isSdMissing() {
        return mSdMissing;
    }

    public void setSdMissing(boolean missing) {
        mSdMissing = missing;
    }

    public boolean isPreviewSupported() {
        return mPreviewSupported;
    }

    public void setPreviewSupported(boolean supported) {
        mPreviewSupported = supported;
    }

    public boolean isLoopingOn() {
        return mLoopingOn;
    }

    public void setIsLoopingOn(boolean on) {
        mLoopingOn = on;
    }

    public boolean isInOtaMode() {
        return mInOtaMode;
    }

    public void setIsInOtaMode(boolean inOtaMode) {
        mInOtaMode = inOtaMode;
    }

    public boolean isProtuneDefaultVideo() {
        return mProtuneDefaultVideo;
    }

    public void setIsProtuneDefaultVideo(boolean isDefault) {
        mProtuneDefaultVideo = isDefault;
    }

    public boolean isProtuneDefaultPhoto() {
        return mProtuneDefaultPhoto;
    }

    public void setIsProtuneDefaultPhoto(boolean isDefault) {
        mProtuneDefaultPhoto = isDefault;
    }

    public boolean isProtuneDefaultMultishot() {
        return mProtuneDefaultMultishot;
    }

    public void setIsProtuneDefaultMultishot(boolean isDefault) {
        mProtuneDefaultMultishot = isDefault;
    }

    /** Whether the camera can stream a preview now (a reported flag). */
    public boolean isPreviewAvailable() {
        return isSettingOn("is_preview_available");
    }

    /** Whether the camera is streaming a preview (a reported flag). */
    public boolean isPreviewOn() {
        return isSettingOn("is_preview_active");
    }

    public boolean isProtuneOn() {
        return getSettingSelectedValue(CameraSettingEnum.VIDEO_PROTUNE) > 0;
    }

    /** Whether a 3D pair of cameras is ready (a Dual Hero flag). */
    public boolean is3dReady() {
        return isSettingOn("camera_3D_ready");
    }

    /** Whether the two cameras of a 3D pair do not match (a Dual Hero flag). */
    public boolean is3dCamerasIncompatible() {
        return isSettingOn("camera_3D_incompatible");
    }

    // ---- levels and counts ----

    public int getWifiLevel() {
        return mWifiLevel;
    }

    public void setWifiLevel(int level) {
        mWifiLevel = level;
    }

    /**
     * The battery level as the camera reports it: 0 to 3 bars and 4 while charging, or on model 1
     * a percentage with bit 7 set while charging. -1 until reported.
     */
    public int getCameraBatteryLevelRaw() {
        return mCameraBatteryLevel;
    }

    /**
     * The battery level in bars, 0 (empty) to 3 (full); a charging battery counts as full. -1
     * until reported.
     */
    public int getCameraBatteryLevel() {
        int raw = mCameraBatteryLevel;
        if (raw < 0) {
            return raw;
        }
        if (getModel() == 1) {
            if ((raw & 0x80) != 0) {
                return 3;
            }
            int percent = raw & 0x7f;
            return percent < 10 ? 0 : percent < 40 ? 1 : percent < 70 ? 2 : 3;
        }
        return Math.min(raw, 3);
    }

    public void setCameraBatteryLevel(int level) {
        mCameraBatteryLevel = level;
    }

    public int getBacPacBatteryLevel() {
        return mBacPacBatteryLevel;
    }

    public void setBacPacBatteryLevel(int level) {
        mBacPacBatteryLevel = level;
    }

    public long getPhotosAvailable() {
        return mPhotosAvailable;
    }

    public void setPhotosAvailable(long count) {
        mPhotosAvailable = count;
    }

    public long getPhotosOnCard() {
        return mPhotosOnCard;
    }

    public void setPhotosOnCard(long count) {
        mPhotosOnCard = count;
    }

    /** Minutes of video that still fit on the card. */
    public long getVideoAvailable() {
        return mVideoAvailable;
    }

    public void setVideoAvailable(long minutes) {
        mVideoAvailable = minutes;
    }

    public long getVideoOnCard() {
        return mVideoOnCard;
    }

    public void setVideoOnCard(long count) {
        mVideoOnCard = count;
    }

    /** Space left on the card, -1 until reported. */
    public long getRemainingSpace() {
        return mRemainingSpace;
    }

    public void setRemainingSpace(long remaining) {
        mRemainingSpace = remaining;
    }

    /** Seconds recorded so far, or the self-timer countdown. */
    public int getPlayBackPosition() {
        return mPlayBackPosition;
    }

    public void setPlayBackPosition(long seconds) {
        mPlayBackPosition = (int) seconds;
    }

    public int getMultiShotCountdown() {
        return mMultiShotCountdown;
    }

    public void setMultiShotCountdown(long countdown) {
        mMultiShotCountdown = (int) countdown;
    }

    public int getHiLightCount() {
        return mHiLightCount;
    }

    public void setHiLightCount(int count) {
        mHiLightCount = count;
    }

    public int getSecondaryCameraBatteryLevel() {
        return getSettingInt("secondary_camera_battery_level", 0);
    }

    public int getSecondaryCameraAvailablePhotoCount() {
        return getSettingInt("secondary_camera_available_photo_count", 0);
    }

    public int getSecondaryCameraAvailableVideoMinutes() {
        return getSettingInt("secondary_camera_available_video_minutes", 0);
    }

    public int getSecondaryCameraStoredPhotoCount() {
        return getSettingInt("secondary_camera_stored_photo_count", 0);
    }

    public int getSecondaryCameraStoredVideoCount() {
        return getSettingInt("secondary_camera_stored_video_count", 0);
    }

    // ---- other reported values ----

    public void setCameraTime(Date time) {
        mCameraTime = time;
    }

    /** @return whether the SSID changed */
    public boolean setWlanSSID(String ssid) {
        if (TextUtils.equals(mWlanSsid, ssid)) {
            return false;
        }
        mWlanSsid = ssid;
        return true;
    }

    public void setBluetoothAddress(String address) {
        mBluetoothAddress = address;
    }

    /** @return whether the value changed */
    public boolean setAnalyticsReady(int ready) {
        if (mAnalyticsReady == ready) {
            return false;
        }
        mAnalyticsReady = ready;
        return true;
    }

    /** @return whether the value changed */
    public boolean setWirelessPairStatusState(int state) {
        if (mWirelessPairStatusState == state) {
            return false;
        }
        mWirelessPairStatusState = state;
        return true;
    }

    /** @return whether the value changed */
    public boolean setWirelessPairStatusType(int type) {
        if (mWirelessPairStatusType == type) {
            return false;
        }
        mWirelessPairStatusType = type;
        return true;
    }

    private static Set<String> readStatusIds() {
        Set<String> ids = new HashSet<>();
        for (Field field : CameraStatusIds.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    String id = (String) field.get(null);
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "status id " + field.getName(), e);
                }
            }
        }
        return ids;
    }
}
