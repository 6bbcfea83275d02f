/*
 * Turns a connection request into a ready camera object and registers it. It picks one connectable
 * from the request, preferring BLE over Wi-Fi when both are requested and offered, and runs that
 * connectable's connect. It then sends an init command over the resulting sender to get a
 * CameraDefinition. Next it wraps the per-network status updaters and command senders in manager
 * objects, enables each requested radio, builds the camera and adds it to the shared
 * CameraCollection. Listener callbacks raised during connecting are reposted to the main thread
 * through HandlerListener. Failures come back as unsuccessful responses rather than exceptions,
 * except InterruptedException.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.torterex.common.GPCommon;
import com.torterex.common.GPTextUtil;
import com.torterex.common.contract.IFunc;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionRequest;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.connect.model.GpWifiNetworkConfiguration;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.ble.BluetoothEnabler;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20DeviceConnectionListener;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20DeviceFactory;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;
import com.torterex.wsdk.domain.camera.network.wifi.CameraNetworkMonitorImpl;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.sender.CommandSenderManager;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterManager;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class GpCameraConnector {

    @SuppressWarnings("unused")
    public static final String TAG = GpCameraConnector.class.getSimpleName();

    private final Context mContext;
    /**
     * Produces a new init command for each connection; the package-private constructor lets a
     * different factory be supplied.
     */
    private final IFunc<? extends ICameraCommand<CameraDefinition>> mInitCameraCommandFactory;
    private final CameraWifiManager mWifiManager;

    public GpCameraConnector(Context context) {
        this(context, ILabelLookup.EMPTY);
    }

    /**
     * The default factory builds a new InitCameraCommand with the given context and label lookup
     * on every call.
     */
    public GpCameraConnector(final Context context, final ILabelLookup labelLookup) {
        this(context, new IFunc<InitCameraCommand>() {
            @Override
            public InitCameraCommand execute() {
                return new InitCameraCommand(context, labelLookup);
            }
        });
    }

    GpCameraConnector(Context context, IFunc<? extends ICameraCommand<CameraDefinition>> initCameraCommandFactory) {
        // Only the application context is kept, so the connector does not hold on to an Activity
        // or other short-lived context.
        mContext = context.getApplicationContext();
        mWifiManager = new CameraWifiManager(mContext);

        mInitCameraCommandFactory = initCameraCommandFactory;
    }

    /**
     * Describes the network the device is already on by reading the current MAC address and SSID
     * from the Wi-Fi manager.
     */
    public GpConnectionResponse connectOnCurrentWifiNetwork(IConnectionListener connectionListener) throws InterruptedException {
        GpWifiNetworkConfiguration wifiNetworkConfig = new GpWifiNetworkConfiguration.Builder()
                .setMacAddress(mWifiManager.getCurrentMacAddress())
                .setSsid(mWifiManager.getCurrentSsid())
                .build();

        return connectOnCurrentWifiNetwork(wifiNetworkConfig, connectionListener);
    }

    public GpConnectionResponse connectOnCurrentWifiNetwork(GpWifiNetworkConfiguration wifiNetworkConfig, IConnectionListener connectionListener) throws InterruptedException {
        // The configuration may carry its own detector. The EMPTY sentinel means none was given,
        // so a new CameraNetworkMonitorImpl is used, and that same detector later goes to the
        // camera.
        ICameraNetworkMonitor detector = wifiNetworkConfig.getCameraNetworkDetector();
        if (ICameraNetworkMonitor.EMPTY.equals(detector)) {
            detector = new CameraNetworkMonitorImpl(mContext);
        }

        new ApScanResult.Builder(mContext)
                .setIpAddress(wifiNetworkConfig.getIpAddress())
                .setMacAddress(wifiNetworkConfig.getMacAddress())
                .setSsid(wifiNetworkConfig.getSsid())
                .setDisconnectionMonitor(wifiNetworkConfig.getDisconnectionMonitor())
                .setCameraNetworkDetector(detector)
                .setConnectOnCurrentNetwork(true)
                .build();

        // The request asks for Wi-Fi only, so the connect below can take only the Wi-Fi branch.
        GpConnectionRequest request = new GpConnectionRequest(mContext, EnumSet.of(GpNetworkType.WIFI), null);
        request.setWifi(wifiNetworkConfig, true, detector);

        return connect(request, connectionListener, detector);
    }

    /**
     * This public overload always gives the camera a new CameraNetworkMonitorImpl as its detector.
     */
    public GpConnectionResponse connect(GpConnectionRequest request, IConnectionListener connectionListener) throws InterruptedException {
        return connect(request, connectionListener, new CameraNetworkMonitorImpl(mContext));
    }

    private GpConnectionResponse connect(GpConnectionRequest request,
                                         IConnectionListener connectionListener,
                                         ICameraNetworkMonitor detector) throws InterruptedException {
        // Every callback from the connectable is posted to the main looper, whatever thread the
        // connectable calls it on.
        final IConnectionListener listener = new HandlerListener(new Handler(Looper.getMainLooper()), connectionListener);

        GpConnectionResponse response;
        try {
            final Set<GpNetworkType> networkTypes = request.getNetworkTypes();
            // The map is keyed by network type, so if two connectables share a type, the later one
            // replaces the earlier.
            Map<GpNetworkType, IConnectable> connectables = toMap(request.getConnectables());
            // BLE is tried first. For example, a request for {BLE, WIFI} with only a Wi-Fi
            // connectable skips the BLE branch and connects over Wi-Fi. With no match, the
            // response fails with status 0 and a message naming both sets.
            if (networkTypes.contains(GpNetworkType.BLE) && connectables.containsKey(GpNetworkType.BLE)) {
                response = createResponse(connectables.get(GpNetworkType.BLE), request, detector, listener);
            } else if (networkTypes.contains(GpNetworkType.WIFI) && connectables.containsKey(GpNetworkType.WIFI))  {
                response = createResponse(connectables.get(GpNetworkType.WIFI), request, detector, listener);
            } else {
                String errorMessage = "Requested connection using " + printSet(networkTypes) + " but camera only supports networks: " + printSet(connectables.keySet());
                response = new GpConnectionResponse(false, 0, errorMessage, request);
            }
        } catch (CameraNotInitializedException ex) {
            Log.w(TAG, "camera not added...error");
            response = new GpConnectionResponse(false, 0, ex.getMessage(), request);
        }

        return response;
    }

    private static String printSet(Set<GpNetworkType> request) {
        return GPTextUtil.join(request, new GPCommon.IPrintDelegate<GpNetworkType>() {
            @Override
            public String print(GpNetworkType literal) {
                return null;
            }
        }, ", ");
    }

    /**
     * Calls cancelConnection on every connectable in the request, not only the one chosen by
     * connect, and always returns a successful response.
     */
    public GpConnectionResponse cancelConnect(GpConnectionRequest request, IConnectionListener connectionListener) {
        for (IConnectable connectable: request.getConnectables()) {
            connectable.cancelConnection();
        }
        return new GpConnectionResponse(true, 0, null, request);
    }

    /**
     * Stores a network configuration for the given SSID and password through CameraWifiManager.
     */
    public void setWifIPassword(String password, String cameraSSID) {
        mWifiManager.addNetworkConfig(cameraSSID, password);
    }

    private static Map<GpNetworkType, IConnectable> toMap(Iterable<? extends IConnectable> connectables) {
        Map<GpNetworkType, IConnectable> map = new ArrayMap<>();
        for (IConnectable connectable : connectables) {
            map.put(connectable.getNetworkType(), connectable);
        }
        return map;
    }

    private GpConnectionResponse createResponse(IConnectable connectable,
                                                GpConnectionRequest request,
                                                ICameraNetworkMonitor detector,
                                                IConnectionListener listener) throws CameraNotInitializedException, InterruptedException {
        Log.d(TAG, "connecting to: " + connectable.toString());
        GpNetworkType networkType = connectable.getNetworkType();
        // The connect call returns its result synchronously, so createResponse completes only
        // after the attempt has finished.
        ConnectionResult result = connectable.connect(listener);
        if (result.isSuccess()) {
            // This is the sender for the network actually used, which the log line compares
            // against ICameraCommandSender.EMPTY.
            ICameraCommandSender commandSender = result.getCommandSenders().get(networkType);
            Log.d(TAG, "connected, we've figured out camera protocol and handled pairing - " + (commandSender != ICameraCommandSender.EMPTY) + ", on thread: " + Thread.currentThread().getName());
            // The maps are copied so that adding BLE entries below never changes the maps held by
            // the ConnectionResult.
            final Map<GpNetworkType, ICameraCommandSender> commandSenders = new ArrayMap<>();
            commandSenders.putAll(result.getCommandSenders());

            final Map<GpNetworkType, IStatusUpdater> statusUpdaters = new ArrayMap<>();
            statusUpdaters.putAll(result.getStatusUpdaters());

            // The init command runs over the newly connected channel; if it fails, the exception
            // ends camera creation before any camera is built.
            CameraDefinition definition = getCommandDefinition(commandSender);
            Set<String> supportedBleCommands = definition.getSupportedCommands(GpNetworkType.BLE);

            // Legacy senders are given the model number from the definition's camera info.
            if (commandSender instanceof LegacyCameraCommandSender) {
                ((LegacyCameraCommandSender) commandSender).setModelNumber(definition.getCameraInfo().getModelNumber());
            } else if (networkType == GpNetworkType.WIFI && BluetoothEnabler.isBleSupported() && !supportedBleCommands.isEmpty()) {
                // WiFi connection and supported by camera: get BLE connectable, if present
                // Otherwise create a Wireless20Device.
                // Then create and register a BleStatusUpdater and BleCommandSender for usage with WiFi channel
                IConnectable bleConnectable = toMap(request.getConnectables()).get(GpNetworkType.BLE);
                Wireless20Device wireless20Device;
                if (bleConnectable != null) {
                    Log.d(TAG, "createResponse: WIFI only: create Wireless20Device from BLE connectable");
                    // This cast requires the BLE connectable to be a Wireless20DeviceFactory; any
                    // other type throws ClassCastException here.
                    wireless20Device = ((Wireless20DeviceFactory) bleConnectable).create();
                } else {
                    // Create a Wireless20Device with BLE capability but WiFi settings.
                    Log.d(TAG, "createResponse: WIFI only: create Wireless20Device from scratch");
                    // The listener must exist before the device, because it is passed in as the
                    // disconnection monitor; it receives the device only after create returns.
                    Wireless20DeviceConnectionListener deviceListener = new Wireless20DeviceConnectionListener(mContext);
                    wireless20Device = new Wireless20DeviceFactory(mContext)
                            .setCameraWifiMacAddress(mWifiManager.getCurrentMacAddress())
                            .setCameraIsInPairingMode(false)
                            .setCreateWifiSenderAndUpdater(false)
                            .setDisconnectionMonitor(deviceListener)
                            .create();
                    deviceListener.setDevice(wireless20Device);
                }
                // put replaces any BLE updater or sender already copied from the result, so the
                // wrapper built here is the one used.
                statusUpdaters.put(GpNetworkType.BLE, new BleStatusUpdater(mContext, wireless20Device, wireless20Device.getDisconnectionMonitor(), false));
                commandSenders.put(GpNetworkType.BLE, new BleCommandSender(wireless20Device));
            }

            // The manager gets every status updater and the request's priority order; its last
            // argument is a set holding only the network actually connected.
            IStatusUpdater statusUpdater = new StatusUpdaterManager(mContext,
                    definition.getCameraGuid(),
                    statusUpdaters,
                    request.getDefaultNetworkPriorityOrder(),
                    EnumSet.of(networkType));

            // The command manager shares the priority order and the status manager, and also gets
            // the BLE and Wi-Fi command sets from the definition. The cast relies on the
            // StatusUpdaterManager built just above.
            ICameraCommandSender commandSenderManager = new CommandSenderManager(
                    mContext,
                    commandSenders,
                    request.getDefaultNetworkPriorityOrder(),
                    supportedBleCommands,
                    definition.getSupportedCommands(GpNetworkType.WIFI),
                    (StatusUpdaterManager) statusUpdater);

            // Every requested type gets its radio enabled, not only the connected one. For
            // example, a {BLE, WIFI} request connected over BLE still enables WIFI.
            for (GpNetworkType requestedNetworkType : request.getNetworkTypes()) {
                ((StatusUpdaterManager) statusUpdater).setRadioEnabled(requestedNetworkType, true);
            }

            Log.d(TAG, "creating camera");
            // The same StatusUpdaterManager is passed for both status-related constructor
            // arguments.
            GoProCamera camera = new GoProCamera(mContext, commandSenderManager, ((StatusUpdaterManager) statusUpdater), ((StatusUpdaterManager) statusUpdater), definition, detector);
            // The camera goes into the shared collection before the response is returned.
            CameraCollection.getInstance().add(camera);
            Log.d(TAG, "camera added, returning");

            return new GpConnectionResponse(camera, request);
        } else {
            return fromErrorResult(result, request);
        }
    }

    private GpConnectionResponse fromErrorResult(ConnectionResult result, GpConnectionRequest request) {
        // The failed response carries the status code and message reported by the connectable.
        return new GpConnectionResponse(false, result.getStatus(), result.getMessage(), request);
    }

    /**
     * Asks the factory for a new command on each call. On success, the result data is cast to
     * CameraDefinition; otherwise a CameraNotInitializedException with "Unknown error" is thrown.
     */
    private CameraDefinition getCommandDefinition(ICameraCommandSender sender) throws CameraNotInitializedException {
        Log.d(TAG, "initing camera...");
        CameraCommandResult result = sender.process(mInitCameraCommandFactory.execute());

        if (result.isSuccess()) {
            return (CameraDefinition) result.getData();
        } else {
            throw new CameraNotInitializedException("Unknown error");
        }
    }

    /**
     * A checked exception, so connect must catch it, and it turns the exception into a failed
     * response.
     */
    static class CameraNotInitializedException extends Exception {
        public CameraNotInitializedException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Invokes all Listener methods on the handler so that implementers don't have to worry about their own special casing.
     */
    static class HandlerListener implements IConnectionListener {
        final Handler mHandler;
        final IConnectionListener mListener;

        public HandlerListener(Handler handler, IConnectionListener listener) {
            mHandler = handler;
            mListener = listener;
        }

        @Override
        public void onConnectionStatusChanged(final int status) {
            // Arguments are captured in final parameters for the posted Runnable, and the call
            // returns before the wrapped listener runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onConnectionStatusChanged(status);
                }
            });
        }

        @Override
        public void onWifiPairingNeeded(final IWifiPairingHelper helper, final int remainingAttempts) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onWifiPairingNeeded(helper, remainingAttempts);
                }
            });
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HandlerListener that = (HandlerListener) o;

            if (mHandler != null ? !mHandler.equals(that.mHandler) : that.mHandler != null)
                return false;
            return mListener != null ? mListener.equals(that.mListener) : that.mListener == null;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: for example, a handler hash of 2 and a listener hash of 5
            // give 31 * 2 + 5 = 67.
            int result = mHandler != null ? mHandler.hashCode() : 0;
            result = 31 * result + (mListener != null ? mListener.hashCode() : 0);
            return result;
        }
    }
}
