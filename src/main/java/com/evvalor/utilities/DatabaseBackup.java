package com.evvalor.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Copies the app's databases to its folder on external storage, where they can be taken off the
 * device. Each copy is named after its database and the app version, e.g. "recordings_v1.2.db",
 * the form that a restore from the test kit reads back.
 */
public class DatabaseBackup {

    /**
     * The folder that backups go to.
     */
    public static File getBackupDirectory(Context context) {
        return new File(context.getExternalFilesDir(null), "databases");
    }

    /**
     * Copies every database file and tells whether all copies were made.
     */
    public static boolean copyToSdCard(Context context) {
        File[] databases = context.getDatabasePath("recordings.db").getParentFile().listFiles();
        if (databases == null) {
            return false;
        }
        File backupDirectory = getBackupDirectory(context);
        backupDirectory.mkdirs();
        boolean copied = true;
        for (File database : databases) {
            String name = database.getName();
            if (!name.endsWith(".db")) {
                continue;
            }
            File copy = new File(backupDirectory, name.substring(0, name.length() - 3) + "_v" + versionName(context) + ".db");
            DebugLogger.logDebug(DatabaseBackup.class, "Copying %s to %s", database, copy);
            copied &= FileCopier.copyFile(database, copy);
        }
        return copied;
    }

    private static String versionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "0";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
