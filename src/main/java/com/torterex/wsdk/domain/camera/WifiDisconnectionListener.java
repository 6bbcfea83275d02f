/*
 * Watches the phone's Wi-Fi network state for a single camera SSID and, when the link drops, tries
 * once to rejoin that network before reporting the outcome. start registers a system receiver for
 * network state changes. A DISCONNECTED state sends a local scanning broadcast and calls
 * reconnect, which stops that receiver and hands off to the reconnect helper's network monitor.
 * When the connect result arrives, the monitor is removed and either the injected connection check
 * is asked to confirm the camera, or a failure is broadcast. Results go out as local broadcasts
 * that callers match with createIntentFilterForResult and decode with unpackBroadcast.
 */
package com.torterex.wsdk.domain.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.WifiReconnectHelper;
import com.torterex.wsdk.domain.camera.network.wifi.IWifiConnectionCheck;

import java.util.List;

public class WifiDisconnectionListener implements IDisconnectionMonitor, IWifiConnectionCheck.IWifiConnectionCheckCallback
{
   public static final String TAG = WifiDisconnectionListener.class.getSimpleName();

   /**
    * Action of the result broadcasts; it is built from the class name, so it is unique to this
    * class, and createIntentFilterForResult matches it.
    */
   private static final String ACTION = WifiDisconnectionListener.class.getName() + "_DISCONNECTED";
   private static final String EXTRA_CONNECTED_BOOLEAN = "is_connected";
   private static final String EXTRA_WIFI_SSID = "wifi_ssid";

   private final Context mContext;
   private final CameraWifiManager mWifi;
   private final WifiReconnectHelper mWifiReconnectHelper;
   private final LocalBroadcastManager mBroadcaster;
   private final IWifiConnectionCheck mWifiConnectionCheck;
   private final String mSsid;

   public WifiDisconnectionListener(@NonNull Context context, @NonNull String ssid, @NonNull IWifiConnectionCheck wifiConnectionCheck)
   {
      // The application context is kept so the listener can outlive the caller's component.
      // mContext must be set before getWifiHelper runs because the helper is built with it, while
      // mWifi is only read later, when a scan is searched.
      mContext = context.getApplicationContext();
      mWifiReconnectHelper = getWifiHelper();
      mWifi = new CameraWifiManager(mContext);
      mSsid = ssid;
      mBroadcaster = LocalBroadcastManager.getInstance(mContext);
      mWifiConnectionCheck = wifiConnectionCheck;

   }

   @Override
   public void start()
   {
      Log.d(TAG, "disconnect listener: start");
      mStarted = true;
      mContext.registerReceiver(mWifiStateListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
   }

   /**
    * Set by start and cleared by stop, so stop only unregisters the system receiver after it has
    * been registered; the reconnect monitor is unregistered either way.
    */
   private boolean mStarted = false;

   @Override
   public void stop()
   {
      Log.d(TAG, "disconnect listener: stop");
      if(mStarted) GPCommon.safeUnregisterReceiver(mContext, mWifiStateListener);
      mWifiReconnectHelper.unregisterNetworkMonitor(mContext);
      mStarted = false;
   }

   @Override
   public void reconnect()
   {
      // Stopping first removes the disconnect receiver, so further DISCONNECTED events do not
      // re-enter reconnect while the helper's monitor works; onCameraConnected calls start again
      // once the camera is confirmed.
      Log.d(TAG, "disconnect listener: reconnect (followed by call to #stop, then registers)");
      stop();
      mWifiReconnectHelper.registerNetworkMonitor(mContext);
   }

   @Override
   public void disconnect()
   {
      mWifi.disconnect();
   }

   @Override
   public IntentFilter createIntentFilterForResult()
   {
      return new IntentFilter(ACTION);
   }

   @Override
   public GpNetworkInfo unpackBroadcast(Intent intent)
   {
      // A missing extra decodes as not connected with a null SSID.
      return new GpNetworkInfo(GpNetworkType.WIFI, intent.getBooleanExtra(EXTRA_CONNECTED_BOOLEAN, false),
            intent.getStringExtra(EXTRA_WIFI_SSID));
   }

   private BroadcastReceiver mWifiStateListener = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         // Broadcasts without network info are ignored, and only the DISCONNECTED state acts;
         // every other state does nothing.
         android.net.NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
         if (netInfo == null)
         {
            return;
         }

         NetworkInfo.State state = netInfo.getState();
         if (state.equals(NetworkInfo.State.DISCONNECTED))
         {
            Log.d(TAG, "disconnect listener: received disconnect event, try to reconnect once");
            // Announce that the network is being scanned for
            Intent networkLost = new Intent("gopro.intent.action.SCANNING_WIFI_NETWORK");
            // Uses the same key string as EXTRA_WIFI_SSID but a different action, so
            // createIntentFilterForResult does not match this broadcast.
            networkLost.putExtra("wifi_ssid", mSsid);
            mBroadcaster.sendBroadcast(networkLost);

            // try to reconnect once
            reconnect();
         }
      }
   };

   private WifiReconnectHelper getWifiHelper()
   {
      return new WifiReconnectHelper(mContext, new WifiReconnectHelper.NetworkSearcher()
      {
         // Returns the target SSID only when it is non-empty, known to the Wi-Fi manager and
         // present in this scan; null means there is nothing to join. The match is exact and
         // case-sensitive.
         @Override
         public String findNetwork(List<ScanResult> scanResults)
         {
            Log.d(TAG, "Missile Lock: attempting reconnect to network: " + mSsid);
            // only report the network if it is known and currently in range
            if (!TextUtils.isEmpty(mSsid) && mWifi.doesNetworkExist(mSsid))
            {
               for (ScanResult result : scanResults)
               {
                  if (result.SSID.equals(mSsid))
                  {
                     Log.d(TAG, "Missile Lock - in range: " + result.SSID);
                     return result.SSID;
                  }
               }
            }
            return null;
         }
      }, new WifiReconnectHelper.ConnectionListener()
      {
         @Override
         public void startConnecting(String networkId)
         {
            // we dont monitor this case
         }

         @Override
         public void onConnect(boolean success, String networkId)
         {
            // The monitor is removed before anything is reported, so either outcome ends this
            // attempt. Success only means the network was joined; the camera itself is confirmed
            // later through onConnectionCheckResult.
            mWifiReconnectHelper.unregisterNetworkMonitor(mContext);
            if (success)
            {
               // our work isn't done until we can confirm that we're connected to the camera
               mWifiConnectionCheck.checkWifiConnection(WifiDisconnectionListener.this);
            }
            else
            {
               // same as a failure case to reconnect
               onCameraDisconnected();
            }
         }

         @Override
         public void onAuthFailure(String networkId)
         {
            // Only logged, so no result broadcast is sent for an authentication failure from this
            // method.
            Log.d(TAG, "got auth failure for: " + networkId);
         }
      }, 20000L, true);
   }

   private void onCameraDisconnected()
   {
      Log.d(TAG, "Disconnected for realz, no reconnect");

      // Reports the configured SSID as disconnected. On both paths that reach here, the receiver
      // and the monitor are already unregistered, so no further automatic reconnect happens until
      // start is called again.
      mBroadcaster.sendBroadcast(createBroadcast(false, mSsid));
   }

   private void onCameraConnected(String ssid)
   {
      Log.d(TAG, "Missile Lock reconnect to " + ssid + " successful, reregistering disconnect receiver");
      mBroadcaster.sendBroadcast(createBroadcast(true, mSsid));
      // The receiver is re-registered only after the success broadcast, so the next drop starts a
      // fresh single reconnect attempt.
      start(); // re-register
   }

   private Intent createBroadcast(boolean isConnected, String ssid)
   {
      Intent intent = new Intent(ACTION);
      intent.putExtra(EXTRA_CONNECTED_BOOLEAN, isConnected);
      intent.putExtra(EXTRA_WIFI_SSID, ssid);
      return intent;
   }

   @Override
   public void onConnectionCheckResult(boolean connected)
   {
      // Callback from the check started in onConnect: true broadcasts connected and restarts
      // monitoring, false broadcasts disconnected.
      if(connected)
         onCameraConnected(mSsid);
      else
         onCameraDisconnected();
   }
}
