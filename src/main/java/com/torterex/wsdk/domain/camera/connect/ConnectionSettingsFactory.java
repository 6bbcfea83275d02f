/*
 * Picks connection settings for the running phone from its model name, its OS release parsed into
 * a GpVersion and its display build string, delegating the lookup to DefaultConnectionSettings.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.os.Build;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpVersion;

/**
 * Looks up connection settings for the phone model/OS, falling back to {@link ConnectionSettings#DEFAULT}.
 */
public class ConnectionSettingsFactory
{
   private final static String TAG = ConnectionSettingsFactory.class.getSimpleName();
   private final DefaultConnectionSettings mDefaultConnectionSettings = new DefaultConnectionSettings();

   public ConnectionSettings getDefaultConnectionSetting()
   {
      GpVersion version = GpVersion.newInstance(Build.VERSION.RELEASE);
      return getDefaultConnectionSettings(Build.MODEL, version, Build.DISPLAY);
   }

   /**
    * Takes the three values explicitly, so a caller can look up settings for a device other than
    * the running one. A null from the lookup becomes the shared DEFAULT instance, so this never
    * returns null.
    */
   public ConnectionSettings getDefaultConnectionSettings(String model, GpVersion version, String userReadableVersion)
   {
      Log.d(TAG, "getDefaultConnectionSetting: " + model + "/" + version + "/" + userReadableVersion);
      ConnectionSettings connectionSettings = mDefaultConnectionSettings.getDefaultConnectionSettings(model, version, userReadableVersion);

      if (connectionSettings == null)
      {
         connectionSettings = ConnectionSettings.DEFAULT;
      }
      return connectionSettings;
   }
}
