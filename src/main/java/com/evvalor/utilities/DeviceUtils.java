package com.evvalor.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * Where the navigation bar sits: Gravity.BOTTOM, LEFT or RIGHT, found from the part of the
     * display the app cannot use; Gravity.NO_GRAVITY when there is none.
     */
    @SuppressWarnings("deprecation")
    public static int getNavigationBarPosition(WindowManager windowManager) {
        android.view.Display display = windowManager.getDefaultDisplay();
        android.graphics.Point usable = new android.graphics.Point();
        android.graphics.Point real = new android.graphics.Point();
        display.getSize(usable);
        display.getRealSize(real);
        if (real.y > usable.y) {
            return android.view.Gravity.BOTTOM;
        } else if (real.x > usable.x) {
            return display.getRotation() == Surface.ROTATION_270 ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT;
        }
        return android.view.Gravity.NO_GRAVITY;
    }

    /**
     * This device's id: the system's ANDROID_ID, or, where there is none, an id made once and
     * kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (id != null && !id.trim().isEmpty()) {
            return id;
        }
        android.content.SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences("com.evvalor.utilities.DeviceUtils", Context.MODE_PRIVATE);
        id = preferences.getString("deviceId", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    /**
     * The display's rotation from its natural orientation, in degrees (0, 90, 180 or 270).
     */
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A device whose smallest screen side is at least 600dp.
     */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Whether SQLite databases can use write-ahead logging, which needs API level 16.
     */
    public static boolean supportsWriteAheadLogging() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The name the user gave the device, or its maker and model when it has none.
     */
    public static String getDeviceName(Context context) {
        final String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (name != null && !name.trim().isEmpty()) {
            return name;
        }
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The screen's size class and density, e.g. "normal, 420 dpi".
     */
    public static String deviceInfo(Context context) {
        final android.content.res.Configuration configuration = context.getResources().getConfiguration();
        final String size;
        switch (configuration.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) {
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = "small";
                break;
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = "large";
                break;
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = "xlarge";
                break;
            default:
                size = "normal";
        }
        return size + ", " + context.getResources().getDisplayMetrics().densityDpi + " dpi";
    }
    /**
     * Whether the screen is wider than it is tall at the moment.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

}
