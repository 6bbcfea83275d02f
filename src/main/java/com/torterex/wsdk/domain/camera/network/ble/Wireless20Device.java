/*
 * Manages one Bluetooth LE camera connection on Android: it makes sure Bluetooth is on, scans for
 * the camera when only a filter is known, pairs, connects with retries, checks the required GATT
 * services, enables notifications and sends a test command. connect() then builds a
 * ConnectionResult holding a BLE command sender and status updater, plus Wi-Fi ones built from the
 * camera's Wi-Fi config and hardware info when that is configured. A local broadcast receiver,
 * registered by init(), turns each disconnect event into either a final disconnected notification
 * or a reconnect posted to a private HandlerThread. mLastNotificationType suppresses repeated
 * listener callbacks of the same kind. mIsFinished makes finish() run once and turns later calls
 * into errors or no-ops.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.common.GpRetryCounter;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.ConnectionSetupLog;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.wifi.DefaultWifiSetupFactory;
import com.torterex.wsdk.domain.camera.network.wifi.IWifiSetupFactory;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setting.GetWifiConfigCommand;
import com.torterex.wsdk.domain.camera.operation.setting.model.WifiConfig;
import com.torterex.wsdk.domain.camera.operation.setup.CameraInfoCommand;
import com.torterex.wsdk.domain.camera.operation.setup.PairingCompleteCommand;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.GoProInternalActions;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Wireless20Device {

	private static final String TAG = Wireless20Device.class.getSimpleName();
	private static final boolean DEBUG_LOG_CONNECTION = true;

	// notification types
	private static final int NOTIFICATION_TYPE_UNKNOWN = -1;
	/**
	 * Values stored in mLastNotificationType. Each notify method swaps in its own value and calls
	 * listeners only if the previous value differed, so two disconnects in a row produce one
	 * callback.
	 */
	private static final int NOTIFICATION_TYPE_DISCONNECTED = 0;
	private static final int NOTIFICATION_TYPE_DISCONNECTED_RETRYING = 1;
	private static final int NOTIFICATION_TYPE_CONNECTED = 2;
	
	// pairing results
	private static final int PAIR_FAILED = -1;
	/**
	 * Returned by pairIfNeeded; only PAIR_SUCCESS_NEW triggers the optional Bluetooth restart and
	 * the pairing-complete command in tryConnect.
	 */
	private static final int PAIR_SUCCESS_ALREADY_PAIRED = 1;
	private static final int PAIR_SUCCESS_NEW = 2;

	/**
	 * Placeholder instance built with mIsFinished already true, so tryConnect returns error 21 at
	 * once, executeRequestAndWait returns RESOURCES_FINISHED, and finish() does nothing because
	 * its compareAndSet(false, true) fails.
	 */
	public static final Wireless20Device EMPTY = new Wireless20Device();

	private final Context mContext;
	private final LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Created lazily by init() together with mExecutionThread; null until the first connect or
	 * reconnect attempt.
	 */
	private Handler mExecutionHandler;
	private HandlerThread mExecutionThread;

	/**
	 * Receives BleDevice state-change broadcasts; registered in init() and unregistered in
	 * finish().
	 */
	private final BleDeviceConnectionListener mBleDeviceConnectionListener;
	/**
	 * Copy-on-write, so the posted notify runnables iterate a snapshot while listeners are added
	 * or removed on other threads.
	 */
	private final List<IWireless20DeviceConnectionListener> mConnectionListeners;
	private final IDisconnectionMonitor mDisconnectionMonitor;
	private final IWifiSetupFactory mWifiSetupFactory;
	/**
	 * Pairs of (service UUID, characteristic UUID) that enableCharacteristicNotifications tries to
	 * subscribe to, in list order.
	 */
	private final List<Pair<UUID, UUID>> mSupportedNotificationCharacteristics;
	private final AtomicInteger mLastNotificationType;
	private final boolean mCreateWifiSenderAndUpdater;
	private final AtomicBoolean mIsInitialized;
	private final AtomicBoolean mIsFinished;
	/**
	 * Used only when mDevice is null, to scan for a matching camera.
	 */
	private IBleDeviceFilter mIBleDeviceFilter;
	private BluetoothDevice mDevice;
	/**
	 * Set by checkServicesAndCharacteristics on every connect attempt; false until the first check
	 * passes the AP part.
	 */
	private boolean mApServiceAvailable;

	private BleDevice mBleDevice;
	private final BleConnectionSettings mConnectionSettings;

	/**
	 * Builds the EMPTY instance: no context, broadcast manager or handler, and marked finished so
	 * no path reaches those null fields.
	 */
	private Wireless20Device() {
		mContext = null;
		mLocalBroadcastManager = null;
		mExecutionHandler = null;
		mExecutionThread = null;
		mBleDeviceConnectionListener = null;
		mConnectionListeners = new CopyOnWriteArrayList<>();
		mDisconnectionMonitor = IDisconnectionMonitor.EMPTY;
		mWifiSetupFactory = IWifiSetupFactory.EMPTY;
		mSupportedNotificationCharacteristics = SupportedNotificationCharacteristics
				.createSupportedNotificationCharacteristics();
		mLastNotificationType = new AtomicInteger(NOTIFICATION_TYPE_UNKNOWN);
		mBleDevice = BleDevice.EMPTY;
		mCreateWifiSenderAndUpdater = false;
		mIsInitialized = new AtomicBoolean(false);
		mIsFinished = new AtomicBoolean(true);
        mApServiceAvailable = false;
		mConnectionSettings = BleConnectionSettings.Builder.createDefault().build();
	}

	/**
	 * For a camera not yet known: mDevice stays null, so tryConnect scans with the filter and
	 * mBleDevice stays EMPTY until a scan finds the camera.
	 */
	Wireless20Device(Context context, IBleDeviceFilter iBleDeviceFilter, boolean createWifiSenderAndUpdater,
					 IDisconnectionMonitor disconnectionMonitor, IWifiSetupFactory wifiSetupFactory, BleConnectionSettings connectionSettings) {
		this(context, createWifiSenderAndUpdater, disconnectionMonitor, wifiSetupFactory, connectionSettings);
		mIBleDeviceFilter = iBleDeviceFilter;
		mDevice = null;
	}

	/**
	 * For a known device: the scan is skipped and the BleDevice wraps the given device with the
	 * caller's context.
	 */
	Wireless20Device(Context context, BluetoothDevice device, boolean createWifiSenderAndUpdater,
					 IDisconnectionMonitor disconnectionMonitor, IWifiSetupFactory wifiSetupFactory, BleConnectionSettings connectionSettings) {
		this(context, createWifiSenderAndUpdater, disconnectionMonitor, wifiSetupFactory, connectionSettings);
		mIBleDeviceFilter = null;
		mDevice = device;
		mBleDevice = new BleDevice(context, device);
	}

	/**
	 * Shared setup; a null settings, monitor or Wi-Fi factory argument is replaced by a default.
	 * No thread, receiver or monitor is started here; init() does that on the first connect
	 * attempt.
	 */
	private Wireless20Device(Context context, boolean createWifiSenderAndUpdater, IDisconnectionMonitor disconnectionMonitor,
							 IWifiSetupFactory wifiSetupFactory, BleConnectionSettings connectionSettings) {
		mContext = context;
		mConnectionSettings = (connectionSettings == null ? BleConnectionSettings.Builder.createDefault().build()
				: connectionSettings);
		mCreateWifiSenderAndUpdater = createWifiSenderAndUpdater;
		// mContext must already be assigned, because the default monitor is built from it and is
		// handed this partly built instance.
		mDisconnectionMonitor = (disconnectionMonitor == null ? createDefaultDisconnectionMonitor()
				: disconnectionMonitor);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mBleDeviceConnectionListener = new BleDeviceConnectionListener();
		mConnectionListeners = new CopyOnWriteArrayList<>();
		mLastNotificationType = new AtomicInteger(NOTIFICATION_TYPE_UNKNOWN);
		mSupportedNotificationCharacteristics = SupportedNotificationCharacteristics
				.createSupportedNotificationCharacteristics();
		mWifiSetupFactory = (wifiSetupFactory == null ? new DefaultWifiSetupFactory() : wifiSetupFactory);
		mBleDevice = BleDevice.EMPTY;
		mIsInitialized = new AtomicBoolean(false);
		mIsFinished = new AtomicBoolean(false);
	}

	/**
	 * The lock makes the contains-then-add check atomic, so concurrent adds of the same listener
	 * leave one entry and it is called once per event.
	 */
	public void addConnectionListener(IWireless20DeviceConnectionListener listener) {
		synchronized (mConnectionListeners) {
			if (!mConnectionListeners.contains(listener)) {
				mConnectionListeners.add(listener);
			}
		}
	}

	public void removeConnectionListener(IWireless20DeviceConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	/**
	 * Registers on whichever BleDevice is current; findDeviceOnce replaces mBleDevice when a scan
	 * finds the camera, so listeners added before that go to the earlier object.
	 */
	public void addCharacteristicListener(IBleDeviceCharacteristicListener listener) {
		mBleDevice.addCharacteristicListener(listener);
	}

	public void removeCharacteristicListener(IBleDeviceCharacteristicListener listener) {
		mBleDevice.removeCharacteristicListener(listener);
	}

	public boolean isConnected() {
		return mBleDevice.isConnected();
	}

	public IDisconnectionMonitor getDisconnectionMonitor() {
		return mDisconnectionMonitor;
	}

	/**
	 * Null while the device is still unknown, that is before a filter-based scan has found the
	 * camera.
	 */
	public String getBluetoothAddress() {
		return mDevice == null ? null : mDevice.getAddress();
	}

	public String getBluetoothName() {
		return mDevice == null ? null : mDevice.getName();
	}

	/**
	 * Connects to the BLE device and, if so configured, creates the WiFi command sender and status updater as well.
	 * 
	 * <p>
	 * Bluetooth is enabled if needed, the camera is scanned for if no device is known yet, and the device is paired
	 * if needed before connecting.
	 * 
	 * @param isInPairingMode
	 *            If true the camera is in pairing mode: pairing complete is sent after connecting and the camera
	 *            WiFi credentials are stored.
	 * @return ConnectionResult connection result
	 * @throws InterruptedException
	 */
	public ConnectionResult connect(boolean isInPairingMode, IConnectionListener connectionListener) throws InterruptedException {
		// Steps: tryConnect does all BLE work; on success the senders and updaters are assembled
		// and CONNECTED is reported, otherwise CONNECT_FAILED is reported with the BLE error text.
		logConnectD("connect", "isInPairingMode=" + isInPairingMode);

		//init Log
		ConnectionSetupLog.Builder logBuilder = new ConnectionSetupLog.Builder().setStart("CONNECT");
		logBuilder.addEvent("BLE_SET_CONNECTION_SETTINGS", true, mConnectionSettings.Name);

		//try to connect to Ble
		BleConnectionStatus bleConnectionStatus = tryConnect(isInPairingMode, logBuilder);

		//if ble connection success
		if (bleConnectionStatus.isSuccess()) {

			//create BLE command sender and status updater
			BleCommandSender bleCommandSender = new BleCommandSender(this);
			// Created on every successful connect, so each ConnectionResult carries its own BLE
			// sender and updater bound to this device.
			BleStatusUpdater bleStatusUpdater = new BleStatusUpdater(mContext, this, mDisconnectionMonitor, true);

			//create ConnectionResultBuilder
			ConnectionResult.Builder resultBuilder = new ConnectionResult.Builder()
					.add(GpNetworkType.BLE, bleCommandSender, bleStatusUpdater)
					.setSuccess();

			//if WiFi sender and updater are requested
			if (mCreateWifiSenderAndUpdater) {
				//send the initial commands
				WifiConfig wifiConfig = getWifiConfig(bleCommandSender, logBuilder);
				// Both reads go over the BLE sender just created, so they run only after
				// tryConnect has enabled notifications and passed the test command.
				CameraHardwareInfo cameraHardwareInfo;
				cameraHardwareInfo = getCameraInfo(bleCommandSender, logBuilder);

				//both wifiConfig and cameraHardwareInfo are required
				if (wifiConfig == null || cameraHardwareInfo == null) {
					// This return skips the listener notification and the log broadcast that the
					// other two paths perform.
					String error = "Error getting WIFI config and camera info";
					logBuilder.setEnd(GpConnectionStateEnum.toString(GpConnectionStateEnum.CONNECT_FAILED));
					return ConnectionResult.createErrorResult(GpConnectionStateEnum.CONNECT_FAILED, error);
				}

				//update WIFI credentials
				if (isInPairingMode) {
					// Stores the camera's Wi-Fi network on the phone only during pairing; the
					// boolean result is recorded in the log but does not affect the outcome.
					updateWifiCredentials(wifiConfig.Ssid, wifiConfig.Pwd, logBuilder);
				}

				ICameraCommandSender wifiCommandSender = mWifiSetupFactory.createWifiCommandSender(mContext,
						wifiConfig.IpAddress, cameraHardwareInfo.ApMacAddress);
				IStatusUpdater wifiStatusUpdater = mWifiSetupFactory.createWifiStatusUpdater(mContext, wifiConfig.Ssid,
						wifiConfig.IpAddress, false);

				//add wifi command sender and wifi status updater to the result
				if (wifiCommandSender != null && wifiStatusUpdater != null) {
					// A factory may return null for either part; the result then carries only the
					// BLE pair.
					resultBuilder.add(GpNetworkType.WIFI, wifiCommandSender, wifiStatusUpdater);
				}
			}

			//onConnected
			logBuilder.setEnd(GpConnectionStateEnum.toString(GpConnectionStateEnum.CONNECTED));
			// Only the caller's IConnectionListener is told here; the registered
			// IWireless20DeviceConnectionListeners are not called by connect().
			notifyConnectionState(connectionListener, GpConnectionStateEnum.CONNECTED);
			// Recording CONNECTED means a later notifyDeviceConnected, for example after a
			// reconnect, calls listeners only if a disconnect notification came in between.
			mLastNotificationType.set(NOTIFICATION_TYPE_CONNECTED);

			//send log
			sendConnectionSetupLog(logBuilder.create());

			//build result
			return resultBuilder.build();

			//if ble connection fail, onDisconnect
		} else {
			logBuilder.setEnd(GpConnectionStateEnum.toString(GpConnectionStateEnum.CONNECT_FAILED));
			notifyConnectionState(connectionListener, GpConnectionStateEnum.CONNECT_FAILED);
			sendConnectionSetupLog(logBuilder.create());
			// The connection listener sees state 20, and the returned error carries the BLE error
			// string, system error code and debug message.
			return new ConnectionResult.Builder().setError(GpConnectionStateEnum.CONNECT_FAILED,
					bleConnectionStatus.getErrorCodeString() + ": " + bleConnectionStatus.getSystemErrorCodeString()
                            + bleConnectionStatus.getDebugMessage()).build();
		}
	}

	/**
	 * Runs the same BLE sequence as connect() but never in pairing mode and without creating
	 * senders; onDisconnected calls it on the execution thread after an unexpected link loss.
	 */
	public BleConnectionStatus reconnect(boolean sendNotify) throws InterruptedException {
		logConnectD("reconnect", "");

		ConnectionSetupLog.Builder logBuilder = new ConnectionSetupLog.Builder().setStart("RECONNECT");
		logBuilder.addEvent("BLE_SET_CONNECTION_SETTINGS", true, mConnectionSettings.Name);

		BleConnectionStatus results = tryConnect(false, logBuilder);
		if (results.isSuccess()) {
			logBuilder.setEnd(GpConnectionStateEnum.toString(GpConnectionStateEnum.CONNECTED));
			// With sendNotify false, listeners are still notified unless finish() has run;
			// onDisconnected's own notifyDeviceConnected afterwards is suppressed by the dedupe in
			// mLastNotificationType.
			onConnected(sendNotify);
		} else {
			logBuilder.setEnd(GpConnectionStateEnum.toString(GpConnectionStateEnum.CONNECT_FAILED));
		}

		//send log
		sendConnectionSetupLog(logBuilder.create());

		return results;
	}

	private BleConnectionStatus tryConnect(boolean isInPairingMode, ConnectionSetupLog.Builder resultBuilder)
			throws InterruptedException {
		// After finish() the thread, receiver and BleDevice are released, so any new attempt is
		// refused with error 21 before init() can run again.
		if (mIsFinished.get()) {
			BleConnectionStatus status;
			final int errorCode = 21;
			status = BleConnectionStatus.Builder.createError(errorCode, "finished already called");
			return status;
		}

		// Must run before anything that can raise a disconnect broadcast, because onDisconnected
		// posts to the handler created here.
		init();

		//enable BLE
		if (!turnOnBluetoothIfNeeded(resultBuilder)) {
			final int errorCode = BleErrorEnum.BLE_NOT_AVAILABLE;
			return BleConnectionStatus.Builder.createError(errorCode, "Unable to turn on Bluetooth");
		}

		//find device
		if (!findDeviceIfNeeded(resultBuilder)) {
			final int errorCode = BleErrorEnum.CAMERA_NOT_FOUND;
			return BleConnectionStatus.Builder.createError(errorCode, "Unable to find camera");
		}

		//pairing
		int paired = pairIfNeeded(resultBuilder);
		// Example: a fresh pairing with PairingCompleteRestartBluetooth set and a 1000 ms wait
		// sleeps one second and then restarts Bluetooth; a failed restart aborts with a pairing
		// error.
		if (paired != PAIR_FAILED) {
			if (paired == PAIR_SUCCESS_NEW && mConnectionSettings.PairingCompleteRestartBluetooth) {
				if (mConnectionSettings.PairingCompleteRestartBluetoothWaitMs > 0) {
					Thread.sleep(mConnectionSettings.PairingCompleteRestartBluetoothWaitMs);
				}
				if (!restartBluetooth(resultBuilder)) {
					return BleConnectionStatus.Builder.createError(BleErrorEnum.CONNECT_ERROR_PAIRING,
							"Pairing Error: Bluetooth Restart failed");
				}
			}
		} else {
			return BleConnectionStatus.Builder.createError(BleErrorEnum.CONNECT_ERROR_PAIRING, "Pairing Error");
		}

		//connect and test
		GpRetryCounter retryCounter = new GpRetryCounter(mConnectionSettings.ConnectRetries);
		// Returned unchanged if the loop body never runs.
		BleConnectionStatus connectionStatus = BleConnectionStatus.UNKNOWN_ERROR;
		int restartAttempts = 0;
		while (retryCounter.hasMoreWork()) {
			if (mConnectionSettings.ConnectRetryWaitMs > 0) {
				// The wait applies only between attempts, never before the first.
				if (retryCounter.getRetryCount() > 0) {
					Thread.sleep(mConnectionSettings.ConnectRetryWaitMs);
				}
			}

			connectionStatus = connectOnce(resultBuilder);
			retryCounter.setSuccess(connectionStatus.isSuccess());
			Log.d(TAG, "connect error = " + connectionStatus.getErrorCode());
			Log.d(TAG, "connect system error = " + connectionStatus.getSystemErrorCode());

			//Restart bluetooth on fatal stack errors
			if (!connectionStatus.isSuccess() && BleErrorEnum.isFatalStackError(connectionStatus.getSystemErrorCode())
					&& restartAttempts < mConnectionSettings.ConnectInternalStackErrorRestarts) {
				Log.e(TAG, "Restarting bluetooth due to stack error: attempt#" + restartAttempts);
				restartBluetooth(resultBuilder);
				restartAttempts++;
			}
		}

		// if a simple connect is required and connect was success then this command is successful
		if (!connectionStatus.isSuccess()) {
			return connectionStatus;
		} else {
			// The camera receives pairing-complete when the caller says it is in pairing mode or
			// when this call has just paired it; a plain reconnect of a bonded camera skips it.
			if (isInPairingMode || paired == PAIR_SUCCESS_NEW) {
				return sendPairingComplete(resultBuilder);
			} else {
				return connectionStatus;
			}
		}
	}

	/**
	 * One attempt: GATT connect, required-service check, notification setup, then a test command.
	 * Every failure after the link is up disconnects, so the next attempt starts from a closed
	 * link.
	 */
	private BleConnectionStatus connectOnce(ConnectionSetupLog.Builder resultBuilder) {
		//connect to the remote device
		BleConnectionStatus connectionStatus = mBleDevice.connect(mConnectionSettings.ConnectTimeoutMs);
		if (!connectionStatus.isSuccess()) {
			final int errorCode = 20;
			resultBuilder.addEvent("BLE_CONNECT", connectionStatus.getErrorCodeString(),
					connectionStatus.getSystemErrorCodeString());
			// The system error code is kept so tryConnect can detect fatal stack errors and
			// restart Bluetooth.
			return BleConnectionStatus.Builder.createError(errorCode, connectionStatus.getSystemErrorCode(),
					"unable to connect to remote device");
		}
		resultBuilder.addEvent("BLE_CONNECT", true, "");

		//check services and properties
		if (!checkServicesAndCharacteristics(mBleDevice, resultBuilder)) {
			mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
			final int errorCode = 20;
			// The system code here comes from the successful connect status, not from the check
			// that failed.
			return BleConnectionStatus.Builder.createError(errorCode, connectionStatus.getSystemErrorCode(),
					"services and characteristic check failed");
		}

		//enable notification
		if (!enableNotifications(resultBuilder)) {
			mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
			final int errorCode = 20;
			return BleConnectionStatus.Builder.createError(errorCode, connectionStatus.getSystemErrorCode(),
					"enable notifications failed");
		}

		//test Connection
		if (!testConnection(resultBuilder)) {
			mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
			final int errorCode = 20;
			return BleConnectionStatus.Builder.createError(errorCode, connectionStatus.getSystemErrorCode(),
					"connection testConnection failed");
		}

		return BleConnectionStatus.SUCCESS;
	}

	private BleConnectionStatus sendPairingComplete(ConnectionSetupLog.Builder resultBuilder) {
		BleCommandSender bleCommandSender = new BleCommandSender(this);
		// Sent over a fresh BLE sender with the phone's model name.
		CameraCommandResult pairingCompleteResult = bleCommandSender.process(new PairingCompleteCommand(true,
				Build.MODEL));
		resultBuilder.addEvent("BLE_PAIRING_COMPLETE", pairingCompleteResult.isSuccess(),
				pairingCompleteResult.getErrorMessage());
		if (!pairingCompleteResult.isSuccess()) {
			// A rejected pairing-complete leaves the link closed, so the caller gets both a
			// failure and a disconnected device.
			mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
			return new BleConnectionStatus.Builder().setError(20,
					pairingCompleteResult.getErrorMessage()).build();
		}

		return BleConnectionStatus.SUCCESS;
	}

	public void disconnect() {
		logConnectD("disconnect", "");
		// After finish() the BleDevice has been finished, so it is not touched again.
		if (!mIsFinished.get()) {
			mBleDevice.disconnect();
		}
	}

	public void finish() {
		// compareAndSet makes teardown run once even if finish() is called concurrently or
		// repeatedly.
		if (mIsFinished.compareAndSet(false, true)) {

			logConnectD("finish", "");
			// Listeners are cleared first so notifications that run after this point call nobody.
			mConnectionListeners.clear();

			mLocalBroadcastManager.unregisterReceiver(mBleDeviceConnectionListener);

			if (mBleDevice != null) {
				mBleDevice.finish();
			}

			if (mDisconnectionMonitor != null) {
				mDisconnectionMonitor.stop();
			}

			if (mExecutionThread != null && mExecutionThread.isAlive()) {
				// Quitting the Looper drops any notify or reconnect runnables still queued on the
				// execution thread.
				mExecutionThread.quit();
			}
		}
	}

	/**
	 * Blocks until the BleDevice returns a result; after finish() a RESOURCES_FINISHED error
	 * result is returned instead of reaching the released device.
	 */
	public BleGattResult executeRequestAndWait(BleGattRequest request) {
		if (mIsFinished.get()) {
			Log.w(TAG, "executeRequestAndWait: " + "Wireless20Device already finished");
			return new BleGattResult.Builder<>().setError(BleErrorEnum.RESOURCES_FINISHED,
					"Wireless20Device already finished").build();
		}
		return mBleDevice.executeRequestAndWait(request);
	}

	public void executeRequest(BleGattRequest request) {
		if (mIsFinished.get()) {
			Log.w(TAG, "executeRequestAndWait: " + "Wireless20Device already finished");
			return;
		}
		mBleDevice.executeRequest(request);
	}

	private void init() {
		// The lock plus compareAndSet lets only the first caller create the thread, register the
		// receiver and start the monitor; later calls do nothing, even after finish().
		synchronized (mIsInitialized) {
			if (mIsInitialized.compareAndSet(false, true)) {

				mExecutionThread = new HandlerThread("Wireless20ExecutionThread");
				mExecutionThread.start();
				mExecutionHandler = new Handler(mExecutionThread.getLooper());

				// Registered only after mExecutionHandler exists, because onDisconnected posts to
				// that handler from the receiver.
				mLocalBroadcastManager.registerReceiver(mBleDeviceConnectionListener, BleDevice
						.createStateChangeIntentFilter());

				if (mDisconnectionMonitor != null) {
					mDisconnectionMonitor.start();
				}
			}
		}
	}

	private boolean turnOnBluetoothIfNeeded(ConnectionSetupLog.Builder resultBuilder) {
		boolean success;

		// A new enabler per call, released right after waiting up to BleEnableTimeoutMs.
		BluetoothEnabler bluetoothEnabler = BluetoothEnabler.create(mContext, null);
		success = bluetoothEnabler.enableAndWait(mConnectionSettings.BleEnableTimeoutMs);
		bluetoothEnabler.finish();

		resultBuilder.addEvent("BLE_ENABLE", success, "");

		return success;
	}

	/**
	 * At most two scans: a known device skips scanning, and a failed first scan is followed by a
	 * Bluetooth restart, when ReconnectBluetoothRestarts is at least 1, and one more scan.
	 */
	private boolean findDeviceIfNeeded(ConnectionSetupLog.Builder resultBuilder) {
		if (mDevice != null) {
			return true;
		}

		//first attempt scan ble for camera
		BleDeviceScannerHelper scannerHelper = new BleDeviceScannerHelper();
		boolean result = findDeviceOnce(scannerHelper, resultBuilder);
		if (result) {
			return true;
		}

		//restart if fail
		if (mConnectionSettings.ReconnectBluetoothRestarts >= 1) {
			restartBluetooth(resultBuilder);
		}

		//second scanner
		return findDeviceOnce(scannerHelper, resultBuilder);
	}

	/**
	 * Scans once for the camera and creates the BLE device when it is found.
	 */
	private boolean findDeviceOnce(BleDeviceScannerHelper scannerHelper, ConnectionSetupLog.Builder resultBuilder) {
		// Overwrites mDevice even when the scan finds nothing, so a failed scan leaves it null and
		// the next connect scans again.
		mDevice = scannerHelper.scanForDevice(mContext, mIBleDeviceFilter,
				mConnectionSettings.ConnectScanTimeoutMs).getBluetoothDevice();
		if (mDevice != null) {
			// Wrapped with the application context, unlike the device-based constructor which uses
			// the caller's context.
			mBleDevice = new BleDevice(mContext.getApplicationContext(), mDevice);
			resultBuilder.addEvent("BLE_FIND_CAMERA", true, "");
			return true;
		} else {
			resultBuilder.addEvent("BLE_FIND_CAMERA", false, "");
			logConnectW("findDeviceIfNeeded", "Camera not found with BLE");
			return false;
		}
	}

	/**
	 * return paired info
	 */
	private int pairIfNeeded(ConnectionSetupLog.Builder resultBuilder) {
		// Built for mDevice, which findDeviceIfNeeded has made non-null by this point.
		BlePairingHelper pairingHelper = new BlePairingHelper.Builder(mContext, mDevice).setForcePairing(
				mConnectionSettings.ForcePairing).setPairingTimeoutMs(mConnectionSettings.PairingTimeoutMs).build();

		//if already paired and do not force pairing, return
		if (pairingHelper.isPaired() && !mConnectionSettings.ForcePairing) {
			return PAIR_SUCCESS_ALREADY_PAIRED;
		} else {

			GpRetryCounter restart = new GpRetryCounter(mConnectionSettings.PairingBluetoothRestarts);
			GpRetryCounter retry = new GpRetryCounter(mConnectionSettings.PairingRetries);

			// Outer loop: each round after the first restarts Bluetooth and resets the inner retry
			// counter; a round counts as done when the device reports bonded.
			while (restart.hasMoreWork()) {

				//if fail bluetooth restart
				int numberOfTries = restart.getRetryCount();
				if (numberOfTries >= 1) {
					if (!restartBluetooth(resultBuilder)) {
						return PAIR_FAILED;
					}
					retry = new GpRetryCounter(mConnectionSettings.PairingRetries);
				}

				while (retry.hasMoreWork()) {
					// Each pair() attempt is logged with its outcome; failures carry the helper's
					// error string.
					retry.setSuccess(pairingHelper.pair());

					if (retry.isSuccess()) {
						resultBuilder.addEvent("BLE_PAIRING", true, "");
					} else {
						resultBuilder.addEvent("BLE_PAIRING", false, pairingHelper.getErrorCodeString());
					}
				}

				restart.setSuccess(pairingHelper.isPaired());
			}

			// The result is judged by the last inner attempt, not by the bonded state that ended
			// the outer loop.
			return retry.isSuccess() ? PAIR_SUCCESS_NEW : PAIR_FAILED;
		}
	}

	private boolean restartBluetooth(ConnectionSetupLog.Builder resultBuilder) {
		BluetoothEnabler bluetoothEnabler = BluetoothEnabler.create(mContext, null);
		// Allows twice the enable timeout for a restart; for example, a BleEnableTimeoutMs of 5000
		// gives 10000 ms.
		boolean success = bluetoothEnabler.restartBluetooth(2 * mConnectionSettings.BleEnableTimeoutMs);
		resultBuilder.addEvent("BLE_RESTART", success, "");
		bluetoothEnabler.finish();

		return success;
	}

	/**
	 * 
	 * @return true if all required services and characteristics are available
	 */
	private boolean checkServicesAndCharacteristics(BleDevice bleDevice, ConnectionSetupLog.Builder resultBuilder) {
		boolean hasService;
		// Cleared first so a failed check leaves the AP flag false rather than the value from an
		// earlier connection.
		mApServiceAvailable = false;

		BluetoothGatt gatt = bleDevice.getGatt();
		if (gatt == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "BLE Gatt not available");
			return false;
		}

		// The CP service must expose all six characteristics checked below; the first one missing
		// fails the check and is named in the log.
		BluetoothGattService cpService;
		cpService = gatt.getService(BleConstants.BleServices.GoProCP.getUuid());
		if (cpService == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP service not available");
			return false;
		}
		if (cpService.getCharacteristic(BleConstants.GoProCpChars.Command.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP cmd characteristic not available");
			return false;
		}
		if (cpService.getCharacteristic(BleConstants.GoProCpChars.CommandResponse.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP cmd response characteristic not available");
			return false;
		}
		if (cpService.getCharacteristic(BleConstants.GoProCpChars.QueryRequest.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP query characteristic not available");
			return false;
		}
		if (cpService.getCharacteristic(BleConstants.GoProCpChars.QueryResponse.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP query response characteristic not available");
			return false;
		}
		if (cpService.getCharacteristic(BleConstants.GoProCpChars.SetSetting.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP setting characteristic not available");
			return false;
		}
		if (cpService.getCharacteristic(BleConstants.GoProCpChars.SetSettingResponse.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CP setting response characteristic not available");
			return false;
		}

		// The CM service must expose its command and response characteristics.
		BluetoothGattService cmService;
		cmService = gatt.getService(BleConstants.BleServices.GoProCM.getUuid());
		if (cmService == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CM service not available");
			return false;
		}
		if (cmService.getCharacteristic(BleConstants.GoProCmChars.Command.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CM cmd characteristic not available");
			return false;
		}
		if (cmService.getCharacteristic(BleConstants.GoProCmChars.CommandResponse.getUuid()) == null) {
			resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", false, "CM cmd response characteristic not available");
			return false;
		}

		//check and log AP service; it is optional
		BluetoothGattService apService;
		// AP support is optional: a missing AP service or any of its three characteristics only
		// clears the flag and logs a warning; the check still succeeds.
		hasService = true;

		apService = gatt.getService(BleConstants.BleServices.GoProAP.getUuid());
		if (apService == null) {
			Log.w(TAG, "checkServicesAndCharacteristics: AP Service does not exist");
			hasService = false;
		} else {
			// check and log AP characteristics
			if (apService.getCharacteristic(BleConstants.GoProAPChars.SSID.getUuid()) == null) {
				logConnectW("checkServicesAndCharacteristics", "AP SSID characteristic not exist");
				hasService = false;
			}

			if (apService.getCharacteristic(BleConstants.GoProAPChars.Password.getUuid()) == null) {
				logConnectW("checkServicesAndCharacteristics", "AP credential characteristic not exist");
				hasService = false;
			}

			if (apService.getCharacteristic(BleConstants.GoProAPChars.Switch.getUuid()) == null) {
				logConnectW("checkServicesAndCharacteristics", "AP switch characteristic not exist");
				hasService = false;
			}
		}
		mApServiceAvailable = hasService;

		logConnectD("checkServicesAndCharacteristics", "all services characteristics. ApService available="
				+ mApServiceAvailable);
		resultBuilder.addEvent("BLE_LOAD_SVC_CHAR", true, "");

		return true;
	}

	private boolean enableNotifications(ConnectionSetupLog.Builder resultBuilder) {
		// Stops at the first failing subscription; its error code and message go into the log.
		BleGattResult enableResult = enableCharacteristicNotifications(mBleDevice);
		if (enableResult.isSuccess()) {
			resultBuilder.addEvent("BLE_ENABLE_NOTIFY", true, enableResult.getErrorMessage());
		} else {
			resultBuilder.addEvent("BLE_ENABLE_NOTIFY", BleErrorEnum.getErrorString(enableResult.getErrorCode()),
					enableResult.getErrorMessage());
		}

		return enableResult.isSuccess();
	}

	private boolean testConnection(ConnectionSetupLog.Builder resultBuilder) {

		//requests the settings JSON version
		byte[] TEST_CONNECTION_COMMAND_GET_SETTINGS_JSON_VERSION = new byte[] {
				(byte) 0x3a,
		};
		// Encodes a single short command as a packet and writes it to the CP command
		// characteristic, waiting for the reply on the CP response characteristic.
		BlePacket packet = new BlePacket.Encoder(false).setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES)
				.setData(TEST_CONNECTION_COMMAND_GET_SETTINGS_JSON_VERSION).encode();
		BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
				.setRequestType("GetSettingsJsonVersion").setUUIDs(
						BleConstants.BleServices.GoProCP.getUuid(),
						BleConstants.GoProCpChars.Command.getUuid(),
						BleConstants.GoProCpChars.CommandResponse.getUuid()).setPacket(packet)
				.setResponseUsesFeatureAndCommandId(false, 0, 0).setResponseUsesLegacyPacketCounter(true)
				.build();
		// Blocks until the reply arrives or the request fails; failure makes connectOnce
		// disconnect and report error 20.
		BleGattResult bleGattResult = mBleDevice.executeRequestAndWait(request);

		if (bleGattResult.isSuccess()) {
			resultBuilder.addEvent("BLE_TEST_CONNECTION", true, "");
		} else {
			resultBuilder.addEvent("BLE_TEST_CONNECTION", BleErrorEnum.getErrorString(bleGattResult.getErrorCode()),
					bleGattResult.getErrorMessage());
		}
		logConnectD("testConnect", "result =" + bleGattResult.isSuccess());
		return bleGattResult.isSuccess();
	}

	/**
	 * Notifies listeners of the connection unless finish() was called and no notification was requested.
	 */
	private void onConnected(boolean sendNotify) {
		if (sendNotify || !mIsFinished.get()) {
			this.notifyDeviceConnected();
		} else {
			logConnectD("onConnected", "sendNotify=" + sendNotify + ", mIsFinished=" + mIsFinished.get());
		}
	}

	/**
	 * This is a detached event as its triggered via an update/notification from the android OS
	 */
	private void onDisconnected(boolean disconnectRequested, final int disconnectReason) {
		if (mIsFinished.get()) {
			Log.w(TAG, "onDisconnected: already finished. Ignoring disconnect event");
			return;
		}

		// Example: a reason classed as remote- or locally-initiated ends in notifyDisconnected
		// with no reconnect; any other reason, including the receiver's default -1, sends a
		// retrying notification and queues a reconnect.
		if (BleGattStatusCodeEnum.isDisconnectedByRemote(disconnectReason)
				|| BleGattStatusCodeEnum.isDisconnectedLocally(disconnectReason)) {
			logConnectD("onDisconnected", "reason=" + BleGattStatusCodeEnum.getDisconnectedStatusString(disconnectReason)
					+ ". Disconnect was local or remote initiated. Will not attempt to reconnect.");
			notifyDisconnected(disconnectReason);
		} else {
			logConnectW("onDisconnected",
					"reason=" + disconnectReason + ": attempting to reconnect to camera ");
			notifyDeviceDisconnectedRetrying(disconnectReason);
			// The reconnect blocks on scans, sleeps and GATT waits, so it runs on the execution
			// thread rather than on the thread delivering the broadcast.
			mExecutionHandler.post(new Runnable() {

				@Override
				public void run() {

					BleConnectionStatus results;
					try {
						// Passing false keeps onConnected from notifying after finish(); the
						// explicit notify below is deduplicated if onConnected already sent it.
						results = reconnect(false);

						if (results.isSuccess()) {
							logConnectD("onDisconnected", "reconnect succeeded");
							notifyDeviceConnected();
						} else {
							logConnectW("onDisconnected", "reconnect failed");
							notifyDisconnected(disconnectReason);
						}
					} catch (InterruptedException e) {
						logConnectW("onDisconnected", "reconnect failed", e);
						notifyDisconnected(disconnectReason);
					}
				}
			});
		}
	}

	private void notifyConnectionState(IConnectionListener listener, int gpConnectionStateEnum) {
		if (listener != null) {
			// Exceptions from the caller's listener are logged and swallowed so they cannot abort
			// connect().
			try {
				listener.onConnectionStatusChanged(gpConnectionStateEnum);
			} catch (Throwable e) {
				logConnectW("notifyConnectionState", "error calling client change listener", e);
			}
		}
	}

	private void notifyDeviceConnected() {
		// getAndSet records CONNECTED and tells whether the previous state differed; only then are
		// listeners called.
		boolean shouldNotify = mLastNotificationType.getAndSet(NOTIFICATION_TYPE_CONNECTED) != NOTIFICATION_TYPE_CONNECTED;
		logConnectD("notifyDeviceConnected", "shouldNotify= " + shouldNotify);
		// The power-on broadcast is sent on every call, even when listener calls are suppressed.
		GoProInternalActions.sendPowerStateChange(mContext, true);

		if (shouldNotify) {
			// Listeners run on the execution thread; each call is wrapped so one failing listener
			// does not stop the rest.
			mExecutionHandler.post(new Runnable() {
				@Override
				public void run() {

					for (IWireless20DeviceConnectionListener listener : mConnectionListeners) {
						if (listener != null) {
							try {
								logConnectD("onConnected", " calling listener " + listener);
								listener.onDeviceConnected(Wireless20Device.this);
							} catch (Throwable e) {
								logConnectW("onConnected", "error calling client listener:onDeviceConnected()", e);
							}
						}
					}
				}
			});
		}
	}

	private void notifyDeviceDisconnectedRetrying(final int disconnectReason) {
		// Repeated retrying events while already in that state produce no second callback.
		boolean shouldNotify = mLastNotificationType.getAndSet(NOTIFICATION_TYPE_DISCONNECTED_RETRYING) != NOTIFICATION_TYPE_DISCONNECTED_RETRYING;
		logConnectD("notifyDeviceDisconnectedRetrying", "shouldNotify=" + shouldNotify);
		if (shouldNotify) {
			mExecutionHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IWireless20DeviceConnectionListener listener : mConnectionListeners) {
						if (listener != null) {
							try {
								listener.onDeviceDisconnectedRetrying(Wireless20Device.this, disconnectReason);
							} catch (Throwable e) {
								logConnectW(
										"notifyDeviceDisconnectedRetrying",
										"error calling IWireless20DeviceConnectionListener.onDeviceDisconnectedRetrying()",
										e);
							}
						}
					}
				}
			});
		}
	}

	private void notifyDisconnected(final int disconnectReason) {
		// The state is set to DISCONNECTED even on the remote branch below, so a later local
		// disconnect will not notify listeners.
		boolean shouldNotify = mLastNotificationType.getAndSet(NOTIFICATION_TYPE_DISCONNECTED) != NOTIFICATION_TYPE_DISCONNECTED;
		logConnectD("notifyDisconnected", "shouldNotify=" + shouldNotify);
		// A remote disconnect does not call listeners; it broadcasts a scanning request with the
		// camera's Bluetooth address and a power-off state change instead.
		if (BleGattStatusCodeEnum.isDisconnectedByRemote(disconnectReason)) {
			Log.d(TAG, "notifyDisconnected: " + "Camera power is off. Sending broadcast...");
			Intent intent = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
			intent.putExtra("ble_mac", mBleDevice.getBluetoothAddress());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			GoProInternalActions.sendPowerStateChange(mContext, false);
		} else if (shouldNotify) {
			mExecutionHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IWireless20DeviceConnectionListener listener : mConnectionListeners) {
						if (listener != null) {
							try {
								listener.onDeviceDisconnected(Wireless20Device.this, disconnectReason);
							} catch (Throwable e) {
								logConnectW("notifyDisconnected", "error calling client callback listener", e);
							}
						}
					}
				}
			});
		}
	}

	private WifiConfig getWifiConfig(BleCommandSender cmdSender, ConnectionSetupLog.Builder resultBuilder) {
		WifiConfig result = null;

		// Returns null without logging an event when the sender reports the command unsupported.
		boolean isSupported = cmdSender.isCommandSupported("GPCAMERA_GET_WIFI_CONFIG");
		if (!isSupported) {
			logConnectW("getWifiConfig", "command not supported");
		} else {
			CameraCommandResult wifiConfigResult = cmdSender.process(new GetWifiConfigCommand());
			resultBuilder.addEvent("BLE_GET_WIFI_CONFIG", wifiConfigResult.isSuccess(),
					wifiConfigResult.getErrorMessage());

			if (wifiConfigResult.isSuccess()) {
				// On success the command's data is cast to WifiConfig; on failure the result stays
				// null and connect() fails.
				result = (WifiConfig)wifiConfigResult.getData();
			}
		}

		return result;
	}

	private CameraHardwareInfo getCameraInfo(BleCommandSender cmdSender, ConnectionSetupLog.Builder resultBuilder) {
		CameraHardwareInfo cameraHardwareInfo = null;

		CameraInfoCommand cameraInfoCommand = new CameraInfoCommand();
		// Returns null on failure, which connect() treats as a connection failure when Wi-Fi
		// senders are requested.
		CameraCommandResult result = cmdSender.process(cameraInfoCommand);
		resultBuilder.addEvent("BLE_GET_CAMERA_INFO", result.isSuccess(), result.getErrorMessage());
		if (result.isSuccess()) {
			cameraHardwareInfo = (CameraHardwareInfo)result.getData();
		}

		return cameraHardwareInfo;
	}

	/**
	 * Adds the camera's Wi-Fi network configuration.
	 * 
	 * @param ssid
	 *            Wi-Fi SSID
	 * @param password
	 *            Wi-Fi password
	 * @return result
	 */
	private boolean updateWifiCredentials(String ssid, String password, final ConnectionSetupLog.Builder resultBuilder) {
		CameraWifiManager wifiMan = new CameraWifiManager(mContext);
		// The password is passed first, matching addNetworkConfig's parameter order.
		final boolean result = wifiMan.addNetworkConfig(password, ssid);
		resultBuilder.addEvent("BLE_SET_WIFI_CONFIG", result, "");
		return result;
	}

	private IDisconnectionMonitor createDefaultDisconnectionMonitor() {
		Wireless20DeviceConnectionListener monitor = new Wireless20DeviceConnectionListener(mContext);
		// The monitor is linked back to this device before init() starts it.
		monitor.setDevice(this);
		return monitor;
	}

	/**
	 * 
	 * @return a success result if notifications were enabled for all supported notification characteristics,
	 *         otherwise the result of the first failing request
	 */
	private BleGattResult enableCharacteristicNotifications(BleDevice bleDevice) {
		// based on the supported notification we enable all notifications on the characteristics
		for (Pair<UUID, UUID> serviceAndCharacteristic : mSupportedNotificationCharacteristics) {
			UUID service = serviceAndCharacteristic.first;
			UUID characteristic = serviceAndCharacteristic.second;

			// Characteristics the camera lacks are skipped with a warning, so only present ones
			// can fail the whole setup.
			if (mBleDevice.hasCharacteristic(service, characteristic)) {
				BleGattSetCharacteristicNotificationRequest request = new BleGattSetCharacteristicNotificationRequest(
						BleConfig.getEnableNotificationWaitMs());
				request.setNotificationState(service, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// Each subscription is awaited before the next, so writes are made one at a time.
				BleGattResult requestResult = bleDevice.executeRequestAndWait(request);
				if (!requestResult.isSuccess()) {
					logConnectW("enableCharacteristicNotifications", "unable to enable notification for service/characteristic:"
							+ service
							+ "/"
							+ characteristic
							+ ", errorCode="
							+ requestResult.getErrorCode()
							+ ", errorMessage=" + requestResult.getErrorMessage());
					return requestResult;
				}
			} else {
				logConnectW("enableCharacteristicNotifications", "skipping service/characteristic:" + service + "/"
						+ characteristic);
			}
		}
		// Built only after every present characteristic was enabled; an empty list also ends here
		// with success.
		return new BleGattResult.Builder<>().setResult(true, 0, "", null).build();
	}

	/*
	 * Return true if the AP service and its characteristics were found on the connected camera
	 */
	public boolean isApServiceAvailable() {
		// Reflects the most recent service check; false before the first connect attempt and reset
		// at the start of each one.
		return mApServiceAvailable;
	}

	BleConnectionSettings getConnectionSettings() {
		return mConnectionSettings;
	}
	
	private void sendConnectionSetupLog(ConnectionSetupLog log) {
		// The log is broadcast before it is printed locally.
		log.sendBroadcast(mContext);

		logConnectD("", "==========ConnectionSetupLog: " + getBluetoothName() + "====================");
		// Checks for null only after sendBroadcast has already used the log.
		logConnectD("", (null == log) ? "" : log.toLogString());
		logConnectD("", "==========================================================");
	}

	private class BleDeviceConnectionListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			logConnectD("BleDeviceConnListener", "onReceive");

			BluetoothDevice eventDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Broadcasts are shared by all BleDevice instances, so only events for this camera are
			// handled; before mDevice is known none match.
			if (eventDevice != null && eventDevice.equals(mDevice)) {
				boolean connected = intent.getBooleanExtra("CONNECTED", false);
				// only disconnects are handled here
				if (!connected) {
					boolean disconnectRequested = intent.getBooleanExtra(
							"DISCONNECT_REQUESTED", false);
					// A missing reason defaults to -1, which onDisconnected treats as unexpected
					// and answers with a reconnect.
					int disconnectReason = intent.getIntExtra("DISCONNECT_REASON", -1);
					Wireless20Device.this.onDisconnected(disconnectRequested, disconnectReason);
				}
			}
		}
	}

	private void logConnectW(String methodName, String message){
		logConnectW(methodName, message, null);
	}

	void logConnectW(String methodName, String message, Throwable throwable) {
		// When BleConfig allows it, messages are prefixed with the device name and bracketed
		// address; missing parts are left out.
		if (BleConfig.logCameraAddressAndName()){
			String name = "";
			String address = "";
			if (mDevice != null) {
				if (mDevice.getAddress() != null) {
					address = "(" + mDevice.getAddress() + ")";
				}
				if (mDevice.getName() != null) {
					name = mDevice.getName();
				}
			}
			Log.w(TAG, name + address + ": " + methodName + ": " + message, throwable);
		} else {
			Log.w(TAG, methodName + ": " + message, throwable);
		}
	}

	void logConnectD(String methodName, String message) {
		// The constant is true, so debug logging depends only on the address-and-name setting
		// below.
		if (DEBUG_LOG_CONNECTION){
			if (BleConfig.logCameraAddressAndName()){
				String name = "";
				String address = "";
				if (mDevice != null) {
					if (mDevice.getAddress() != null) {
						address = "(" + mDevice.getAddress() + ")";
					}
					if (mDevice.getName() != null) {
						name = mDevice.getName();
					}
				}
				Log.d(TAG, name + address + ": " + methodName + ": " + message);
			} else {
				Log.d(TAG, methodName + ": " + message);
			}
		}
	}
}
