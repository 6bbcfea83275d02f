/*
 * Keeps a camera object's status fields current from three sources: a JSON status poll over HTTP,
 * a legacy HTTP poll task, and status and setting notifications over BLE. The JSON poll and the
 * BLE listener both feed values through StatusUpdateHelper, which compares each value with the
 * camera's current one, writes any change, collects the affected CameraFields, and passes ids it
 * does not handle on as setting changes for the camera's updateSettings. A bitmask of registered
 * updater types controls local broadcast receivers for radio state and power state, plus an
 * optional Wi-Fi signal level receiver. These receivers are registered when the mask leaves zero
 * and unregistered when it returns to zero. Each register call attaches a poll task or BLE
 * listener to the given updater, and the matching unregister call detaches it.
 */
package com.torterex.wsdk.domain.camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.common.GPBroadcastUtils;
import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraFwupdateOtaStatus;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.RadioStateEnum;
import com.torterex.wsdk.domain.camera.constants.SdCardStatus;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattResult;
import com.torterex.wsdk.domain.camera.network.ble.BleGattWriteAndGetResultRequest;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BlePacketParser;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves all three transports, and each transport keeps its own copy of the helper
 * state (mode group, last time string, stream counter), so values from one path do not affect
 * comparisons on the other.
 */
public class StandardStatusCommand extends StatusCommandBase {
    private static final String TAG = StandardStatusCommand.class.getSimpleName();

    private static final boolean DEBUG_LOG_BLE = false;
    private static final boolean DEBUG_LOG_WIFI = true;
    private static final boolean DEBUG_LOG_BLE_STATUS_UPDATES = false;

    /**
     * Distinct single bits, so they can be OR-ed into mUpdatersRegistered and cleared one by one
     * without touching the other types.
     */
    private static final int UPDATER_TYPE_BLE = 0x01;
    private static final int UPDATER_TYPE_WIFI = 0x02;
    private static final int UPDATER_TYPE_LEGACY = 0x04;

    /**
     * Number of consecutive "supported" reports for status 55 after which preview is marked
     * supported even while the camera reports busy.
     */
    private static final int SEQUENTIAL_STREAM_SUPPORTED_LIMIT = 3;

    private final Context mContext;
    private final GoProCamera mCamera;
    private final UpdateStatusGpControl mGpControlStatus;
    private final UpdateStatusLegacy mLegacyStatus;
    /**
     * Holds the BLE listener currently attached; getAndSet swaps it atomically so a replaced or
     * removed listener is unregistered exactly once.
     */
    private final AtomicReference<BleStatusUpdateListenerBase> mBleStatusUpdateListener =
            new AtomicReference<BleStatusUpdateListenerBase>();
    private final IBleStatusUpdateListenerFactory mBleStatusListenerFactory;
    /**
     * Bitmask of UPDATER_TYPE_* values that are registered right now; the same object also serves
     * as the lock for the register and unregister bookkeeping.
     */
    private final AtomicInteger mUpdatersRegistered = new AtomicInteger(0);
    private final CameraNetworkStatusReceiver mRadioStateListener;
    /**
     * Null when the network monitor does not want Wi-Fi strength tracked; every Wi-Fi level
     * register and unregister then does nothing.
     */
    private final BroadcastReceiver mWifiLevelReceiver;
    private final BroadcastReceiver mCameraPowerStateChangeListener;
    private final IWifiLevelReceiverFactory mWifiLevelReceiverFactory;

    public StandardStatusCommand(Context appContext,
                                 GoProCamera camera,
                                 ICameraModeMapper modeMapper,
                                 ICameraNetworkMonitor cameraNetworkMonitor) {
        // Each BLE register call gets a fresh listener from this factory, so that listener's mode
        // group, time string and stream counter start from their initial values on every BLE
        // registration.
        this(appContext, camera, modeMapper, new IBleStatusUpdateListenerFactory() {
            @Override
            public BleStatusUpdateListenerBase createListener(BleStatusUpdater updater) {
                return new BleStandardStatusUpdateListener(camera, modeMapper, updater);
            }
        }, cameraNetworkMonitor, createDefaultWifiLevelReceiverFactory());
    }

    /**
     * Package-private so the BLE listener factory and Wi-Fi receiver factory can be supplied from
     * outside; the public constructor passes the default implementations.
     */
    StandardStatusCommand(Context appContext,
                          GoProCamera camera,
                          ICameraModeMapper modeMapper,
                          IBleStatusUpdateListenerFactory bleStatusUpdateListenerFactory,
                          ICameraNetworkMonitor cameraNetworkMonitor,
                          IWifiLevelReceiverFactory wifiLevelReceiverFactory) {
        mContext = appContext;
        mCamera = camera;
        mGpControlStatus = new UpdateStatusGpControl(camera, modeMapper, GPCONTROL_STATUS_URL);
        mLegacyStatus = new UpdateStatusLegacy(camera);
        mBleStatusListenerFactory = bleStatusUpdateListenerFactory;
        // Both receivers are created up front but only registered with the broadcast manager once
        // the first updater type is registered.
        mRadioStateListener = createRadioStateListener();
        mCameraPowerStateChangeListener = createCameraPowerStateChangeListener();
        // The receiver and its factory are kept together or not at all, since
        // registerWifiLevelReceiver and unregisterWifiLevelReceiver use the factory only after
        // checking the receiver is non-null.
        if (cameraNetworkMonitor.shouldMonitorWifiStrength()) {
            mWifiLevelReceiverFactory = wifiLevelReceiverFactory;
            mWifiLevelReceiver = wifiLevelReceiverFactory.create(camera);
        } else {
            mWifiLevelReceiverFactory = null;
            mWifiLevelReceiver = null;
        }
    }

    @Override
    public int getStatusId() {
        return CameraStatusEnum.STANDARD;
    }

    /**
     * Attaching a new BLE updater replaces any listener from an earlier registration; the old
     * listener is unregistered before the new one sends its own register requests.
     */
    @Override
    public void register(BleStatusUpdater updater) {
        // The base class registration runs before the listener is created, and the BLE bit is
        // added to the mask only after the listener has registered.
        super.register(updater);
        BleStatusUpdateListenerBase listener = mBleStatusListenerFactory.createListener(updater);
        BleStatusUpdateListenerBase oldListener = mBleStatusUpdateListener.getAndSet(listener);
        if (oldListener != null) {
            oldListener.unregister();
        }
        listener.register();
        onStatusUpdaterRegistered(UPDATER_TYPE_BLE);
    }

    /**
     * Tears down in the reverse order of register: the listener first, then the base class, then
     * the mask bit, which may stop the broadcast receivers if no other updater type remains.
     */
    @Override
    public void unregister(BleStatusUpdater updater) {
        BleStatusUpdateListenerBase listener = mBleStatusUpdateListener.getAndSet(null);
        if (listener != null) {
            listener.unregister();
        }
        super.unregister(updater);
        onStatusUpdaterUnregistered(UPDATER_TYPE_BLE);
    }

    /**
     * The updater is stored on the poll task before the task is added, because call() reads
     * mUpdater for its HTTP client and for the poll interval.
     */
    @Override
    public void register(GpControlHttpStatusUpdater updater) {
        if (DEBUG_LOG_WIFI) Log.d(TAG, "register: " + updater.getClass().getSimpleName());
        mGpControlStatus.setUpdater(updater);
        updater.addPollTask(mGpControlStatus);
        onStatusUpdaterRegistered(UPDATER_TYPE_WIFI);
    }

    /**
     * The task keeps its updater reference after removal; only the poll task and the mask bit are
     * dropped.
     */
    @Override
    public void unregister(GpControlHttpStatusUpdater updater) {
        if (DEBUG_LOG_WIFI) Log.d(TAG, "unregister: " + updater.getClass().getSimpleName());
        updater.removePollTask(mGpControlStatus);
        onStatusUpdaterUnregistered(UPDATER_TYPE_WIFI);
    }

    /**
     * Same order as the JSON path: setUpdater first, because UpdateStatusLegacy.call() calls the
     * stored updater directly.
     */
    @Override
    public void register(LegacyHttpStatusUpdater updater) {
        mLegacyStatus.setUpdater(updater);
        updater.addPollTask(mLegacyStatus);
        onStatusUpdaterRegistered(UPDATER_TYPE_LEGACY);
    }

    @Override
    public void unregister(LegacyHttpStatusUpdater updater) {
        updater.removePollTask(mLegacyStatus);
        onStatusUpdaterUnregistered(UPDATER_TYPE_LEGACY);
    }

    /**
     * The %1$s placeholder is filled with the camera's IP address on every poll, so a changed
     * address is picked up on the next call.
     */
    private static final String GPCONTROL_STATUS_URL = "http://%1$s:8080/gp/gpControl/status";

    /**
     * Poll task run by the HTTP updater: fetches the JSON status, applies it to the camera through
     * StatusUpdateHelper, and notifies observers of what changed.
     */
    static class UpdateStatusGpControl implements Callable<Void> {
        private static final String TAG =
                GpControlHttpStatusUpdater.TAG + "." + UpdateStatusGpControl.class.getSimpleName();

        private static final String KEY_SETTINGS = "settings";
        private static final String KEY_STATUS = "status";
        private static final String KEY_STATE = "state";
        private static final String KEY_SHUTDOWN = "shutdown_pending";

        /**
         * Number of back-to-back timeouts after which the camera is considered powered off.
         */
        private static final int SEQUENTIAL_STATUS_TIMEOUT_LIMIT = 3;

        /**
         * Reset to zero by each fully parsed response; timeouts increment it, and other failures
         * leave it unchanged.
         */
        private final AtomicInteger mSequentialStatusTimeouts = new AtomicInteger(0);
        private final GoProCamera mCamera;
        private final String mStatusUrl;
        /**
         * Last value of status 43, kept across polls so status 44 can be combined with it; -1
         * makes the first reported group count as a change.
         */
        private final AtomicInteger mModeGroup = new AtomicInteger(-1);
        private final AtomicReference<String> mCameraTime =
                new AtomicReference<String>("%00%00%00%00%00%00");
        /**
         * Counts consecutive "supported" values of status 55 across polls; see
         * handleStreamSupported.
         */
        private final AtomicInteger mSequentialStreamSupported = new AtomicInteger(0);
        private final ICameraModeMapper mCameraModeMapper;
        private GpControlHttpStatusUpdater mUpdater;

        public UpdateStatusGpControl(final GoProCamera camera,
                                     ICameraModeMapper cameraModeMapper,
                                     String url) {
            mCamera = camera;
            mStatusUrl = url;
            mCameraModeMapper = cameraModeMapper;
        }

        public void setUpdater(GpControlHttpStatusUpdater updater) {
            mUpdater = updater;
        }

        /**
         * A new helper is built on each poll, but it writes through to this task's atomic fields,
         * so mode group, time and stream counter persist between polls.
         */
        @Override
        public Void call() {
            StatusUpdateHelper helper = new StatusUpdateHelper(mCamera, mCameraModeMapper,
                    mModeGroup, mCameraTime, mSequentialStreamSupported);
            EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
            try {
                // Locale.US keeps the formatting independent of the device locale.
                String statusUrl = String.format(Locale.US, mStatusUrl, mCamera.getIpAddress());
                // Passes 5000 as the timeout argument; a socket or connect timeout lands in the
                // first catch below, any other failure in the second.
                final Pair<byte[], ?> response =
                        mUpdater.getIHttpClient().sendGETHttpResponse(statusUrl, 5000);

                // Reached only after a response arrives, so a successful poll marks the camera
                // ready, attached and on before the body is read.
                helper.setAlwaysTrueStaii(changedFields);

                // Collects both the settings object and any status id the helper does not map to a
                // camera field; all of it goes to updateSettings in one call.
                final ArrayMap<String, Number> settingChanges = new ArrayMap<String, Number>();
                final JSONObject root = new JSONObject(new String(response.first));

                // A pending shutdown overrides the power-on that setAlwaysTrueStaii just applied,
                // because it runs afterwards.
                JSONObject state = root.optJSONObject(KEY_STATE);
                if (state != null && state.optBoolean(KEY_SHUTDOWN)) {
                    mCamera.setCameraOn(false);
                    changedFields.add(CameraFields.CameraPower);
                }

                JSONObject status = root.optJSONObject(KEY_STATUS);
                if (status == null) {
                    if (DEBUG_LOG_WIFI) Log.v(TAG, "gpControl couldn't find status");
                } else {
                    // Status ids are visited in the order JSONObject.names() returns them; status
                    // 44 uses whatever mode group status 43 has stored so far.
                    JSONStatusValueParser parser = new JSONStatusValueParser(status);
                    while (parser.parse()) {
                        // Status 60 carries the next poll interval
                        if ("60".equals(parser.getStatusId())) {
                            final int nextPollInterval = parser.getInt(0);
                            if (mUpdater != null) {
                                mUpdater.setPollInterval(nextPollInterval);
                            }
                        } else {
                            helper.processCameraStatusUpdate(changedFields, settingChanges,
                                    parser.getStatusId(), parser);
                        }
                    }
                }
                JSONObject settings = root.optJSONObject(KEY_SETTINGS);
                if (settings == null) {
                    if (DEBUG_LOG_WIFI) Log.v(TAG, "gpControl couldn't find settings");
                } else {
                    // Every setting key is copied; a value that is not a number becomes 0 through
                    // optInt's default.
                    JSONArray names = settings.names();
                    for (int i = 0, len = names.length(); i < len; ++i) {
                        final String key = names.getString(i);
                        settingChanges.put(key, settings.optInt(key, 0));
                    }
                }
                // When updateSettings returns true, both general field groups are marked so
                // observers of either group refresh.
                if (mCamera.updateSettings(settingChanges, changedFields)) {
                    changedFields.add(CameraFields.General);
                    changedFields.add(CameraFields.GeneralExtended);
                }

                // Only a response that parses all the way through resets the timeout streak.
                mSequentialStatusTimeouts.set(0);
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                handleTimeout(mCamera);
            } catch (Exception e) {
                if (DEBUG_LOG_WIFI) {
                    Log.v(TAG, "gpControl status failed, " + e.getMessage());
                }
            } finally {
                // Observers get only the fields collected so far; an empty set sends no field
                // notification.
                if (changedFields.size() > 0) {
                    mCamera.notifyObservers(changedFields);
                }
                // Status observers are notified after every poll, including failed ones.
                mCamera.notifyStatusObservers();
            }

            return null;
        }

        /**
         * Turns the camera off after repeated timeouts, but only while the phone's current network
         * is a camera network.
         */
        private void handleTimeout(final GoProCamera camera) {
            // The counter is incremented before the network check, and it is not reset here, so
            // each timeout after the third also passes the first condition; for example timeouts
            // one and two do nothing, the third powers the camera off.
            if (mSequentialStatusTimeouts.incrementAndGet() >= SEQUENTIAL_STATUS_TIMEOUT_LIMIT
                    && mUpdater.isCurrentNetworkACamera()) {
                EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
                if (camera.isCameraOn()) {
                    camera.setCameraOn(false);
                    changedFields.add(CameraFields.CameraPower);
                }
                // The set can only hold CameraPower here, so notifying with a fresh set of that
                // one field sends the same thing.
                if (changedFields.size() > 0) {
                    camera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
                }
            }
        }

        /**
         * Adapts a JSON status object to IStatusValueParser by walking its key names with a
         * cursor; each getter reads the value stored under the current key.
         */
        private static class JSONStatusValueParser implements IStatusValueParser {
            int mCurrentIndex;
            final JSONObject mStatus;

            public JSONStatusValueParser(final JSONObject status) {
                mStatus = status;
                // Starts before the first key so the first parse() moves to index 0.
                mCurrentIndex = -1;
            }

            /**
             * Advances first, then reports whether the cursor is still inside the key list;
             * callers must call parse() before any getter.
             */
            @Override
            public boolean parse() {
                mCurrentIndex += 1;
                return mCurrentIndex < mStatus.names().length();
            }

            /**
             * Returns an empty string when the key at the cursor cannot be read, which then
             * matches no branch in processCameraStatusUpdate.
             */
            @Override
            public String getStatusId() {
                try {
                    return mStatus.names().getString(mCurrentIndex);
                } catch (JSONException e) {
                    Log.e(TAG, "getStatusId(): error", e);
                }
                return "";
            }

            /**
             * Looks the value up by the current key, so a missing or non-numeric value yields the
             * default.
             */
            @Override
            public int getInt(int defaultVal) {
                return mStatus.optInt(getStatusId(), defaultVal);
            }

            @Override
            public String getString(String defaultVal) {
                return mStatus.optString(getStatusId(), defaultVal);
            }

            @Override
            public long getLong(long defaultVal) {
                return mStatus.optLong(getStatusId(), defaultVal);
            }
        }
    }

    /**
     * Poll task for the legacy HTTP path; all parsing is left to the updater's fetchState.
     */
    static class UpdateStatusLegacy implements Callable<Void> {
        private final GoProCamera mCamera;
        private LegacyHttpStatusUpdater mUpdater;

        public UpdateStatusLegacy(GoProCamera camera) {
            mCamera = camera;
        }

        public void setUpdater(LegacyHttpStatusUpdater updater) {
            mUpdater = updater;
        }

        /**
         * Requires setUpdater to have been called; register(LegacyHttpStatusUpdater) does that
         * before adding the task.
         */
        @Override
        public Void call() {
            mUpdater.fetchState(mCamera);
            return null;
        }
    }

    /**
     * Common view over JSON and BLE status data so processCameraStatusUpdate can read ids and
     * typed values the same way from both transports.
     */
    private interface IStatusValueParser {
        boolean parse();
        String getStatusId();
        int getInt(int defaultVal);
        String getString(String defaultVal);
        long getLong(long defaultVal);
    }

    /**
     * Applies single status values to the camera; it keeps no state of its own beyond the atomics
     * passed in, which belong to the poll task or BLE listener that created it.
     */
    private static class StatusUpdateHelper {
        private final GoProCamera mCamera;
        private final ICameraModeMapper mCameraModeMapper;
        private final AtomicInteger mModeGroupValue;
        private final AtomicInteger mSequentialStreamSupported;
        private final AtomicReference<String> mCameraTime;

        /**
         * The atomic arguments are shared with the caller, so updates made here survive after this
         * short-lived helper is discarded.
         */
        StatusUpdateHelper(GoProCamera camera,
                           ICameraModeMapper cameraModeMapper,
                           AtomicInteger modeGroupValue,
                           AtomicReference<String> cameraTime,
                           AtomicInteger sequentialStreamSupported) {
            mCamera = camera;
            mModeGroupValue = modeGroupValue;
            mSequentialStreamSupported = sequentialStreamSupported;
            mCameraTime = cameraTime;
            mCameraModeMapper = cameraModeMapper;
        }

        /**
         * Sets the ready, attached and on flags whenever a status source is live; each flag adds
         * its field group only when it was actually false.
         */
        void setAlwaysTrueStaii(EnumSet<CameraFields> changedFields) {
            if (!mCamera.isCameraReady()) {
                mCamera.setCameraReady(true);
                changedFields.add(CameraFields.CameraReady);
            }

            if (!mCamera.isBOSSReady()) {
                mCamera.setBOSSReady(true);
                changedFields.add(CameraFields.CameraReady);
            }

            if (!mCamera.isCameraAttached()) {
                mCamera.setCameraAttached(true);
                changedFields.add(CameraFields.CameraPower);
            }

            if (!mCamera.isCameraOn()) {
                mCamera.setCameraOn(true);
                changedFields.add(CameraFields.CameraPower);
            }

            // The two preview flags are set as named boolean settings and add no changed field.
            if (!mCamera.isPreviewAvailable()) {
                mCamera.setBooleanSetting("is_preview_available", true);
            }

            if (!mCamera.isPreviewOn()) {
                mCamera.setBooleanSetting("is_preview_active", true);
            }

            // Looping is switched off on each call where it is on, marking the extended general
            // group.
            if (mCamera.isLoopingOn()) {
                mCamera.setIsLoopingOn(false);
                changedFields.add(CameraFields.GeneralExtended);
            }
        }

        /**
         * Handles one status id and value: known ids update a camera field when the value differs,
         * other ids go to updateStatusField or, failing that, into settingChanges.
         */
        void processCameraStatusUpdate(EnumSet<CameraFields> changedFields,
                                       Map<String, Number> settingChanges,
                                       String statusId,
                                       IStatusValueParser parser) {
            // Starts true only if both general groups are already in the set, in which case
            // re-adding them at the end changes nothing.
            boolean isGeneralChanged = changedFields.contains(CameraFields.General) &&
                    changedFields.contains(CameraFields.GeneralExtended);

            // Status 40 is read as a string and returns early, so it never touches the general
            // groups or reads an int value.
            if ("40".equals(statusId)) {
                String cameraTime = parser.getString(statusId);
                // The camera time is parsed only when the raw string differs from the last one
                // seen, which avoids repeated parsing of an unchanged time.
                if (!TextUtils.equals(mCameraTime.get(), cameraTime)) {
                    mCameraTime.set(cameraTime);
                    mCamera.setCameraTime(parseDateTime(cameraTime));
                    changedFields.add(CameraFields.BatteryLevelsAndTime);
                }
                return;
            }

            // Read once for the branches below; the branches that need 64-bit or string values
            // read them again through the parser.
            int statusIntVal = parser.getInt(0);

            if ("8".equals(statusId)) {
                boolean isNewCameraBusy = statusIntVal > 0;
                if (mCamera.isCameraBusy() != isNewCameraBusy) {
                    mCamera.setCameraBusy(isNewCameraBusy);
                    isGeneralChanged = true;
                }
            } else if ("10".equals(statusId)) {
                boolean isNewShutterState = statusIntVal > 0;
                if (mCamera.isShutterOn() != isNewShutterState) {
                    mCamera.setShutterOn(isNewShutterState);
                    isGeneralChanged = true;
                }
            } else if ("43".equals(statusId)) {
                // A new group is combined with the sub-value of the camera's current mode, so the
                // mode stays consistent even before status 44 arrives.
                if (statusIntVal != mModeGroupValue.get()) {
                    mModeGroupValue.set(statusIntVal);
                    Pair<?, Integer> pair = mCameraModeMapper.getModeValue(mCamera.getMode());
                    CameraModes newMode =
                            mCameraModeMapper.readModeFromValues(statusIntVal, pair.second);
                    mCamera.setMode(newMode);
                    changedFields.add(CameraFields.Mode);
                    isGeneralChanged = true;
                }
            } else if ("44".equals(statusId)) {
                // Uses the stored group from the latest status 43; while none has been seen the
                // group is still -1.
                CameraModes newMode =
                        mCameraModeMapper.readModeFromValues(mModeGroupValue.get(), statusIntVal);
                if (mCamera.getMode() != newMode) {
                    mCamera.setMode(newMode);
                    changedFields.add(CameraFields.Mode);
                }
            } else if ("2".equals(statusId)) {
                // Compares against the raw battery value and mirrors a change into the settings
                // value as well as the camera field.
                if (mCamera.getCameraBatteryLevelRaw() != statusIntVal) {
                    mCamera.setCameraBatteryLevel(statusIntVal);
                    mCamera.updateSettingValue("GPCAMERA_BATTERY_LEVEL_ID", statusIntVal);
                    changedFields.add(CameraFields.BatteryLevelsAndTime);
                }
            } else if ("38".equals(statusId)) {
                long photos = parser.getLong(0);
                if (mCamera.getPhotosOnCard() != photos) {
                    mCamera.setPhotosOnCard(photos);
                    isGeneralChanged = true;
                }
            } else if ("39".equals(statusId)) {
                long videos = parser.getLong(0);
                if (mCamera.getVideoOnCard() != videos) {
                    mCamera.setVideoOnCard(videos);
                    isGeneralChanged = true;
                }
            } else if ("34".equals(statusId)) {
                long pictures = parser.getLong(0);
                if (mCamera.getPhotosAvailable() != pictures) {
                    mCamera.setPhotosAvailable(pictures);
                    isGeneralChanged = true;
                }
            } else if ("35".equals(statusId)) {
                // Reported in seconds, stored in minutes
                long videoMinutes = parser.getLong(0) / 60L;
                // Integer division drops partial minutes, for example 3599 seconds becomes 59
                // minutes.
                if (mCamera.getVideoAvailable() != videoMinutes) {
                    mCamera.setVideoAvailable(videoMinutes);
                    isGeneralChanged = true;
                }
            } else if ("46".equals(statusId)) {
                boolean isProtunesDefaultVideo = statusIntVal > 0;
                if (mCamera.isProtuneDefaultVideo() != isProtunesDefaultVideo) {
                    mCamera.setIsProtuneDefaultVideo(isProtunesDefaultVideo);
                    isGeneralChanged = true;
                }
            } else if ("13".equals(statusId)) {
                long playBackPosition = parser.getLong(0);
                if (mCamera.getPlayBackPosition() != (int) playBackPosition) {
                    mCamera.setPlayBackPosition(playBackPosition);
                    isGeneralChanged = true;
                }
            } else if ("47".equals(statusId)) {
                boolean isProtunesDefaultPhoto = statusIntVal > 0;
                if (mCamera.isProtuneDefaultPhoto() != isProtunesDefaultPhoto) {
                    mCamera.setIsProtuneDefaultPhoto(isProtunesDefaultPhoto);
                    isGeneralChanged = true;
                }
            } else if ("48".equals(statusId)) {
                boolean isProtunesDefaultMultiShot = statusIntVal > 0;
                if (mCamera.isProtuneDefaultMultishot() != isProtunesDefaultMultiShot) {
                    mCamera.setIsProtuneDefaultMultishot(isProtunesDefaultMultiShot);
                    isGeneralChanged = true;
                }
            } else if ("49".equals(statusId)) {
                long multiShotCountdown = parser.getLong(0);
                if (mCamera.getMultiShotCountdown() != (int)multiShotCountdown) {
                    mCamera.setMultiShotCountdown(multiShotCountdown);
                    isGeneralChanged = true;
                }
            } else if ("54".equals(statusId)) {
                // Uses -1 as the default, unlike the other counters, so a missing value differs
                // from a real zero.
                long remainingMedia = parser.getLong(-1);
                if (mCamera.getRemainingSpace() != remainingMedia) {
                    mCamera.setRemainingSpace(remainingMedia);
                    isGeneralChanged = true;
                }
            } else if ("45".equals(statusId)) {
                boolean isNewLocateOn = statusIntVal > 0;
                if (mCamera.isLocateOn() != isNewLocateOn) {
                    mCamera.setLocateOn(isNewLocateOn);
                    isGeneralChanged = true;
                }
            } else if ("55".equals(statusId)) {
                // Status 55 does not set the flag directly; handleStreamSupported applies the busy
                // check and the counter.
                boolean previewSupported = statusIntVal > 0;
                if (handleStreamSupported(changedFields, previewSupported)) {
                    isGeneralChanged = true;
                }
            } else if ("33".equals(statusId)) {
                // Each non-OK state clears all four card flags before setting its own, so at most
                // one of them is set at a time.
                switch (SdCardStatus.fromValue(statusIntVal)) {
                    case Busy: {
                        if (!mCamera.isSdBusy()) {
                            clearSdFlags();
                            mCamera.setSdBusy(true);
                            isGeneralChanged = true;
                        }
                        break;
                    }
                    // OK clears every flag but does not mark the general groups as changed.
                    case OK: {
                        clearSdFlags();
                        break;
                    }
                    case Full: {
                        if (!mCamera.isSdFull()) {
                            clearSdFlags();
                            mCamera.setSdFull(true);
                            isGeneralChanged = true;
                        }
                        break;
                    }
                    case Missing: {
                        if (!mCamera.isSdMissing()) {
                            clearSdFlags();
                            mCamera.setSdMissing(true);
                            isGeneralChanged = true;
                        }
                        break;
                    }
                    case Error: {
                        if (!mCamera.isSdError()) {
                            clearSdFlags();
                            mCamera.setSdError(true);
                            isGeneralChanged = true;
                        }
                        break;
                    }
                }
            } else if ("41".equals(statusId)) {
                // OTA mode is on only for that single value; every other value turns it off.
                boolean isNewOtaMode =
                        statusIntVal == CameraFwupdateOtaStatus.SMARTY_DOWNLOADING.value();
                if (mCamera.isInOtaMode() != isNewOtaMode) {
                    mCamera.setIsInOtaMode(isNewOtaMode);
                    isGeneralChanged = true;
                }
            } else if ("42".equals(statusId)) {
                // A positive value only adds the cancel event; no camera field is stored.
                if (statusIntVal > 0) {
                    changedFields.add(CameraFields.OtaCancelled);
                }
            } else if ("58".equals(statusId)) {
                if (mCamera.getHiLightCount() != statusIntVal) {
                    mCamera.setHiLightCount(statusIntVal);
                    isGeneralChanged = true;
                }
            } else if ("61".equals(statusId)) {
                // The setter's boolean result decides whether the service status field is
                // reported.
                if(mCamera.setAnalyticsReady(statusIntVal)) {
                    changedFields.add(CameraFields.ServiceStatusUpdated);
                }
            } else if ("62".equals(statusId)) {
                // Nothing to update for this status
            } else if ("19".equals(statusId)) {
                if(mCamera.setWirelessPairStatusState(statusIntVal)) {
                    isGeneralChanged = true;
                }
            } else if ("20".equals(statusId)) {
                if(mCamera.setWirelessPairStatusType(statusIntVal)) {
                    isGeneralChanged = true;
                }
            } else if ("29".equals(statusId)) {
                if(mCamera.setWlanSSID(parser.getString(statusId))) {
                    isGeneralChanged = true;
                }
            } else {
                // Ids the camera does not handle as status fields are queued as settings, so the
                // caller's updateSettings gets a chance at them.
                if (!mCamera.updateStatusField(statusId, statusIntVal)) {
                    settingChanges.put(statusId, statusIntVal);
                }
            }

            // Sets both general groups together, matching how the callers add them after
            // updateSettings.
            if (isGeneralChanged) {
                changedFields.add(CameraFields.General);
                changedFields.add(CameraFields.GeneralExtended);
            }
        }

        /**
         * Example with a busy camera: three reports of "supported" give counter values 1, 2, 3,
         * and only the third sets the flag; a report of "unsupported" resets the counter to 0 and
         * clears the flag.
         */
        private boolean handleStreamSupported(EnumSet<CameraFields> changedFields, boolean preview) {
            if (!preview) {
                mSequentialStreamSupported.set(0);
                return setPreviewSupportedFlag(changedFields, false);
            } else {
                // The counter is incremented first on each supported report, even when the camera
                // is idle and the flag would be true anyway.
                return setPreviewSupportedFlag(changedFields,
                        mSequentialStreamSupported.incrementAndGet() >=
                                SEQUENTIAL_STREAM_SUPPORTED_LIMIT || !mCamera.isCameraBusy());
            }
        }

        /**
         * Clears all four card state flags together so the next state can be set alone.
         */
        private void clearSdFlags() {
            mCamera.setSdFull(false);
            mCamera.setSdMissing(false);
            mCamera.setSdError(false);
            mCamera.setSdBusy(false);
        }

        /**
         * Changing preview support marks the CameraPower group, not the general groups; the return
         * value lets the caller add those as well.
         */
        private boolean setPreviewSupportedFlag(EnumSet<CameraFields> changedFields,
                                                boolean previewSupported) {
            boolean changed = false;
            if (mCamera.isPreviewSupported() != previewSupported) {
                changed = true;
                mCamera.setPreviewSupported(previewSupported);
                changedFields.add(CameraFields.CameraPower);
            }
            return changed;
        }
    }

    /**
     * BLE status source: subscribes to status and setting notifications on the control service,
     * then turns each incoming packet into camera updates.
     */
    static class BleStandardStatusUpdateListener extends BleStatusUpdateListenerBase {
        private static final String TAG = BleStandardStatusUpdateListener.class.getSimpleName();

        /**
         * Request opcodes are single-byte payloads, and a response is valid only when its first
         * byte echoes the opcode sent.
         */
        private static final int OP_TYPE_REGISTER_STATUS_UPDATE = 0x53;
        private static final int OP_TYPE_UNREGISTER_STATUS_UPDATE = 0x73;
        private static final int OP_TYPE_REGISTER_SETTING_UPDATE = 0x52;
        private static final int OP_TYPE_UNREGISTER_SETTING_UPDATE = 0x72;
        private static final int OP_TYPE_NOTIFY_STATUS_UPDATE = 0x93;
        private static final int OP_TYPE_NOTIFY_SETTING_UPDATE = 0x92;

        private final GoProCamera mCamera;
        private final ICameraModeMapper mCameraModeMapper;
        /**
         * Same role as the fields of UpdateStatusGpControl, kept separate so the BLE path tracks
         * its own mode group, time string and stream counter.
         */
        private final AtomicInteger mModeGroup = new AtomicInteger(-1);
        private final AtomicReference<String> mCameraTime =
                new AtomicReference<String>("%00%00%00%00%00%00");
        private final AtomicInteger mSequentialStreamSupported = new AtomicInteger(0);

        /**
         * The packet decoder is handed to the base class with this class's tag and debug flag.
         */
        BleStandardStatusUpdateListener(GoProCamera camera,
                                        ICameraModeMapper cameraModeMapper,
                                        BleStatusUpdater bleUpdater) {
            super(bleUpdater,
                    new BlePacket.Decoder(TAG, DEBUG_LOG_BLE, true));
            mCamera = camera;
            mCameraModeMapper = cameraModeMapper;
        }

        /**
         * Runs the base registration, marks the camera live, then subscribes to status and setting
         * updates.
         */
        @Override
        public boolean register() {
            super.register();
            StatusUpdateHelper helper =
                    new StatusUpdateHelper(mCamera, mCameraModeMapper, mModeGroup, mCameraTime,
                            mSequentialStreamSupported);
            // The changed-field set is discarded, so these flag changes produce no notification
            // from here.
            helper.setAlwaysTrueStaii(EnumSet.noneOf(CameraFields.class));
            boolean success = true;
            // Both subscriptions are attempted even if the first fails; the result is false if
            // either one failed.
            byte[] data = sendBleNotifyConfigRequest(mBleStatusUpdater,
                    new byte[]{OP_TYPE_REGISTER_STATUS_UPDATE});
            // An empty array means the request itself failed; otherwise the echoed opcode and a
            // zero packet status both have to match.
            if (data.length == 0 || OP_TYPE_REGISTER_STATUS_UPDATE != data[0] ||
                    BlePacketParser.getPacketStatus(data) != 0) {
                Log.e(TAG, "registerForUpdates(): error registering status updates");
                success = false;
            }
            data = sendBleNotifyConfigRequest(mBleStatusUpdater,
                    new byte[]{OP_TYPE_REGISTER_SETTING_UPDATE});
            if (data.length == 0 || OP_TYPE_REGISTER_SETTING_UPDATE != data[0] ||
                    BlePacketParser.getPacketStatus(data) != 0) {
                Log.e(TAG, "registerForUpdates(): error registering setting updates");
                success = false;
            }
            return success;
        }

        /**
         * Mirrors register without the base call: both unsubscribe requests are sent, and any
         * failure makes the result false.
         */
        @Override
        public boolean unregister() {
            boolean success = true;
            byte[] data = sendBleNotifyConfigRequest(mBleStatusUpdater,
                    new byte[]{OP_TYPE_UNREGISTER_STATUS_UPDATE});
            if (data.length == 0 || OP_TYPE_UNREGISTER_STATUS_UPDATE != data[0] ||
                    BlePacketParser.getPacketStatus(data) != 0) {
                Log.e(TAG, "unregisterForUpdates(): error unregistering status updates");
                success = false;
            }
            data = sendBleNotifyConfigRequest(mBleStatusUpdater,
                    new byte[]{OP_TYPE_UNREGISTER_SETTING_UPDATE});
            if (data.length == 0 || OP_TYPE_UNREGISTER_SETTING_UPDATE != data[0] ||
                    BlePacketParser.getPacketStatus(data) != 0) {
                Log.e(TAG, "unregisterForUpdates(): error unregistering setting updates");
                success = false;
            }
            return success;
        }

        /**
         * Sends a one-byte opcode on the query request characteristic and blocks until the
         * matching response arrives on the query response characteristic.
         */
        private byte[] sendBleNotifyConfigRequest(BleStatusUpdater bleUpdater, byte[] payload) {
            BlePacket requestPacket = new BlePacket.Encoder(false)
                    .setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES)
                    .setData(payload).encode();
            // The response is matched without feature or command ids, using the legacy packet
            // counter instead.
            BleGattResult result = bleUpdater.executeRequestAndWait(
                    new BleGattWriteAndGetResultRequest.Builder()
                            .setRequestType("BleNotifyConfig")
                            .setUUIDs(
                                    BleConstants.BleServices.GoProCP.getUuid(),
                                    BleConstants.GoProCpChars.QueryRequest.getUuid(),
                                    BleConstants.GoProCpChars.QueryResponse.getUuid())
                            .setPacket(requestPacket)
                            .setResponseUsesFeatureAndCommandId(false, 0, 0)
                            .setResponseUsesLegacyPacketCounter(true)
                            .build());
            // Failure returns the empty array, which register and unregister detect with their
            // length check.
            if (!result.isSuccess()) {
                Log.w(TAG, "sendBleNotifyConfigRequest: error returned");
                return ByteUtils.EMPTY_BYTES;
            }
            // The result data is taken to be the decoded response packet, and its payload is
            // returned.
            return ((BlePacket) result.getResultData()).getData();
        }

        /**
         * Only packets from the query response characteristic of the control service reach
         * processBlePacket.
         */
        @Override
        protected boolean canProcessCharacteristic(UUID serviceId, UUID charId) {
            return isCharacteristicEqual(
                    BleConstants.BleServices.GoProCP.getUuid(),
                    BleConstants.GoProCpChars.QueryResponse.getUuid(),
                    serviceId, charId);
        }

        /**
         * Builds a fresh helper and change set per packet and dispatches on the packet type byte.
         */
        @Override
        protected void processBlePacket(BlePacket packet) {
            final StatusUpdateHelper helper = new StatusUpdateHelper(mCamera, mCameraModeMapper,
                    mModeGroup, mCameraTime, mSequentialStreamSupported);
            final EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
            final ArrayMap<String, Number> settingChanges = new ArrayMap<>();

            byte[] statusData = packet.getData();
            // Responses to the register requests are handled the same as later notifications;
            // other packet types change nothing, leaving an empty set.
            switch (BlePacketParser.getPacketType(statusData)) {
                case OP_TYPE_REGISTER_SETTING_UPDATE:
                case OP_TYPE_NOTIFY_SETTING_UPDATE:
                    processSettingUpdates(changedFields, settingChanges, packet);
                    break;
                case OP_TYPE_REGISTER_STATUS_UPDATE:
                case OP_TYPE_NOTIFY_STATUS_UPDATE:
                    statusData = packet.getData();
                    StatusValueParser parser = new StatusValueParser(statusData);
                    while (parser.parse()) {
                        helper.processCameraStatusUpdate(changedFields, settingChanges,
                                parser.getStatusId(), parser);
                    }

                    // Unknown status ids are passed to updateSettings only when at least one was
                    // queued.
                    if (settingChanges.size() > 0) {
                        if (mCamera.updateSettings(settingChanges, changedFields)) {
                            if (!changedFields.contains(CameraFields.General)) {
                                changedFields.add(CameraFields.General);
                            }
                            if (!changedFields.contains(CameraFields.GeneralExtended)) {
                                changedFields.add(CameraFields.GeneralExtended);
                            }
                        }
                    }
                    break;
            }
            // Skips notification when no field changed.
            sendChangedFieldsNotification(mCamera, changedFields);
        }

        /**
         * Accepts any feature id below 240.
         */
        @Override
        protected boolean canProcessCommand(int featureId, int commandId) {
            return featureId < 240;
        }

        /**
         * Parses id and value pairs from the setting packet and applies them in one updateSettings
         * call.
         */
        private void processSettingUpdates(EnumSet<CameraFields> changedFields,
                                           Map<String, Number> settingChanges,
                                           BlePacket packet) {
            byte[] data = packet.getData();
            BlePacketParser parser = new BlePacketParser(data, 0, true);
            while (parser.parse()) {
                // A value that cannot be decoded comes back as the -1 default.
                int value = ByteUtils.getIntFromUnsignedBytes(data, parser.getValueOffset(),
                        parser.getValueLength(), -1, true);
                // Negative values are logged and skipped, so one bad entry does not stop the rest
                // of the packet.
                if (value < 0) {
                    Log.e(TAG, "processCameraSettingUpdates: " +
                            "invalid settings: settingId=" + parser.getFieldId() + ", " +
                            "value=" + value);
                    continue;
                }
                settingChanges.put(parser.getFieldId(), value);
            }

            // Runs even when no entry was queued.
            if (mCamera.updateSettings(settingChanges, changedFields)) {
                changedFields.add(CameraFields.General);
                changedFields.add(CameraFields.GeneralExtended);
            }
        }

        /**
         * Adapts BlePacketParser to IStatusValueParser: field ids become status ids and values are
         * decoded from the bytes at the current value offset.
         */
        private static class StatusValueParser extends BlePacketParser implements IStatusValueParser {
            public StatusValueParser(byte[] data) {
                super(data, 0, true);
            }

            @Override
            public String getStatusId() {
                return getFieldId();
            }

            @Override
            public int getInt(int defaultVal) {
                return ByteUtils.getIntFromUnsignedBytes(
                        getData(), getValueOffset(), getValueLength(), defaultVal, true);
            }

            @Override
            public String getString(String defaultVal) {
                return ByteUtils.getStringFromBytes(
                        getData(), getValueOffset(), getValueLength(), defaultVal);
            }

            @Override
            public long getLong(long defaultVal) {
                return ByteUtils.getLongFromUnsignedBytes(
                        getData(), getValueOffset(), getValueLength(), defaultVal, true);
            }
        }
    }

    /**
     * Lets callers substitute the BLE listener created on each register call.
     */
    interface IBleStatusUpdateListenerFactory {
        BleStatusUpdateListenerBase createListener(BleStatusUpdater updater);
    }

    /**
     * Starts the broadcast receivers only on the transition from no registered type to at least
     * one; for example registering BLE (mask 0 to 1) starts them, and then registering Wi-Fi (1 to
     * 3) does not start them again.
     */
    private void onStatusUpdaterRegistered(final int updaterType) {
        // Read, modify and transition check happen under one lock so two concurrent registrations
        // cannot both see an empty mask.
        synchronized (mUpdatersRegistered) {
            final int oldUpdatersRegistered = mUpdatersRegistered.get();
            addUpdaterTypeToMask(updaterType);
            // Tested against the mask as it was before this type was added.
            if (!hasRegisteredUpdaters(oldUpdatersRegistered)) {
                final LocalBroadcastManager broadcastManager =
                        LocalBroadcastManager.getInstance(mContext);
                Log.d(TAG, "onStatusUpdaterRegistered: Starting radio state listener..");
                broadcastManager.registerReceiver(mRadioStateListener,
                        CameraNetworkStatusReceiver.createFilter());
                // The Wi-Fi level receiver starts here only if Wi-Fi is already connected; later
                // connections start it through the radio state listener.
                if (isCameraConnectedOnNetworkType(mCamera, GpNetworkType.WIFI)) {
                    registerWifiLevelReceiver();
                }
                Log.d(TAG, "registering for power state change listener");
                broadcastManager.registerReceiver(
                        mCameraPowerStateChangeListener,
                        new IntentFilter("gopro.intent.internal.action.POWER_STATE_CHANGED"));
            }
        }
    }

    /**
     * Stops the receivers only when the mask goes from non-empty to empty; for example with mask
     * 3, unregistering BLE leaves 2 and keeps them, and then unregistering Wi-Fi reaches 0 and
     * stops them.
     */
    private void onStatusUpdaterUnregistered(final int updaterType) {
        synchronized (mUpdatersRegistered) {
            final int oldUpdatersRegistered = mUpdatersRegistered.get();
            removeUpdaterTypeFromMask(updaterType);
            // The second condition prevents a second teardown when an unregister arrives while
            // nothing is registered.
            if (!hasRegisteredUpdaters(mUpdatersRegistered.get()) &&
                    hasRegisteredUpdaters(oldUpdatersRegistered)) {
                Log.d(TAG, "onStatusUpdaterUnregistered: Stopping radio listener...");
                GPBroadcastUtils.safeUnregisterLocalBroadcastReceiver(mContext, mRadioStateListener);
                // Called whether or not the Wi-Fi level receiver was registered; the default
                // factory uses a tolerant unregister.
                unregisterWifiLevelReceiver();
                GPBroadcastUtils.safeUnregisterLocalBroadcastReceiver(mContext, mCameraPowerStateChangeListener);
            }
        }
    }

    /**
     * OR is idempotent, so registering the same type twice leaves one bit, and a single unregister
     * of that type clears it.
     */
    private void addUpdaterTypeToMask(final int updaterType) {
        mUpdatersRegistered.set(mUpdatersRegistered.get() | updaterType);
    }

    /**
     * Clears only the given type's bit and leaves the others set.
     */
    private void removeUpdaterTypeFromMask(final int updaterType) {
        mUpdatersRegistered.set(mUpdatersRegistered.get() & ~updaterType);
    }

    /**
     * True when the type bit is clear in the old mask and set in the new one.
     */
    private boolean isUpdaterStateChangedToRegistered(final int updaterTypeMask,
                                                      final int oldRegisteredMask,
                                                      final int newRegisteredMask) {
        return (oldRegisteredMask & updaterTypeMask) == 0 &&
                (newRegisteredMask & updaterTypeMask) > 0;
    }

    /**
     * No-op when Wi-Fi strength monitoring was not enabled at construction.
     */
    private void registerWifiLevelReceiver() {
        if (shouldListenerForWifiLevel()) {
            mWifiLevelReceiverFactory.registerReceiver(mContext, mWifiLevelReceiver);
        }
    }

    private void unregisterWifiLevelReceiver() {
        if (shouldListenerForWifiLevel()) {
            mWifiLevelReceiverFactory.unregisterReceiver(mContext, mWifiLevelReceiver);
        }
    }

    /**
     * The receiver is non-null only when the network monitor asked for Wi-Fi strength at
     * construction.
     */
    private boolean shouldListenerForWifiLevel() {
        return mWifiLevelReceiver != null;
    }

    /**
     * Any set bit counts as registered.
     */
    private boolean hasRegisteredUpdaters(int updaterTypeMask) {
        return updaterTypeMask > 0;
    }

    private boolean isCameraConnectedOnNetworkType(GoProCamera camera, GpNetworkType networkType) {
        // Returns false when the camera has no radio info for that network type.
        GpRadioInfo gpRadioInfo = camera.getRadioInfo(networkType);
        // Radio state 2 means connected
        return gpRadioInfo != null &&
                gpRadioInfo.getRadioState() == RadioStateEnum.CONNECTED;
    }

    private void updateCameraBluetoothAddress(String bluetoothAddress) {
        mCamera.setBluetoothAddress(bluetoothAddress);
    }

    /**
     * Sets the power flag and notifies CameraPower on every broadcast, even if the value did not
     * change.
     */
    private void updateCameraPowerState(boolean isPowerOn) {
        Log.d(TAG, "updateCameraPowerState: powerOn=" + isPowerOn + " current camera power on?" + mCamera.isCameraOn());
        mCamera.setCameraOn(isPowerOn);
        mCamera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
    }

    /**
     * Skips notification when the set is empty.
     */
    private static void sendChangedFieldsNotification(GoProCamera camera,
                                                      EnumSet<CameraFields> changedFields) {
        if (changedFields.size() > 0) {
            camera.notifyObservers(changedFields);
        }
    }

    /**
     * Starts and stops the Wi-Fi level receiver as Wi-Fi connects and disconnects, and stores the
     * address reported on BLE connect.
     */
    private CameraNetworkStatusReceiver createRadioStateListener() {
        return new CameraNetworkStatusReceiver() {
            @Override
            protected void onWifiConnected(String ssid) {
                registerWifiLevelReceiver();
            }

            @Override
            protected void onWifiDisconnected(String ssid) {
                unregisterWifiLevelReceiver();
            }

            @Override
            protected void onBleConnected(String address) {
                updateCameraBluetoothAddress(address);
            }

            @Override
            protected void onBleDisconnected(String address) {
            }
        };
    }

    /**
     * Reacts only to the power state action it was registered for, passing the decoded on or off
     * value to updateCameraPowerState.
     */
    private BroadcastReceiver createCameraPowerStateChangeListener() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("gopro.intent.internal.action.POWER_STATE_CHANGED".equals(intent.getAction())) {
                    boolean isPowerOn = GoProInternalActions.isPowerOn(intent);
                    updateCameraPowerState(isPowerOn);
                }
            }
        };
    }

    /**
     * Default factory: registers through the Context, not the local broadcast manager, because
     * signal strength changes are system broadcasts.
     */
    private static IWifiLevelReceiverFactory createDefaultWifiLevelReceiverFactory() {
        return new IWifiLevelReceiverFactory() {
            @Override
            public BroadcastReceiver create(GoProCamera camera) {
                return new WifiLevelReceiver(camera);
            }

            @Override
            public void registerReceiver(Context context, BroadcastReceiver receiver) {
                if (DEBUG_LOG_WIFI) Log.d(TAG, "registerWifiReceiver");
                // For this action registerReceiver returns the last sticky intent, or null if
                // there is none.
                Intent intent =
                        context.registerReceiver(receiver,
                                new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
                // Feeding that intent in right away sets the level without waiting for the next
                // signal change; a null intent is ignored by handleWifiLevel.
                receiver.onReceive(context, intent);
            }

            @Override
            public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
                if (DEBUG_LOG_WIFI) Log.d(TAG, "unregisterWifiReceiver");
                // The tolerant unregister lets this run even if the receiver was never registered.
                GPCommon.safeUnregisterReceiver(context, receiver);
            }
        };
    }

    /**
     * Converts each RSSI change into a signal level on the camera object and notifies observers of
     * the CameraPower group.
     */
    static class WifiLevelReceiver extends BroadcastReceiver {
        private final GoProCamera mCamera;

        public WifiLevelReceiver(GoProCamera camera) {
            mCamera = camera;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handleWifiLevel(intent);
        }

        private void handleWifiLevel(Intent intent) {
            if (intent == null) {
                return;
            }
            int numberOfLevels = 5;
            // A missing RSSI extra is read as 0.
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
            // With 5 levels the result is in the range 0 to 4.
            int level = WifiManager.calculateSignalLevel(rssi, numberOfLevels);
            Log.d(TAG, "handleWifiLevel: level=" + level);
            mCamera.setWifiLevel(level);
            mCamera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
            Log.d(TAG, "handleWifiLevel: camera wifi level=" + mCamera.getWifiLevel());
        }
    }

    /**
     * Lets callers replace how the Wi-Fi level receiver is created, registered and unregistered.
     */
    interface IWifiLevelReceiverFactory {
        BroadcastReceiver create(GoProCamera camera);
        void registerReceiver(Context context, BroadcastReceiver receiver);
        void unregisterReceiver(Context context, BroadcastReceiver receiver);
    }

    /**
     * Parses a time string of six hex fields, each preceded by "%", into a Date in the device's
     * default time zone, or null when the field count is wrong.
     */
    public static Date parseDateTime(String val) {
        final String[] dateFields = TextUtils.split(val, "%");
        // The leading "%" makes the first split element empty, so a valid string yields 7 elements
        // and the values sit at indexes 1 to 6.
        if (dateFields != null && dateFields.length == 7) {
            // Hex fields after "%": year (since 2000), month, day, hour, minutes, seconds
            int month = Integer.parseInt(dateFields[2], 16);
            // Converts the 1-based month to Calendar's 0-based month, for example "0c" is 12 and
            // becomes 11; a month of 0 is left at 0, and a field that is not hex throws
            // NumberFormatException to the caller.
            if (month >= 1) {
                month--;
            }
            Calendar cal = Calendar.getInstance();
            // The year field counts from 2000, so a field of "0a" adds 10 to 2000.
            cal.set(Calendar.YEAR, Integer.parseInt(dateFields[1], 16) + 2000);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, Integer.parseInt(dateFields[3], 16));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateFields[4], 16));
            cal.set(Calendar.MINUTE, Integer.parseInt(dateFields[5], 16));
            cal.set(Calendar.SECOND, Integer.parseInt(dateFields[6], 16));
            return cal.getTime();
        }
        return null;
    }
}
