/*
 * Checks whether the app holds a given permission.
 */
package com.evvalor.androideye;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        boolean result;
        // From Marshmallow on, WRITE_SETTINGS is granted on a system settings screen rather than
        // as a runtime permission, so Settings.System.canWrite answers for it.
        if (TextUtils.equals(permission, Manifest.permission.WRITE_SETTINGS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(context);
        }
        else {
            result = PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(context, permission);
        }

        return result;
    }

}
