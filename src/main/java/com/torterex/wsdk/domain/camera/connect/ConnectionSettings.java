/*
 * Immutable pair of a name and BLE connection settings, assembled through the nested Builder.
 */
package com.torterex.wsdk.domain.camera.connect;

import com.torterex.wsdk.domain.camera.network.ble.BleConnectionSettings;

public class ConnectionSettings
{
   public static class Builder
   {
      /**
       * Name starts as an empty string, so a builder without setName yields "" rather than null;
       * the BLE settings start as null.
       */
      private String mName = "";
      private BleConnectionSettings mBleConnectionSettings;

      public Builder setName(String name)
      {
         mName = name;
         return this;
      }

      public Builder setBleConnectionSettings(BleConnectionSettings value)
      {
         mBleConnectionSettings = value;
         return this;
      }

      /**
       * Each call makes a new instance from the builder's current values, so one builder can
       * produce several settings objects.
       */
      public ConnectionSettings build()
      {
         return new ConnectionSettings(mName, mBleConnectionSettings);
      }
   }

   // fully qualified because the field below shares the type's simple name
   public static final ConnectionSettings DEFAULT = new ConnectionSettings.Builder()
            .setBleConnectionSettings(com.torterex.wsdk.domain.camera.network.ble.BleConnectionSettings.DEFAULT)
            .build();

   public final String Name;
   public final BleConnectionSettings BleConnectionSettings;

   private ConnectionSettings(String name, BleConnectionSettings bleConnectionSettings)
   {
      Name = name;
      BleConnectionSettings = bleConnectionSettings;
   }
}
