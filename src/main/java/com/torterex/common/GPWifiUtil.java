/*
 * Reads Wi-Fi related device settings and normalizes MAC address text. Each setting check chooses
 * the settings table by API level: Settings.Global from API 17, Settings.Secure for API 14 to 16,
 * and false below that. -1 is passed as the default so a missing setting can be told apart from a
 * stored 0. validateMac does not touch the settings and works only on its input string.
 */
package com.torterex.common;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GPWifiUtil {
    /**
     * Boolean that determines if the Wi-Fi switching from poor connection is
     * enabled.
     */
    public static final String AVOID_POOR = "wifi_watchdog_poor_network_test_enabled";
    /** The Wi-Fi frequency band setting; 1 means 5GHz only. */
    public static final String WIFI_FREQUENCY_BAND = "wifi_frequency_band";
    /**
     * Boolean that determines if Wi-Fi suspend optimizations are enabled.
     */
    public static final String WIFI_OPTIMIZATION = "wifi_suspend_optimizations_enabled";

    /**
     * Checks whether the Wi-Fi would avoid a poor connection by itself.
     */
    @SuppressWarnings("deprecation")
    public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
        int value = -1;
        ContentResolver contentResolver = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(contentResolver, AVOID_POOR, value);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            value = Settings.Secure.getInt(contentResolver, AVOID_POOR, value);
        } else {
            return false;
        }

        // On API 17 and later a missing setting is read from a static field by reflection; if the
        // class or field cannot be reached the exception is swallowed, value stays -1, and the
        // method falls through to return false. On API 14 to 16 a missing setting counts as
        // enabled.
        if (value == -1) {
            // setting not present: fall back to the platform default
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Class<?> clazz;
                Field f;
                try {
                    clazz = Class.forName("android.net.wifi.WifiWatchdogStateMachine");
                    f = clazz.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
                    if (!f.isAccessible()) {
                        f.setAccessible(true);
                    }
                    // static field, so no instance is needed
                    return f.getBoolean(null);
                } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    // Nothing to do
                }
            } else {
                return true;
            }
        }
        return value == 1;
    }

    /** Checks whether the Wi-Fi is allowed to switch only to 5GHz networks. */
    public static boolean isWifi5GhzOnly(Context context) {
        int value = -1;
        ContentResolver contentResolver = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(contentResolver, WIFI_FREQUENCY_BAND, value);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            value = Settings.Secure.getInt(contentResolver, WIFI_FREQUENCY_BAND, value);
        } else {
            return false;
        }
        // Only a stored 1 counts; a missing setting (-1) or any other band value gives false.
        return value == 1;
    }

    /** Checks whether Wi-Fi optimization is enabled. */
    public static boolean isWifiOptimizationEnabled(Context context) {
        int value = -1;
        ContentResolver cr = context.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(cr, WIFI_OPTIMIZATION, value);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            value = Settings.Secure.getInt(cr, WIFI_OPTIMIZATION, value);
        } else {
            return false;
        }
        // Any positive value counts as enabled; 0 or a missing setting gives false.
        return value > 0;
    }

    /**
     * Returns the six octets as separate strings, keeping the letter case of the input.
     */
    public static String[] validateMac(String mac_address) {
        String temp = mac_address;
        temp = temp.replace(";", ":");
        // Twelve letters or digits with no separators get a colon before every second character
        // from index 2, so "001A2B3C4D5E" becomes "00:1A:2B:3C:4D:5E"; non-hex letters pass this
        // check but fail the pattern below.
        if (temp.matches("([a-zA-Z0-9]){12}")) {
            String generic = "";
            int i;
            for (i = 0; i < temp.length(); i++) {
                if (i > 1 && i % 2 == 0) {
                    generic += ":";
                }
                generic += temp.charAt(i);
            }
            temp = generic;
        }
        Pattern macPattern = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})");
        Matcher matcher = macPattern.matcher(temp);

        // find() accepts the first run of six hex pairs separated by '-' or ':' anywhere in the
        // text, mixed separators included; splitting that match gives e.g. {"00", "1A", ...,
        // "5E"}, and anything else throws IllegalArgumentException.
        if (matcher.find()) {
            return matcher.group().split("(\\:|\\-)");
        } else {
            throw new IllegalArgumentException("Invalid MAC address");
        }
    }
}
