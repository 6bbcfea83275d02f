/*
 * Opens a new backup log file named with a timestamp in the log directory, appending if it exists,
 * then deletes older backup logs so that at most ten remain.
 */
package com.evvalor.androideye.cloud.locker.backup;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.utilities.DebugLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

public class DiskLogWriter extends PrintWriter {

   public DiskLogWriter() throws IOException {
      super(
            new FileWriter(
                  new File(FileUtilities.getLogDirectory(), "backup." + FileUtilities.getTimestamp() + ".txt"),
                  true));
      rotateLogs();
   }

   private void rotateLogs() throws IOException {
      File[] files = FileUtilities.getLogDirectory().listFiles(DiskLogWriter::isBackupLog);
      // Newest first by last-modified time; Long.signum keeps the long difference from being cut
      // down to an int. Example: with twelve logs, including the one just opened, indexes 10 and
      // 11, the two oldest, are deleted.
      Arrays.sort(files, this::compareByModified);
      if (files.length > 10) {
         for (int i = 10; i < files.length; i++) {
            DebugLogger
                  .logDebugIfEnabled(
                        this, "Removing Old Logs: %s", files[i].getAbsolutePath());
            files[i].delete();
         }
      }
   }

   public int compareByModified(File a, File b) {
      return Long.signum(b.lastModified() - a.lastModified());
   }

   public static boolean isBackupLog(File dir, String name) {
      return name.startsWith("backup.");
   }
}
