/*
 * Decides whether requestSync may ask for a sync: FULL always may, and BACKUP_ONLY only while the
 * backup scheduler has work.
 */
package com.evvalor.androideye.cloud.locker.backup;

public enum SyncType {
   FULL {
      @Override
      public boolean isAllowed() {
         return true;
      }
   },
   BACKUP_ONLY {
      @Override
      public boolean isAllowed() {
         return !BackupScheduler.getInstance().isIdle();
      }
   };

   public abstract boolean isAllowed();
}
