/*
 * Finds a camera's Wi-Fi network, asks Android to join it and reports the outcome through
 * ConnectionListener. registerNetworkMonitor checks Android's cached scan results, unless an
 * initial scan is forced. Otherwise it starts a scan task that repeats itself on the main-thread
 * handler, and it arms a timeout. Each scan broadcast goes through handleScanResults, which asks
 * the NetworkSearcher for a matching SSID and requests a connection. mWifiStateListener waits for
 * a completed association to that SSID, then onConnection stops scanning and the timeout and
 * switches to a receiver that reports a later disconnect. unregisterNetworkMonitor undoes all of
 * this.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiReconnectHelper
    {
    static final String TAG = WifiReconnectHelper.class.getSimpleName();

    private static final long   DEFAULT_TIMEOUT = 120000;
    private static final int    DEFAULT_SCAN_INTERVAL_MS = 2000;
	
    /**
     * Decides which scan result is the camera; whatever SSID it returns becomes mCameraSsid.
     */
    private final NetworkSearcher   mNetworkTester;
	private final CameraWifiManager mWifiManager;
	/**
	 * Both the scan task and the timeout run on the main thread, so
	 * removeCallbacksAndMessages(null) on this handler cancels both at once.
	 */
	private final Handler           mHandler    = new Handler(Looper.getMainLooper());
	private final ConnectionListener        mConnectionListener;
	private final long              mTimeoutMillis;
	
	/**
	 * Overwritten on every handleScanResults call, so it stays null until a match is found and can
	 * still be null when the timeout reports failure.
	 */
	private String                  mCameraSsid;
	/**
	 * When true, registerNetworkMonitor skips the cached results and always starts active
	 * scanning.
	 */
	private boolean                 mForceInitialScan = false;

    /**
     * The scan Runnable is built once here so that startScanning and stopScanning post and remove
     * the same instance.
     */
    public WifiReconnectHelper(Context context, NetworkSearcher networkTester, ConnectionListener connectionListener, long timeoutMillis, boolean forceInitialScan)
	    {
		mTimeoutMillis = timeoutMillis;
	    mConnectionListener = connectionListener;
	    mWifiManager = new CameraWifiManager(context);
	    mNetworkTester = networkTester;
	    mForceInitialScan = forceInitialScan;
	    mScan = createScanTask(context);
	    }

    public WifiReconnectHelper(Context context, String cameraSsid, ConnectionListener connectionListener)
        {
        // Uses a timeout of 120000 ms, that is two minutes.
        this(context, cameraSsid, connectionListener, DEFAULT_TIMEOUT);
        }

	public WifiReconnectHelper(Context context, String cameraSsid, ConnectionListener connectionListener, long timeoutMillis)
	    {
	    // The default searcher accepts only a scan result whose SSID equals cameraSsid exactly.
	    this(context, createDefaultNetworkSearcher(cameraSsid), connectionListener, timeoutMillis);
	    }

	public WifiReconnectHelper(Context context, NetworkSearcher networkTester, ConnectionListener connectionListener, long timeoutMillis)
	    {
	    // Passes true for forceInitialScan, so every constructor except the five-argument one
	    // ignores the cached scan results.
	    this(context, networkTester, connectionListener, timeoutMillis, true);
	    }

	/**
	 * Full mode: scanning, timeout and connection detection.
	 */
	public void registerNetworkMonitor(Context context)
	    {
	    registerNetworkMonitor(context, false);
	    }

	/**
	 * With disconnectOnly true, no scan or timeout is started; only the state listener and the
	 * disconnect listener are registered.
	 */
	public void registerNetworkMonitor(Context context, boolean disconnectOnly)
	    {
	    Log.d(TAG, "register network monitor: " + getDebugId());

		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered in both modes, so a completed association or an authentication error is still
        // reported in disconnect-only mode.
        context.registerReceiver(mWifiStateListener, filter);
		
		if (!disconnectOnly)
		    {
            // Resets the flag so that a helper registered again reacts to scan broadcasts anew.
            mNetworkScanReceiverFound.set(false);
            context.registerReceiver(mNetworkScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            
    		// Reports failure after mTimeoutMillis unless onConnection or unregisterNetworkMonitor
    		// removes this callback first.
    		mHandler.postDelayed(new Runnable()
    			{
    			@Override
    			public void run()
    			    {
    				Log.d(TAG, "timeout: " + getDebugId());
    				mConnectionListener.onConnect(false, mCameraSsid);
    			    }
    			}, mTimeoutMillis);

    		// see if the network is in range, by iterating over the scan results Android keeps for us
    		if (mForceInitialScan || !handleScanResults(context, mWifiManager.getNetworksInRange()))
    		    {            
        		// The short-circuit means handleScanResults is not called at all when
        		// mForceInitialScan is true, so the first match then comes from
        		// mNetworkScanReceiver.
        		Log.d(TAG, "not in range, start scanning");
        		startScanning();
    		    }
    		else
    		    {
    		    // A connection was already requested from the cached results, so later scan
    		    // broadcasts are ignored.
    		    mNetworkScanReceiverFound.set(true);
    		    }
		    }
		else
		    {
	        // In disconnect-only mode the DISCONNECTED watcher is registered right away instead of
	        // after onConnection.
	        context.registerReceiver(mDisconnectedListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		    }
	    }

	/**
	 * Forces a scan and reposts itself every DEFAULT_SCAN_INTERVAL_MS until it is removed from
	 * mHandler.
	 */
	private Runnable    mScan;

	private void startScanning()
	    {
	    // The first run happens as soon as the main looper gets to it; after that it repeats every
	    // 2000 ms.
	    boolean result = mHandler.post(mScan);
	    Log.d(TAG, "start scanning: " + result);
	    }

	private void stopScanning()
	    {
	    mHandler.removeCallbacks(mScan);
	    }

    /**
     * Receives scan results and requests a connection once the camera is in range.
     */
    private AtomicBoolean     mNetworkScanReceiverFound = new AtomicBoolean(false);
    private BroadcastReceiver mNetworkScanReceiver      = new BroadcastReceiver()
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            Log.d(TAG, "onReceive:" + intent.getAction());

            // Once a connection has been requested, further scan results are dropped, while the
            // scan task keeps forcing scans until onConnection stops it.
            boolean found = mNetworkScanReceiverFound.get();
            if (found)
                {
                Log.d(TAG, "onReceive: returning... found=" + found);
                return;
                }
            List<ScanResult> ssidsInRange = mWifiManager.getNetworksInRange();
            Log.d(TAG, "ssids in range:" + ssidsInRange);

            // search for the network
            if (handleScanResults(context, ssidsInRange))
                {
                // Stays false when no match is found or the connection request is refused, so the
                // next broadcast tries again.
                mNetworkScanReceiverFound.set(true);
                }
            }
        };

	/**
	 * Returns true when the camera SSID is already the current network, which finishes at once
	 * through onConnection, or when the connection request is accepted. A null or empty result
	 * from the searcher counts as not found.
	 */
	private boolean handleScanResults(Context context, List<ScanResult> ssidsInRange)
	    {
		mCameraSsid = mNetworkTester.findNetwork(ssidsInRange);
		if (!TextUtils.isEmpty(mCameraSsid))
		    {
	        if (mConnectionListener != null)
	            {
	            // Called for every match, so a listener may see startConnecting more than once if
	            // earlier requests failed.
	            mConnectionListener.startConnecting(mCameraSsid);
	            }
	        Log.d(TAG, "camera is in range, requesting connection: " + mCameraSsid + ": " + getDebugId());
            // Joining is skipped when the device is already on the camera's network, since no
            // connected broadcast would follow.
            if (TextUtils.equals(mCameraSsid, mWifiManager.getCurrentSsid()))
                {
                Log.d(TAG, "already connected from scan receiver, skipping to on connect: " + getDebugId());
                onConnection(context);
                return true;
                }
            
            // try to connect
			if (mWifiManager.connectToNetwork(mCameraSsid))
			    {
			    Log.d(TAG, "requested connection successful: " + getDebugId());
			    return true;
			    }
		    }
        return false;
	    }

	public void unregisterNetworkMonitor(Context context)
	    {
	    Log.d(TAG, "unregister network monitor: " + getDebugId());
        GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
	    GPCommon.safeUnregisterReceiver(context, mWifiStateListener);
	    GPCommon.safeUnregisterReceiver(context, mDisconnectedListener);
	    mHandler.removeCallbacksAndMessages(null);
	    }
	
	/**
	 * Order matters: scanning and the timeout are cancelled and the connect-phase receivers
	 * removed before success is reported, so no late timeout or scan can report again afterwards.
	 */
	private void onConnection(Context context)
	    {
	    Log.d(TAG, "stop scanning: " + getDebugId());
		stopScanning();
		mHandler.removeCallbacksAndMessages(null); // stop the timeout callback
		GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
	    GPCommon.safeUnregisterReceiver(context, mWifiStateListener);
	    // From now on, a DISCONNECTED broadcast turns into onConnect(false).
	    context.registerReceiver(mDisconnectedListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	    Log.d(TAG, "connected to camera, exiting ");
	    if (mConnectionListener != null)
	        {
	        mConnectionListener.onConnect(true, mCameraSsid);
	        }
	    }

	/**
	 * Detects the moment the device finishes associating with the camera network and reports
	 * authentication failures while joining.
	 */
	private BroadcastReceiver           mWifiStateListener = new BroadcastReceiver()
		{
	    @Override
		public void onReceive(Context context, Intent intent)
	    	{
	    	Log.v(TAG, "WifiStateListener: onReceive: " + intent.getAction());

	    	if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
	    		{
	    		WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
	    		if (info == null)
	    		    {
	    		    return;
	    		    }
	    		
	    		SupplicantState state = info.getSupplicantState();
	
	    		// COMPLETED means the supplicant finished association; other states are ignored.
	    		if (state == SupplicantState.COMPLETED)
	    			{
	    			Log.d(TAG, "connected to: " + mWifiManager.getCurrentSsid() + ": " + getDebugId());

	    			String currentSsid = mWifiManager.getCurrentSsid();
	    			
	    			// if we actually connected to the camera, end this madness
	    			if (TextUtils.equals(mCameraSsid, currentSsid))
	    				{
	    				onConnection(context);
	    				}
	    			}
	    		}
	    	else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction()))
	    		{
	    		// an error of "1" means authentication failure
	    		if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING)
		    		{
		    		String currentSsid = mCameraSsid;
		    		// Authentication errors are only reported once a camera SSID has been chosen.
		    		if (!TextUtils.isEmpty(currentSsid))
		    			{
		    			mConnectionListener.onAuthFailure(currentSsid);
		    			return;
		    			}
		    		}
	    		}
	    	}
		};

	/**
	 * Turns a DISCONNECTED network state into onConnect(false, mCameraSsid); other states are
	 * ignored.
	 */
	private BroadcastReceiver           mDisconnectedListener = new BroadcastReceiver()
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null)
                {
                return;
                }
            switch (networkInfo.getState())
            {
                case DISCONNECTED:
                    if (mConnectionListener != null)
                        {
                        Log.d(TAG, "wifi reconnect listener: received disconnected broadcast");
                        mConnectionListener.onConnect(false, mCameraSsid);
                        }
                default:
                    break;
            }
            }
        };

	/**
	 * The returned Runnable does not use context.
	 */
	private Runnable createScanTask(final Context context)
	    {
	    return new Runnable()
	        {
            @Override
            public void run()
                {
                Log.d(TAG, "got results, but didn't find camera. requesting another scan...");
                mWifiManager.forceScan();
                // Reposting this same instance is what makes the scan periodic; stopScanning
                // removes it.
                mHandler.postDelayed(this, DEFAULT_SCAN_INTERVAL_MS);
                }
	        };
	    }

	/**
	 * Returns the SSID of the camera among the results, or null or empty when it is not in range.
	 */
	public interface NetworkSearcher
	    {
	    public String findNetwork(List<ScanResult> results);
	    }

    private static NetworkSearcher createDefaultNetworkSearcher(String cameraSssid)
        {
        return new NetworkSearcher()
                {
                private String mCameraSsid = cameraSssid;
                
                @Override
                public String findNetwork(List<ScanResult> scanResults)
                    {
                    Log.d(TAG, "Searching for ssid: " + mCameraSsid);

                    for (ScanResult result : scanResults)
                        {
                        Log.d(TAG, "Found: " + result.SSID);
                        
                        // Exact, case-sensitive match; the first matching result wins.
                        if (TextUtils.equals(result.SSID, mCameraSsid))
                            {
                            Log.d(TAG, "Matches SSID!!!!");
                            return result.SSID;
                            }
                        }
                    return null;
                    }
                };
        }

	/**
	 * startConnecting comes before each connection attempt; onConnect(true) comes after
	 * association; onConnect(false) comes on timeout or disconnect; onAuthFailure comes on a
	 * supplicant authentication error.
	 */
	public interface ConnectionListener
	    {
	    public void startConnecting(String ssid);

        public void onConnect(boolean didConnect, String ssid);
        
        public void onAuthFailure(String ssid);
	    }

	private String getDebugId()
	    {
		String s = toString();
	    return s.substring(s.indexOf("@"));
	    }

    
    
    }
