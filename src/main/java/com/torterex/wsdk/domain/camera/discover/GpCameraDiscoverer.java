/*
 * Runs camera discovery over Wi-Fi and/or BLE and reports one merged list of scan records to the
 * caller's listener. Each network type gets an IDeviceDiscoverer built by a factory. Results come
 * back through two static listeners that replace per-type result lists and call notifyDataChanged.
 * That method rebuilds the merged list from scratch: Wi-Fi records first, then BLE records folded
 * into matching entries via ScanRecordMergeProcessor. startDiscovery starts only the configured
 * types, stopDiscovery stops both discoverers, and finish stops discovery and builds a connection
 * request.
 */
package com.torterex.wsdk.domain.camera.discover;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettingsFactory;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionRequest;
import com.torterex.wsdk.domain.camera.constants.CameraModel;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscovererFactory;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.network.ble.BleCameraScanData;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleDeviceScannerFactory;
import com.torterex.wsdk.domain.camera.network.ble.IBleDeviceFilter;
import com.torterex.wsdk.domain.camera.network.ble.IBleScanResult;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanDiscoverer;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GpCameraDiscoverer {
    public static final String TAG = GpCameraDiscoverer.class.getSimpleName();
    public static final boolean DEBUG_LOG = false;

    /**
     * Shared by every instance built through the public constructors. It is filled once in the
     * static block below and holds one Wi-Fi and one BLE factory.
     */
    private static final Map<GpNetworkType, IDeviceDiscovererFactory> DEFAULT_DISCOVERY_FACTORIES;
    private final IDiscoveryListener<GpScanRecord> mDiscoveryListener;

    static {
        DEFAULT_DISCOVERY_FACTORIES = new ArrayMap<>();
        DEFAULT_DISCOVERY_FACTORIES.put(GpNetworkType.WIFI, createDefaultApDeviceScannerFactory());
        DEFAULT_DISCOVERY_FACTORIES.put(GpNetworkType.BLE, createDefaultBleDeviceScannerFactory());
    }

    /**
     * Latest full result list from each network's discoverer. Each callback replaces its list
     * wholesale rather than appending, so stale results disappear on the next update.
     */
    private final List<ApScanResult> mApScanResults = new ArrayList<>();
    private final List<IBleScanResult> mBleScanResults = new ArrayList<>();

    private final Map<GpNetworkType, IDeviceDiscovererFactory> mDiscoveryFactories = new ArrayMap<>();
    /**
     * A BLE discoverer and a Wi-Fi discoverer are always created, even when only one type is
     * configured.
     */
    private final Map<GpNetworkType, IDeviceDiscoverer> mDiscoverers = new ArrayMap<>();

    private final Map<GpNetworkType, IDiscoveryListener> mListeners = new ArrayMap<>();
    /**
     * Holds no per-instance state. The target discoverer arrives as a callback argument, so one
     * listener object serves every instance. Each Wi-Fi update triggers a full re-merge with the
     * last BLE results, and vice versa.
     */
    private static IDiscoveryListener<ApScanResult> mApScanResultListener = new IDiscoveryListener<ApScanResult>() {
        @Override
        public void onDiscoveredRecordsChanged(GpCameraDiscoverer discoverer, List<ApScanResult> discovered) {
            discoverer.mApScanResults.clear();
            discoverer.mApScanResults.addAll(discovered);
            discoverer.notifyDataChanged();
        }
    };
    private static IDiscoveryListener<IBleScanResult> mBleScanResultListener = new IDiscoveryListener<IBleScanResult>() {
        @Override
        public void onDiscoveredRecordsChanged(GpCameraDiscoverer discoverer, List<IBleScanResult> discovered) {
            discoverer.mBleScanResults.clear();
            discoverer.mBleScanResults.addAll(discovered);
            discoverer.notifyDataChanged();
        }
    };

    private final Context mContext;
    private final EnumSet<GpNetworkType> mNetworkTypes;
    private ScanRecordMergeProcessor mScanRecordProcessor;

    /**
     * Package-private so that factories can be injected. mDiscoveryFactories must be filled before
     * createDiscoverer runs, because createDiscoverer reads it. Factories receive this instance
     * before mScanRecordProcessor is assigned, so a discoverer must not report results from inside
     * create.
     */
    GpCameraDiscoverer(@NonNull Context context, @NonNull EnumSet<GpNetworkType> networkTypes, @NonNull IDiscoveryListener<GpScanRecord> listener, @NonNull Map<GpNetworkType, IDeviceDiscovererFactory> discoveryFactories) {
        mContext = context;
        mDiscoveryListener = listener;
        mNetworkTypes = networkTypes;
        mListeners.put(GpNetworkType.BLE, mBleScanResultListener);
        mListeners.put(GpNetworkType.WIFI, mApScanResultListener);

        // The map is copied into this instance's own map, so later changes to the caller's map do
        // not affect it.
        mDiscoveryFactories.putAll(discoveryFactories);
        mDiscoverers.put(GpNetworkType.BLE, createDiscoverer(GpNetworkType.BLE));
        mDiscoverers.put(GpNetworkType.WIFI, createDiscoverer(GpNetworkType.WIFI));

        mScanRecordProcessor = new ScanRecordMergeProcessor();
        Log.v(TAG, "discoverer " + hashCode() + " created with network types: " + Arrays.toString(mNetworkTypes.toArray()));
    }

    //<editor-fold desc="Constructors">
    public GpCameraDiscoverer(Context context, GpNetworkType networkType, IDiscoveryListener<GpScanRecord> listener) {
        // Goes through the EnumSet constructor, which supplies the default factories.
        this(context, EnumSet.of(networkType), listener);
    }

    public GpCameraDiscoverer(Context context, EnumSet<GpNetworkType> networkTypes, IDiscoveryListener<GpScanRecord> listener) {
        this(context, networkTypes, listener, DEFAULT_DISCOVERY_FACTORIES);
    }

    /**
     * Starts the camera discovery on each of the configured network types.
     */
    public void startDiscovery() {
        // Only configured types are started, each with the listener for its type. Discoverers for
        // unconfigured types exist but are never started here.
        for (GpNetworkType type : mNetworkTypes) {
            IDeviceDiscoverer discoverer = mDiscoverers.get(type);
            discoverer.startDiscovery(mListeners.get(type));
        }
    }

    public void stopDiscovery() {
         // Stops both discoverers, whichever types were configured or started.
         for (IDeviceDiscoverer discoverer : mDiscoverers.values()) {
            discoverer.stopDiscovery();
        }
    }

    /**
     * Finishes the the discovery and return a connection request for the
     * camera in the {@link GpScanRecord}.
     *
     * @param record The discovered device to connect to.
     * @return A connection request for the supplied device with default settings.
     */
    public GpConnectionRequest finish(GpScanRecord record) {

        stopDiscovery();

        // EnumSet.copyOf gives the request its own set of types, independent of the set passed to
        // this discoverer.
        GpConnectionRequest request =
                new GpConnectionRequest(mContext, EnumSet.copyOf(mNetworkTypes), record);

        // Every request starts with the default connection settings.
        request.setConnectionSettings(new ConnectionSettingsFactory().getDefaultConnectionSetting());

        return request;
    }
    //</editor-fold>

    //<editor-fold desc="Discovery Implementation">
    private void notifyDataChanged() {
        // Wi-Fi results are added first, so BLE records are merged into existing Wi-Fi entries
        // rather than the reverse. The listener gets a new list on every change.
        List<GpScanRecord> discovered = new ArrayList<>();
        addApResults(mApScanResults, discovered);
        addBleResults(mBleScanResults, discovered);

        mDiscoveryListener.onDiscoveredRecordsChanged(this, discovered);
    }

    private IDeviceDiscoverer createDiscoverer(GpNetworkType networkType) {
        // A type with no factory gets IDeviceDiscoverer.EMPTY instead of null, so startDiscovery
        // and stopDiscovery can call it without null checks.
        if (mDiscoveryFactories.containsKey(networkType)) {
            return mDiscoveryFactories.get(networkType).create(mContext, this);
        }
        return IDeviceDiscoverer.EMPTY;
    }

    private void addApResults(List<ApScanResult> source, List<GpScanRecord> destination) {
        for (ApScanResult item : source) {
            GpScanRecord record = createWifiScanRecord(item.getMacAddress(), item.getSsid(), item.getSignalLevel(), item.getRssi());

            GpScanRecord match = null;
            for (GpScanRecord existing : destination) {
                // Uses the WIFI type, so Wi-Fi results that the processor treats as the same
                // camera collapse into one entry. The first match in the list wins.
                if (mScanRecordProcessor.canMergeScanRecord(GpNetworkType.WIFI, record, existing)) {
                    match = existing;
                    break;
                }
            }

            if (match == null) {
                destination.add(record);
            } else {
                // Unlike the BLE path, a Wi-Fi match also applies replaceNameWith after merging.
                match.mergeWith(record);
                match.replaceNameWith(record);
            }
        }
    }

    private void addBleResults(List<IBleScanResult> source, List<GpScanRecord> destination) {
        for (IBleScanResult item : source) {
            // getGpScanData must return a non-null value, since its fields are read directly.
            BleCameraScanData gpScanData = item.getGpScanData();

            GpScanRecord record = createBleScanRecord(
                    item.getAddress(),
                    item.getName(),
                    item.getSignalStrength(),
                    gpScanData.CameraModelId,
                    gpScanData.CameraPartialWifiMacAddress,
                    gpScanData.CameraPartialSerialNumber,
                    gpScanData.IsHostPowerOn,
                    gpScanData.IsPairing,
                    gpScanData.IsCentralRole,
                    gpScanData.SupportsCameraControl,
                    gpScanData.SupportsBleSensorData,
                    gpScanData.SupportsWidebandAudio,
                    gpScanData.IsWireless20Camera,
                    gpScanData.IsWifiOn);

            GpScanRecord match = null;
            for (GpScanRecord existing : destination) {
                // A BLE record is folded into any entry the processor accepts as the same camera.
                // With Wi-Fi entries added first, a camera seen on both radios can end up as a
                // single entry.
                if (mScanRecordProcessor.canMergeScanRecord(GpNetworkType.BLE, record, existing)) {
                    match = existing;
                    break;
                }
            }

            if (match == null) {
                destination.add(record);
            } else {
                // The existing entry's name is left as is here; only the Wi-Fi path calls
                // replaceNameWith.
                match.mergeWith(record);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Scan Record Creation">
    static GpScanRecord createBleScanRecord(
            String bleAddress,
            String bleDeviceName,
            int rssi,
            int cameraModelId,
            final String partialCameraWifiMacAddress,
            String cameraPartialSerialNumber,
            boolean hostIsPowerOn,
            boolean cameraStatusIsPairing,
            boolean cameraStatusIsCentralOnly,
            boolean cameraStatusSupportsControl,
            boolean cameraStatusSupportsBleSensorData,
            boolean cameraStatusSupportsWidebandAudio,
            boolean cameraStatusSupportsIsWireless20Camera,
            boolean networkInfoIsWifiOn) {
        // Keyed by the BLE address, so repeated scans of one device produce equal keys and merge
        // by key.
        final GpScanRecord scanRecord = new GpScanRecord(bleAddress, bleDeviceName, GpNetworkType.BLE);
        scanRecord.putExtra("extra_ble_signal_strength", rssi);
        scanRecord.putExtra("extra_ble_mac_address", bleAddress);
        scanRecord.putExtra("extra_ble_camera_model_id", cameraModelId);
        // BleWifiScanRecordMergeDetector reads this extra first when deriving the partial Wi-Fi
        // MAC to match against Wi-Fi records.
        scanRecord.putExtra("extra_ble_partial_wifi_mac_address", partialCameraWifiMacAddress);
        scanRecord.putExtra("extra_partial_serial_number", cameraPartialSerialNumber);
        scanRecord.putExtra("extra_ble_power_is_on", hostIsPowerOn);
        scanRecord.putExtra("extra_ble_is_pairing", cameraStatusIsPairing);
        scanRecord.putExtra("extra_ble_is_central_role", cameraStatusIsCentralOnly);
        scanRecord.putExtra("extra_ble_supports_control", cameraStatusSupportsControl);
        scanRecord.putExtra("extra_ble_supports_sensor_data", cameraStatusSupportsBleSensorData);
        scanRecord.putExtra("extra_ble_supports_wideband_audio", cameraStatusSupportsWidebandAudio);
        scanRecord.putExtra("extra_ble_is_wireless_20_camera", cameraStatusSupportsIsWireless20Camera);
        scanRecord.putExtra("extra_wifi_is_on", networkInfoIsWifiOn);
        return scanRecord;
    }

    static GpScanRecord createWifiScanRecord(String macAddress, String ssid, int signalLevel, int rssi) {
        // The key is the SSID, an underscore, then the MAC. For example, SSID "Cam" and MAC
        // "aa:bb" give key "Cam_aa:bb", so the same SSID on two MACs stays distinct.
        final GpScanRecord scanRecord = new GpScanRecord(ssid + "_" + macAddress, ssid, GpNetworkType.WIFI);
        scanRecord.putExtra("extra_wifi_ssid", ssid);
        // Always true for records built from Wi-Fi scan results, whereas BLE records take this
        // value from the advertisement data.
        scanRecord.putExtra("extra_wifi_is_on", true);
        scanRecord.putExtra("extra_wifi_mac_address", macAddress);
        scanRecord.putExtra("extra_wifi_signal_level", signalLevel);
        scanRecord.putExtra("extra_wifi_rssi", rssi);
        return scanRecord;
    }
    //</editor-fold>

    //<editor-fold desc="Default factory creators">
    private static IDeviceDiscovererFactory createDefaultApDeviceScannerFactory() {
        return new IDeviceDiscovererFactory() {
            @Override
            public IDeviceDiscoverer create(Context context, GpCameraDiscoverer discoverer) {
                return new ApScanDiscoverer(context, discoverer);
            }
        };
    }

    private static IDeviceDiscovererFactory createDefaultBleDeviceScannerFactory() {
        // Scanners are asked for the control-point service UUID only. accept then drops results
        // that lack camera-control support or whose model id is one of the five in isHawaiiCamera.
        IBleDeviceFilter filter = new IBleDeviceFilter() {
            @Override
            public List<UUID> getSupportedServiceUUIDs() {
                final List<UUID> uuids = new ArrayList<>();
                uuids.add(BleConstants.BleServices.GoProCP.getUuid());
                return uuids;
            }

            @Override
            public boolean accept(IBleScanResult scanResult) {
                BleCameraScanData data = scanResult.getGpScanData();
                // Checked first, so a result without control support is rejected regardless of
                // model.
                if (!data.SupportsCameraControl) {
                    return false;
                }

                if (isHawaiiCamera(data.CameraModelId)) {
                    return false;
                }

                return true;
            }
        };
        return new BleDeviceScannerFactory(filter);
    }

    /**
     * Compares against five CameraModel ids. Any other id, including ones not defined in
     * CameraModel, passes the filter.
     */
    private static boolean isHawaiiCamera(int cameraModelId) {
        return cameraModelId == CameraModel.HERO_4_BACKDOOR ||
                cameraModelId == CameraModel.HERO_4_PIPE ||
                cameraModelId == CameraModel.HERO_4_BOLINAS ||
                cameraModelId == CameraModel.HERO_4_HALEIWA ||
                cameraModelId == CameraModel.HERO_4_ROCKY_POINT;
    }
    //</editor-fold>
}
