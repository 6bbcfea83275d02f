/*
 * Decides, for ScanRecordMergeProcessor, whether two scan records describe the same camera when
 * both Wi-Fi and BLE are in use. Two records merge if they are the same reference, have equal
 * keys, or share a non-empty partial Wi-Fi MAC address. BLE records carry that partial address as
 * an extra. Wi-Fi records have it derived from their full MAC by dropping the first four hex
 * characters.
 */
package com.torterex.wsdk.domain.camera.discover;

import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.EnumSet;
import java.util.Locale;

class BleWifiScanRecordMergeDetector implements ScanRecordMergeProcessor.IScanRecordMergeDetector {
    @Override
    public boolean canProcessNetworkTypes(EnumSet<GpNetworkType> networkTypes) {
        return networkTypes.contains(GpNetworkType.WIFI) && networkTypes.contains(GpNetworkType.BLE);
    }

    @Override
    public boolean canMergeScanRecord(GpNetworkType networkType, GpScanRecord newScanRecord, GpScanRecord existingScanRecord) {
        // The same reference, including both being null, counts as mergeable.
        if (newScanRecord == existingScanRecord) {
            return true;
        }

        if (newScanRecord == null) {
            return false;
        }

        // existingScanRecord must be non-null at this point, since its key is read.
        if (newScanRecord.getKey().equals(existingScanRecord.getKey())) {
            return true;
        }

        String newWifiPartialMacAddress = getPartialWifiMacAddress(newScanRecord);
        String existingWifiPartialMacAddress = getPartialWifiMacAddress(existingScanRecord);
        // An empty partial address on the new record never matches, so two records without MAC
        // data are not merged by this step.
        return !TextUtils.isEmpty(newWifiPartialMacAddress) && newWifiPartialMacAddress.equalsIgnoreCase(existingWifiPartialMacAddress);
    }

    static String getPartialWifiMacAddress(GpScanRecord scanRecord) {
        String partialWifiMecAddress = scanRecord.getExtra("extra_ble_partial_wifi_mac_address");
        // Falls back to the full Wi-Fi MAC extra, which createWifiScanRecord sets and
        // createBleScanRecord does not.
        if (TextUtils.isEmpty(partialWifiMecAddress)) {
            String fullWifiMacAddress = scanRecord.getExtra("extra_wifi_mac_address");
            partialWifiMecAddress = getPartialWifiMacAddress(fullWifiMacAddress);
        }

        return partialWifiMecAddress;
    }

    public static String getPartialWifiMacAddress(String fullWifiMacAddress) {
        if (TextUtils.isEmpty(fullWifiMacAddress)) {
            return "";
        }

        // Strips colons and uppercases the address, then drops the first four characters when at
        // least twelve remain. For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" and returns
        // "CCDDEEFF". Shorter inputs are returned whole after the same normalization.
        fullWifiMacAddress = fullWifiMacAddress.replace(":", "").toUpperCase(Locale.US);

        if (fullWifiMacAddress != null && fullWifiMacAddress.length() >= 12) {
            return fullWifiMacAddress.substring(4).toUpperCase(Locale.US);
        } else {
            return fullWifiMacAddress.toUpperCase(Locale.US);
        }
    }

    public static boolean matchesPartialWifiMacAddress(String wifiPartialMacAddress, String bleFullWifiMacAddress) {
        // A suffix test after the same normalization, so "ccddeeff" matches "aa:bb:cc:dd:ee:ff".
        // Neither argument may be null.
        String full = bleFullWifiMacAddress.replace(":", "").toUpperCase(Locale.US);
        final String partial = wifiPartialMacAddress.replace(":", "").toUpperCase(Locale.US);
        return full.endsWith(partial);
    }

}
