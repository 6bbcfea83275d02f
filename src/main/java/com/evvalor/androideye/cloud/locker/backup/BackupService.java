/*
 * Binds the platform sync framework to one BackupAdapter, created lazily on the application
 * context under the class lock so every bind shares the same adapter and its state.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvalor.androideye.AndroidEyeApplication;

public class BackupService extends Service {

   private static BackupAdapter instance;

   public static synchronized BackupAdapter getInstance() {
      if (instance == null) {
         instance = new BackupAdapter(AndroidEyeApplication.getInstance(), true);
      }
      return instance;
   }

   @Override
   public IBinder onBind(Intent intent) {
      return getInstance().getSyncAdapterBinder();
   }
}
