/*
 * Represents one camera access point found by a scan and drives the Wi-Fi connection to it.
 * connect either goes straight to onConnection when the device is already on the camera's network,
 * or registers a ConnectionMonitor receiver on its own HandlerThread, asks the Wi-Fi manager to
 * join, and blocks on a latch until the receiver hands back a result through
 * MySenderCreatedListener. onConnection has HttpProtocolDecipher probe bacpac/cv to pick a legacy
 * or gpControl command sender. For gpControl it then checks pairing mode, which may give the
 * listener a PairingHelper and wait on a second latch for the user's PIN. mReceiver,
 * mLastSupplicateState and mPairingAttempt are instance state shared across connect calls and
 * receiver callbacks.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.NetworkConstants;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.WifiDisconnectionListener;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.wifipair.WifiPairingHelper;
import com.torterex.wsdk.domain.camera.operation.ReplayCommand;
import com.torterex.wsdk.domain.camera.operation.control.CameraPowerCommand;
import com.torterex.wsdk.domain.camera.operation.setup.PairingCompleteCommand;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Returned as the result of scanning for GoPros.
 */
public class ApScanResult implements IConnectable {
	public static final String TAG = ApScanResult.class.getSimpleName();
	
	// WiFi Command Server address
    static final String DEFAULT_IP_ADDRESS = "10.5.5.9";
    
    /**
     * The product is computed in int arithmetic and is 10,800,000, which fits in an int before
     * widening to long.
     */
    private static final long TIMEOUT_PAIRING_RESPONSE_MILLIS = 3 * 60 * 60 * 1000; // 3 hours 
    
    /**
     * Attempt number handed to onWifiPairingNeeded, incremented each time the camera reports
     * pairing mode, and reset to 1 once a pairing check does not fail, so a retry after a wrong
     * PIN reports 2, then 3.
     */
    private AtomicInteger mPairingAttempt = new AtomicInteger(1);
	
	private final Context mContext;
    private final String mSsid;
    private final String mIpAddress;
    private final int mRssi;
    private final int mSignalLevel;
    private final CameraWifiManager mWifiManager;
    private final HttpProtocolDecipher mHttpProtocolDecipher;
    private final WifiPairingHelper mWifiPairingHelper;
    private final String mMacAddress;
    
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    
    /**
     * Specify true when already connected to the network through another mechanism. 
     * Otherwise, ApScanResult will always attempt to connect via WifiManager to the network.
     */
    private final boolean mConnectOnCurrentNetwork;
    
    /**
     * Last supplicant state seen by the receiver, used to ignore repeated auth-error broadcasts
     * that carry the same state; it lives on the instance, so it carries over between connect
     * calls.
     */
    private SupplicantState mLastSupplicateState = SupplicantState.UNINITIALIZED;
    
    private ApScanResult(Builder builder) {
        mContext = builder.context;
    	mSsid = builder.ssid;
        mIpAddress = builder.ipAddress;
        mRssi = builder.rssi;
        // With 4 levels the RSSI maps into 0..3, which getSignalLevel returns.
        mSignalLevel = WifiManager.calculateSignalLevel(builder.rssi, 4);
        mConnectOnCurrentNetwork = builder.connectOnCurrentNetwork;
        
        mWifiManager = new CameraWifiManager(mContext);
        mHttpProtocolDecipher = new HttpProtocolDecipher(mSsid);        
		mWifiPairingHelper = new WifiPairingHelper(mContext);
		mMacAddress = builder.macAddress;
		
		// Used only to build the default disconnection listener when the builder supplied no
		// monitor.
		final DefaultWifiConnectionCheck defaultWifiConnectionCheck = new DefaultWifiConnectionCheck(builder.context, builder.ipAddress);
		mDisconnectionMonitor = builder.disconnectionMonitor != null ? 
				builder.disconnectionMonitor : new WifiDisconnectionListener(builder.context, builder.ssid, defaultWifiConnectionCheck);
		// The builder's default is the EMPTY sentinel, so unless a caller sets a detector, a
		// CameraNetworkMonitorImpl is created here.
		mCameraNetworkDetector = ICameraNetworkMonitor.EMPTY.equals(builder.cameraNetworkDetector) ? 
				new CameraNetworkMonitorImpl(mContext)
				: builder.cameraNetworkDetector;
    }
    

    @Override
	public GpNetworkType getNetworkType() {
		return GpNetworkType.WIFI;
	}

	@Override
	public ConnectionResult connect(final IConnectionListener listener) throws InterruptedException {
		// Fast path: no receiver is registered, so onConnection gets null and has nothing to
		// unregister, and the result is returned on the calling thread.
		if (mConnectOnCurrentNetwork || TextUtils.equals(mSsid, mWifiManager.getCurrentSsid())) {
        	Log.d(TAG, "already connected from scan receiver, skipping to on connect");
        	listener.onConnectionStatusChanged(GpConnectionStateEnum.CONNECTING);
			return onConnection(listener, null);
		} else {
			// Wi-Fi is switched on first, because the join request below needs the radio enabled.
			mWifiManager.setWifiEnabled(true);
	        // The receiver runs on this thread's looper. The blocking HTTP probing and the pairing
	        // wait in onConnection therefore run there, while the calling thread waits on the
	        // latch.
	        final HandlerThread connectThread = new HandlerThread("gp_connector");
	        connectThread.start();
	        try {
	        	// Drops any receiver left from an earlier connect before mReceiver is replaced, so
	        	// two monitors never report into different latches.
	        	onCancel(mReceiver);
	        	final CountDownLatch latch = new CountDownLatch(1);
	        	final MySenderCreatedListener senderCreateListener = new MySenderCreatedListener(latch);
	        	mReceiver = new ConnectionMonitor(listener, senderCreateListener);
	            final IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	            mContext.registerReceiver(mReceiver, filter, null, new Handler(connectThread.getLooper()));
	            // Stays DISCONNECTED when the join request fails for a network that exists, and
	            // becomes TIMEOUT only when the latch wait expires.
	            int failureStatus = GpConnectionStateEnum.DISCONNECTED;
	            if (mWifiManager.connectToNetwork(mSsid)) {
	            	/*
	            	 *  Success can mean a few different things: could already be connected, could have initiated 
	            	 *  a new request to WiFi network, or couldn't make the request because user needs to select network
	            	 *  manually. At this point, define success as showing no errors in the status report from the supplicant
	            	 */
	            	listener.onConnectionStatusChanged(GpConnectionStateEnum.CONNECTING);
	             	// The latch is released by onSenderCreated, either with onConnection's result
	             	// after joining or with an auth-error result. That stored result is returned
	             	// as is, so it may be a failure.
	             	if (latch.await(45, TimeUnit.SECONDS)) {         		
	            		return senderCreateListener.getSender();
	            	}
	             	else {
	             		// Timeout   
	             		failureStatus = GpConnectionStateEnum.TIMEOUT;
	             	}
	            }          
	            else if (!mWifiManager.doesNetworkExist(mSsid)) 
	            {
	             	// connectToNetwork failed and no saved configuration exists for the SSID,
	             	// which is reported as a missing password rather than a generic failure.
	             	listener.onConnectionStatusChanged(GpConnectionStateEnum.AUTH_ERROR);
					
	             	return ConnectionResult.createErrorResult(GpConnectionStateEnum.AUTH_ERROR, "Missing password for WiFi network: " 
	             			+ mSsid + ", set with GpConnector#setWifiPassword");
	            }

	            // Reached after a latch timeout or a failed join request for a network that is
	            // configured.
	            Log.d(TAG, "failed to request connection to: " + mSsid);
             	listener.onConnectionStatusChanged(failureStatus);
	        	return ConnectionResult.EMPTY;
	        } finally {
	        	// Runs on every exit, including the early returns, so the receiver is unregistered
	        	// before its looper thread is stopped.
	        	cancelConnection();
	            connectThread.quit();
	        }
			        
		}
	}

	@Override
	public void cancelConnection() {
		// Safe to call repeatedly: onCancel ignores null, and the field is cleared afterwards.
		onCancel(mReceiver);
		mReceiver = null;
	}

	/**
	 * Receiver registered by the current connect call; null when none is active.
	 */
	private ConnectionMonitor mReceiver;
    
    @Override
	public String toString() {
		return mSsid + " - " + mMacAddress;
	}


	/**
     * @return Service Set Identifier
     */
    public String getSsid() {
        return mSsid;
    }
    
    /**
     * @return MAC address
     */
    public String getMacAddress() {
    	return mMacAddress;
    }
    
    /**
     * @return raw received signal strength in dBm
     */
    public int getRssi() {
        return mRssi;
    }
    
    /**
     * @return a value between 0 and 3, where 3 is the strongest
     */
    public int getSignalLevel() {
        return mSignalLevel;
    }
    
    /**
     * Null-tolerant wrapper used by both connect and cancelConnection.
     */
    private void onCancel(BroadcastReceiver receiver) {
    	if (receiver != null) {
    		Log.d(TAG, "APScanResult#onCancel - unregister receiver");
    		GPCommon.safeUnregisterReceiver(mContext, receiver);
    	}
    }
    
	/**
	 * connectionReceiver is the monitor that fired. Unregistering it first stops further network
	 * broadcasts from re-entering while the slow probe below runs.
	 */
	private ConnectionResult onConnection(IConnectionListener listener, BroadcastReceiver connectionReceiver) {
		if (connectionReceiver != null) {
			GPCommon.safeUnregisterReceiver(mContext, connectionReceiver);
		}
		
		try {		
	        // The success flag depends on whether bacpac/cv identified a model; an unidentifiable
	        // camera surfaces as CameraUnresponsiveException and is caught below.
	        final ConnectionResult senderRequest = mHttpProtocolDecipher.createHttpCommandSender(mContext, 
	        		mDisconnectionMonitor, mCameraNetworkDetector, mIpAddress, mMacAddress);
			if (senderRequest.isSuccess()) {
				final ICameraCommandSender sender = senderRequest.getCommandSenders().get(GpNetworkType.WIFI);
		        // Legacy cameras get a power-on command and skip the pairing check entirely.
		        if (sender instanceof LegacyCameraCommandSender) {
		        	sender.process(new CameraPowerCommand(true));
		        	return senderRequest;
		        }
		        else {
		        	try {
		        		Log.d(TAG, "connected to gpControl camera, checking for pairing mode...");
		        		PairingResponse resp = waitForPairing(listener);
			    		// Every failure returns early. cancelPair
			    		// leaves success false and error 0, which lands in the default branch. A
			    		// not-in-pairing-mode reply carries success true and continues.
			    		if (!resp.success) {
			    			switch (resp.error) {
			    			case PairingHelper.WRONG_PIN:
			    				return ConnectionResult.createErrorResult(GpConnectionStateEnum.WIFI_PAIRING_WRONG_PIN, "The PIN entered was incorrect");
			    			case PairingHelper.SSL_ERROR:
			    				return ConnectionResult.createErrorResult(GpConnectionStateEnum.WIFI_PAIRING_ERROR, 
			    						"Unable to establish a secure connection to camera");
			    			case PairingHelper.TIMEOUT:
			    				return ConnectionResult.createErrorResult(GpConnectionStateEnum.WIFI_PAIRING_ERROR, 
			    						"Timeout while trying to establish secure connection");
			    			default:
			    				return ConnectionResult.createErrorResult(GpConnectionStateEnum.UNKNOWN, "");
			    			}
			    		}
			    		// Reached only on a successful pairing or a not-in-pairing-mode reply.
			    		mPairingAttempt.set(1);
			    		listener.onConnectionStatusChanged(GpConnectionStateEnum.CONNECTED);
					} catch (InterruptedException e) {
						// Raised when the pairing latch wait is interrupted.
						return ConnectionResult.createErrorResult(GpConnectionStateEnum.TIMEOUT, 
								"Timeout while checking if camera is in pairing mode: " + e.getMessage());
					} catch (NoResponseFromClientException e) {
						return ConnectionResult.createErrorResult(GpConnectionStateEnum.TIMEOUT,
								e.getMessage());
					} finally {
						// Runs after every pairing outcome, including wrong PIN and timeouts,
						// whenever the sender supports the command. The completion command is
						// wrapped in a ReplayCommand with a count of 3.
						if (sender.isCommandSupported("GPCAMERA_WIRELESS_PAIRING_COMPLETE")) {
							sender.process(new ReplayCommand<Void>(new PairingCompleteCommand(true, Build.MODEL), 3));
						}
					}

		        	return senderRequest;
		        }
			}
			else {
				// A failed sender request is passed back unchanged, without any pairing step.
				return senderRequest;
			}
		} catch (CameraUnresponsiveException e) {
			// The decipher's "unresponsive camera" failures are reported to the caller as TIMEOUT.
			return ConnectionResult.createErrorResult(GpConnectionStateEnum.TIMEOUT, e.getMessage());
		}
	}
	
	private PairingResponse waitForPairing(IConnectionListener listener) throws NoResponseFromClientException, InterruptedException {
		// Pairing with code "0" serves as a probe: the reply tells whether the camera is waiting
		// in pairing mode.
		WifiPairingHelper.WifiPairingResult pairResult = mWifiPairingHelper.pair("0", mMacAddress, mIpAddress);
		Log.d(TAG, "got pair result: " + pairResult.message + ", http status code: " + pairResult.httpStatus);
		if (pairResult.isInPairingMode()) {
			Log.d(TAG, "camera in pairing mode, wait for pair");
    		// camera is in pairing mode, have Android client handle completing pairing
    		final CountDownLatch latch = new CountDownLatch(1);
    		final PairingHelper pairHelper = new PairingHelper(mWifiPairingHelper, mIpAddress, mMacAddress, latch);
    		// The listener must call enterPairingCode or cancelPair on the helper; either one
    		// releases the latch. Otherwise this thread waits the full three hours.
    		listener.onWifiPairingNeeded(pairHelper, mPairingAttempt.getAndIncrement());
    		
    		if (latch.await(TIMEOUT_PAIRING_RESPONSE_MILLIS, TimeUnit.MILLISECONDS)) {
    			// Reads the helper's volatile fields, which were written before its latch
    			// countDown.
    			return new PairingResponse(pairHelper.isSuccess(), pairHelper.getError());
    		}
    		else {
    			Log.d(TAG, "pairing: no response from client");
    			throw new NoResponseFromClientException();
    		}
		}
		else {
			Log.d(TAG, "not in pairing mode");
			// not in pairing mode
    		return new PairingResponse(true, PairingHelper.NOT_IN_PAIRING_MODE);
		}
	}
	
	/**
	 * Pairs the success flag with one of PairingHelper's error codes for onConnection's switch.
	 */
	static class PairingResponse {
		final boolean success;
		final int error;

		public PairingResponse(boolean success, int error) {
			this.success = success;
			this.error = error;
		}
	}
	
    /**
     * Works out whether the camera speaks gpControl or the legacy protocol, and builds the
     * matching sender and status updater.
     */
    static class HttpProtocolDecipher {
    	private static final int BACPAC_CV_MAX_RETRY = 8;
    	/**
    	 * The 1 second sleep follows only a null bacpac/cv reply; timeouts retry at once after
    	 * another power command, so 8 null replies cost about 8 seconds of sleep.
    	 */
    	private static final int BACPAC_CV_RETRY_BACKOFF = 1000; // 1 sec
    	
    	private final String mSsid;

    	public HttpProtocolDecipher(String ssid) {
    		mSsid = ssid;
		}
    	    	
    	public ConnectionResult createHttpCommandSender(Context context, IDisconnectionMonitor disconnectionMonitor, 
    			ICameraNetworkMonitor cameraNetworkDetector,
    			String ipAddress, String macAddress) throws CameraUnresponsiveException {
    		return createHttpCommandSender(context, disconnectionMonitor, cameraNetworkDetector, ipAddress, macAddress, SingleConnectionHttpClient.Instance);
    	}

    	
	    public ConnectionResult createHttpCommandSender(final Context context, 
	    		final IDisconnectionMonitor disconnectionMonitor, 
    			final ICameraNetworkMonitor cameraNetworkDetector,
	    		final String ipAddress, final String macAddress, final IHttpClient httpClient) throws CameraUnresponsiveException    {
	    		// The throwaway Exception only adds a stack trace to the log, recording who asked
	    		// for a sender.
	    		Log.d(TAG, "createHttpCommandSender", new Exception());
	    		final GpControlHttpCommandSender gpControlSender = new GpControlHttpCommandSender(context, ipAddress, macAddress, httpClient);
	    	
	    		// Always send powerOn WOL command before bacpac/cv
	    		Log.d(TAG, "sending power on WOL");
	    		// The camera may be asleep, so it is woken before the model query.
	    		gpControlSender.process(new CameraPowerCommand(true));
	    		
	            final LegacyCameraCommandSender http = new LegacyCameraCommandSender(context, ipAddress, NetworkConstants.CAMERA_CMD_PORT, httpClient);
	            BackPack backPackInfo = null;
				for (int i = 0; i < BACPAC_CV_MAX_RETRY; i++) {
					try {
						backPackInfo = http.getBackPackInfo();
						if (backPackInfo != null) {
							Log.d(TAG, "model number bacpac/cv: " + backPackInfo.getModel());
							break;
						}
						else {
							Log.d(TAG, "bacpac/cv null");
							Thread.sleep(BACPAC_CV_RETRY_BACKOFF);
						}
					} catch (SocketTimeoutException | ConnectTimeoutException e) {
						Log.d(TAG, "bacpac/cv timeout, retry power wol");
						// retry
						gpControlSender.process(new CameraPowerCommand(true));
						// Only a timeout on the last attempt throws here. A null reply on the last
						// attempt leaves the loop with backPackInfo null, which is handled below.
						if (i == BACPAC_CV_MAX_RETRY - 1) {
							throw new CameraUnresponsiveException("Camera unresponsive, couldn't determine camera model: " 
									+ "repeated timeouts trying to get bacpac/cv");
						}
					} catch (InterruptedException e) {
						// The interrupt flag is restored and retries stop. Sleep runs only after a
						// null reply, so backPackInfo is still null and the check below throws.
						Thread.currentThread().interrupt();
						break;
					}
				}
				
				if (backPackInfo == null) {
					Log.d(TAG, "connected to Unknown: bacpac cv was null");
					throw new CameraUnresponsiveException("Camera unresponsive, couldn't determine camera model: " 
							+ "bacpac/cv was null");						
				}
				else {
					// Model selection, for example: 12 goes straight to gpControl. 0 gets a
					// settings fetch, and only a 200 reply selects gpControl. A non-200 reply, an
					// IOException, or models 1 to 9 fall through to legacy.
					if (backPackInfo.getModel() >= 10) {
						Log.d(TAG, "connected to GpControl");
						return createSuccessGpControlResult(context, disconnectionMonitor, 
								cameraNetworkDetector, gpControlSender, ipAddress);
					}
					else if (backPackInfo.getModel() == 0) {
						// model 0 may still be a gpControl camera
						try {
							// try hitting gpControl server to verify gpControl
							HttpResponse response = gpControlSender.fetchSettings();
							Log.d(TAG, "gpControl response: " + response.getResponseCode());
							if (response.getResponseCode() == 200) {
								return createSuccessGpControlResult(context, disconnectionMonitor, 
										cameraNetworkDetector, gpControlSender, ipAddress);
							}
						} catch (IOException e) {
							// do nothing
						}
					}
					
					Log.d(TAG, "connected to Legacy, model: " + backPackInfo.getModel());
					// The legacy status updater reuses the same LegacyCameraCommandSender that
					// answered bacpac/cv.
					final LegacyHttpStatusUpdater legacyHttpStatusUpdate = new LegacyHttpStatusUpdater(
							context, mSsid, 
							disconnectionMonitor,
							http, true);
					
					return new ConnectionResult.Builder()
							.setSuccess()
							.add(GpNetworkType.WIFI, http, legacyHttpStatusUpdate)
							.build();
				}
	    }
	    
	    private ConnectionResult createSuccessGpControlResult(
	    		Context context, IDisconnectionMonitor disconnectionMonitor, ICameraNetworkMonitor cameraNetworkDetector,
	    		GpControlHttpCommandSender gpControlSender, String ipAddress) {
	    	// Bundles the gpControl sender with a status updater under the WIFI key of a
	    	// successful result.
	    	final GpControlHttpStatusUpdater gpControlUpdater = new GpControlHttpStatusUpdater(
	                    		context, mSsid, 
	                    		disconnectionMonitor,
	                    		cameraNetworkDetector,
	                    		SingleConnectionHttpClient.Instance,
	                    		true);			

	        return new ConnectionResult.Builder()
	        		.setSuccess()
	        		.add(GpNetworkType.WIFI, gpControlSender, gpControlUpdater)
	        		.build();
	    }
	}


	/**
	 * Raised when bacpac/cv cannot identify the camera model, either through repeated timeouts or
	 * a null reply.
	 */
	public static class CameraUnresponsiveException extends Exception {

		public CameraUnresponsiveException(final String detailMessage) {
			super(detailMessage);
		}

	}

    /**
     * Receives network and supplicant broadcasts on the connect thread and turns the first
     * relevant one into a result for connect's latch.
     */
    private class ConnectionMonitor extends BroadcastReceiver {
    	
    	private final IConnectionListener mConnectionListener;
    	private final SenderCreatedListener mSenderCreatedListener;
    	
		public ConnectionMonitor(IConnectionListener listener, SenderCreatedListener senderCreatedListener) {
			mSenderCreatedListener = senderCreatedListener;
			mConnectionListener = listener;
		}

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            	final WifiInfo wifiInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // Broadcasts without Wi-Fi info are ignored and do not release the latch.
                if (wifiInfo == null) {
                    return;
                }
                Log.v(TAG, "supplicate state: " + wifiInfo.getSupplicantState() + ", ssid: " + wifiInfo.getSSID());
                // Only a COMPLETED association with the target SSID continues. Joining any other
                // network is ignored, and connect keeps waiting until its timeout.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                	Log.d(TAG, "connected to: " + mWifiManager.getCurrentSsid() + ", " + wifiInfo.getSSID());
                	final String currentSsid = mWifiManager.getCurrentSsid();
                	if (TextUtils.equals(mSsid, currentSsid)) {
                		// onConnection unregisters this receiver itself before probing, so this
                		// path runs at most once per registration.
                		final ConnectionResult result = onConnection(mConnectionListener, this);
						mSenderCreatedListener.onSenderCreated(result);
                	}
                }
            }
            else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Defaults to -1 when the broadcast carries no error extra, so it never matches
                // ERROR_AUTHENTICATING.
                final int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                final SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                Log.v(TAG, "new supplicate state: " + newState);
                // An auth error is reported only on a real state change, so a repeated broadcast
                // in the same state does not report twice. The receiver stays registered until
                // connect's finally block.
                if(mLastSupplicateState != newState && error == WifiManager.ERROR_AUTHENTICATING) {
                    Log.d(TAG, "new supplicate state: received auth error broadcast");
                	mConnectionListener.onConnectionStatusChanged(GpConnectionStateEnum.AUTH_ERROR);
                	mSenderCreatedListener.onSenderCreated(ConnectionResult.createErrorResult(GpConnectionStateEnum.AUTH_ERROR, 
                			"Received an Auth error trying to connect with the saved password for " + mSsid + ", provide "
                					+ "the correct password with GpCameraConnector#setWifiPassword"));
                } else if(mLastSupplicateState == newState) {
                    Log.v(TAG, "don't check error, state hasn't really changed");
                }
                // Updated after every supplicant broadcast, whether or not an error was reported.
                mLastSupplicateState = newState;
            }
        }
    };

	/**
	 * Starts as EMPTY and holds whatever result last released the latch; connect reads it right
	 * after await returns true.
	 */
	static class MySenderCreatedListener implements SenderCreatedListener {
		private ConnectionResult mSender = ConnectionResult.EMPTY;
		private final CountDownLatch mLatch;
		
		public MySenderCreatedListener(CountDownLatch latch) {
			this.mLatch = latch;
		}
		
		@Override
		public void onSenderCreated(ConnectionResult sender) {
			this.mSender = sender;
			mLatch.countDown();
		}
		
		@Override
		public void onFailed() {
			this.mSender = ConnectionResult.EMPTY;   
			mLatch.countDown();
		}
		
		public ConnectionResult getSender() {
			return mSender;
		}
	};
	
    /**
     * Callback from ConnectionMonitor to the thread blocked in connect; each method must count the
     * latch down.
     */
    interface SenderCreatedListener {
    	void onSenderCreated(ConnectionResult sender);
    	void onFailed();
    }

    /**
     * The defaults are the camera server address, empty SSID and MAC, no disconnection monitor,
     * and the EMPTY network detector. The constructor replaces the missing monitor and the EMPTY
     * detector.
     */
    public static class Builder {
    	private final Context context;
        private int rssi;
    	private String ipAddress = DEFAULT_IP_ADDRESS;
        private String ssid = "";
		private String macAddress = "";
		private boolean connectOnCurrentNetwork = false;
        private IDisconnectionMonitor disconnectionMonitor;
        private ICameraNetworkMonitor cameraNetworkDetector = ICameraNetworkMonitor.EMPTY;
        
    	public Builder(Context context) {
			this.context = context;
		}
    	
		public Builder setIpAddress(String ipAddress) {
    		// A null address is ignored, so the default command server address stays.
    		if (ipAddress != null) {
    			this.ipAddress = ipAddress;
    		}
			return this;
		}

		public Builder setSsid(String ssid) {
			this.ssid = ssid;
			return this;
		}
		
		public Builder setRssi(int rssi) {
			this.rssi = rssi;
			return this;
		}
		
		public Builder setDisconnectionMonitor(IDisconnectionMonitor disconnectionMonitor) {
			this.disconnectionMonitor = disconnectionMonitor;
			return this;
		}
		
		public Builder setCameraNetworkDetector(ICameraNetworkMonitor cameraNetworkDetector) {
			this.cameraNetworkDetector = cameraNetworkDetector;
			return this;
		}

		public Builder setMacAddress(final String macAddress) {
			this.macAddress = macAddress;
			return this;
		}
		
		public Builder setConnectOnCurrentNetwork(boolean connectOnCurrentNetwork) {
			this.connectOnCurrentNetwork = connectOnCurrentNetwork;
			return this;
		}
		
		public ApScanResult build() {
			return new ApScanResult(this);
		}
    	
    }

	/**
	 * The message states the 10,800,000 ms limit and points the caller at the listener callback
	 * that must respond.
	 */
	static class NoResponseFromClientException extends Exception {
		public NoResponseFromClientException() {
			super("Client must provide response within " + TIMEOUT_PAIRING_RESPONSE_MILLIS 
					+ " millis. Check IConnectionListener#onWifiPairingNeeded");
		}
	}
    
    /**
     * Handed to the client when the camera is in pairing mode. It sends the entered PIN in the
     * background, records the outcome in volatile fields, and releases waitForPairing's latch.
     */
    static class PairingHelper implements IWifiPairingHelper {
    	/**
    	 * NOT_IN_PAIRING_MODE equals the int default of mError, so an unmapped failure also reads
    	 * as 0 and reaches onConnection's default branch.
    	 */
    	public static final int NOT_IN_PAIRING_MODE = 0;
    	public static final int WRONG_PIN = 1;
    	public static final int SSL_ERROR = 2;
    	public static final int TIMEOUT = 3;
    	
    	@Retention(RetentionPolicy.SOURCE)
    	public @interface PairingError {}

    	private final WifiPairingHelper mPairingHelper;
    	private final String mIpAddress;
    	/**
    	 * Set by cancelPair from the client's thread; volatile because it is read from another
    	 * thread.
    	 */
    	private volatile boolean mCanceled;
    	private final String mMacAddress;
    	
    	/**
    	 * Written by onPostExecute and read on the thread waiting in waitForPairing, so visibility
    	 * across threads is needed.
    	 */
    	private volatile int mError;
    	private volatile boolean mSuccess;

    	private final CountDownLatch mLatch;
    	
		public PairingHelper(WifiPairingHelper pairingHelper, String ipAddress, String macAddress, 
				CountDownLatch countDownLatch) {
    		this.mPairingHelper = pairingHelper;
			this.mIpAddress = ipAddress;
			this.mMacAddress = macAddress;
			this.mLatch = countDownLatch;
		}

		@Override
		public void enterPairingCode(final String pairingCode) {
			Log.d(TAG, "start pairing with code: " + pairingCode);
			// pair does network I/O, so it runs on the thread-pool executor; onPostExecute then
			// records the result before releasing the latch.
			new AsyncTask<Void, Void, WifiPairingHelper.WifiPairingResult>() {
				
				@Override
				protected WifiPairingHelper.WifiPairingResult doInBackground(Void... arg0) {
					Log.d(TAG, "send pairing code: " + pairingCode + ", thread: " + Thread.currentThread().getName());
					return mPairingHelper.pair(String.valueOf(pairingCode), mMacAddress, mIpAddress);
				}
				
				@Override
				protected void onPostExecute(WifiPairingHelper.WifiPairingResult result) {
					Log.d(TAG, "post execute: " + Thread.currentThread().getName());
					mSuccess = result.success;
					// Failure codes other than these two leave mError unchanged.
					switch (result.failureCode) {
					case WifiPairingHelper.COULD_NOT_ESTABLISH_SECURE_CONNECTION:
						mError = SSL_ERROR;
						break;
						
					case WifiPairingHelper.SOCKET_TIMEOUT:
						mError = TIMEOUT;
						break;
					}
					
					// Checked after the switch, so an invalid PIN overrides an SSL or timeout
					// code.
					if (result.isPinInvalid()) {
						mError = WRONG_PIN;
					}
					
					Log.i(TAG, "pairing result success: " + mSuccess + ", reason: " + mError);
					// Released last, after all fields are written, so the waiting thread sees the
					// final success and error values.
					mLatch.countDown();
				}
				
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		public void cancelPair() {
			// The flag is set before the latch is released; mSuccess and mError keep whatever they
			// already held.
			mCanceled = true;
			mLatch.countDown();
		}

		public boolean isCanceled() {
			return mCanceled;
		}
		
		public boolean isSuccess() {
			return mSuccess;
		}
		
		public int getError() {
			return mError;
		}
    }
    
}
