/*
 * Wraps the platform WifiManager and ConnectivityManager to query, save, join and disable Wi-Fi
 * networks. It recognizes camera access points by the first three parts of their BSSID. Saved
 * configurations are looked up by SSID through getConfig, which adds the surrounding quotes
 * WifiConfiguration stores, so callers can pass plain names. The current connection is read from
 * WifiInfo: getCurrentSsid returns a name only once the supplicant has completed association, and
 * isConnected, connectToNetwork and disconnect all rely on it. Scan results are sorted strongest
 * first and can be narrowed to camera BSSIDs that already have a saved configuration.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.torterex.common.GPTextUtil;
import com.torterex.common.GPWifiUtil;
import com.torterex.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CameraWifiManager {
    public static final String TAG = CameraWifiManager.class.getSimpleName();

    /**
     * Compared by exact string equality against a reformatted BSSID prefix, so entries keep the
     * lowercase, two-digit, colon-separated form.
     */
    private static final String MAC_ADDRESS_PREFIX_1 = "d8:96:85";
    private static final String MAC_ADDRESS_PREFIX_2 = "d4:d9:19";
    private static final String MAC_ADDRESS_PREFIX_3 = "f4:dd:9e";
    private static final String MAC_ADDRESS_PREFIX_4 = "04:41:69";

    /**
     * Filled once by the static initializer below; isCameraNetwork only reads it.
     */
    private static final List<String> OUIs = new ArrayList<>();

    static {
        OUIs.add(MAC_ADDRESS_PREFIX_1);
        OUIs.add(MAC_ADDRESS_PREFIX_2);
        OUIs.add(MAC_ADDRESS_PREFIX_3);
        OUIs.add(MAC_ADDRESS_PREFIX_4);
    }

    private final WifiManager mWifi;

    private final ConnectivityManager mConnectivityManager;

    public CameraWifiManager(Context context) {
        // Using the application context keeps these long-lived service handles from holding on to
        // a shorter-lived context.
        Context appContext = context.getApplicationContext();
        this.mWifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        this.mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //--------------------------------------------------------------------------
    // Connectivity
    //--------------------------------------------------------------------------

    /**
     * Checks if connected to any Wifi device
     *
     * @return true if connected, false otherwise
     */
    public boolean isConnected() {
        // A live active network is not enough: a connection also needs a non-empty current SSID.
        // With only mobile data active and no completed Wi-Fi association, getCurrentSsid returns
        // null and this method reports false.
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null &&
                networkInfo.isConnected() &&
                networkInfo.isAvailable();
        if (connected) {
            String currentSsid = getCurrentSsid();
            if (TextUtils.isEmpty(currentSsid)) {
                connected = false;
            }
        }
        return connected;
    }

    /**
     * Checks if connected to a camera
     */
    public boolean isConnectedToCamera() {
        // The BSSID is null when the platform gives no connection info, and isCameraNetwork then
        // returns false.
        String macAddress = getCurrentMacAddress();
        return isCameraNetwork(macAddress);
    }

    public static boolean isCameraNetwork(String macAddress) {
        if (macAddress == null) {
            return false;
        }

        // NumberFormatException extends IllegalArgumentException, so its catch must come before
        // the broader one; on either failure the method logs and returns false.
        try {
            String[] mac = GPWifiUtil.validateMac(macAddress);
            // Arrays.copyOf keeps the first three parts and pads with null if fewer came back, so
            // a short address fails in parseInt with NumberFormatException.
            mac = Arrays.copyOf(mac, 3);
            int firstTwoCharacterOfMacAddress = Integer.parseInt(mac[0], 16);
            // Ignore the locally administered bit
            firstTwoCharacterOfMacAddress &= 253;
            // Example: a BSSID starting d6:d9:19 gives 0xd6 = 214, and 214 & 253 = 212 = 0xd4, so
            // it is rebuilt as "d4:d9:19" and matches the second prefix.
            String currentMacAddress = String.format(Locale.ENGLISH, "%02x:%s:%s", firstTwoCharacterOfMacAddress, mac[1], mac[2]);
            for (String oui : OUIs) {
                if (oui.equals(currentMacAddress)) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error while parsing oui[0] to integer. " + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error while validating mac address " + e);
        }
        return false;
    }

    //--------------------------------------------------------------------------
    // Wifi State
    //--------------------------------------------------------------------------

    public boolean doesNetworkExist(String ssid) {
        // Only checks saved configurations; it says nothing about whether the network is in range.
        WifiConfiguration config = getConfig(ssid);
        return (config != null);
    }

    /**
     * Returns true when no saved config exists and false for an empty password. Otherwise it
     * returns whether password differs from preSharedKey exactly; addNetworkConfig stores that key
     * wrapped in quotes.
     */
    public boolean wifiConfigChanged(String ssid, String password) {
        WifiConfiguration config = getConfig(ssid);
        if (config == null) {
            return true;
        }

        if (password == null || password.isEmpty()) {
            return false;
        }

        Log.d(TAG, "wifiConfigChangeC");
        // Example: after addNetworkConfig("secret", ssid) the stored key is "\"secret\"", so
        // passing "secret" here compares unequal and returns true.
        return !password.equals(config.preSharedKey);
    }

    public boolean isNetworkDisabled(String ssid){
        WifiConfiguration config = getConfig(ssid);
        // A missing configuration counts as not disabled.
        return config != null && config.status == WifiConfiguration.Status.DISABLED;
    }

    //--------------------------------------------------------------------------
    // Network Config
    //--------------------------------------------------------------------------

    public boolean removeNetworkConfig(String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config != null) {
            // Returns the platform result; without a saved configuration nothing is removed and
            // the result is false.
            return mWifi.removeNetwork(config.networkId);
        }
        return false;
    }

    public boolean addNetworkConfig(String password, String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config != null) {
            // TODO - should we update the existing WifiConfiguration record instead of replacing?
            mWifi.removeNetwork(config.networkId);
        }
        // Any existing record for the SSID was removed above, so each call leaves at most one
        // fresh configuration with the quoted SSID and passphrase.
        config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        // addNetwork returns -1 when the platform rejects the configuration; enableNetwork then
        // fails and the method returns false.
        config.networkId = mWifi.addNetwork(config);
        // Passing false enables this network without disabling the others; success needs both the
        // enable and the save to succeed.
        boolean enabled = mWifi.enableNetwork(config.networkId, false);
        boolean saved = mWifi.saveConfiguration();

        Log.d(TAG, "enabled: " + enabled + " ,saved: " + saved);
        return enabled && saved;
    }

    public boolean persistConfigChanges() {
        return mWifi.saveConfiguration();
    }

    public boolean connectToNetwork(String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config == null) {
            return false;
        }
        // The current SSID is compared unquoted with ssid as given, so only a plain name
        // short-circuits here; a quoted name still finds its configuration but goes on to
        // enableNetwork.
        if (TextUtils.equals(getCurrentSsid(), ssid)) {
            Log.d(WifiReconnectHelper.TAG, "already connected to: " + ssid);
            return true;
        } else {
            // Passing true disables all other configured networks, so the device tries to
            // associate with this one.
            return mWifi.enableNetwork(config.networkId, true);
        }
    }

    /**
     * The same as {@link #connectToNetwork} except that it does not disable all other networks
     *
     * @param ssid
     * @return true if the network was enabled. False if ssid does not exist in the configured
     * networks or if there was an error enabling the wifi network
     */
    public boolean enableNetwork(String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config == null) {
            return false;
        }
        return mWifi.enableNetwork(config.networkId, false);
    }

    //--------------------------------------------------------------------------
    // Scan and Config
    //--------------------------------------------------------------------------

    public List<ScanResult> getNetworksInRange() {
        // A null scan list becomes an empty list, so callers can iterate without a null check.
        List<ScanResult> found = mWifi.getScanResults();
        if (found == null) {
            return new ArrayList<>();
        }
        // Sort by strength
        List<ScanResult> foundList = new ArrayList<>(found);
        // Levels are signal strengths in dBm, larger being stronger; for example -40 sorts before
        // -70 and equal levels compare as 0.
        Collections.sort(foundList, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                // Descending order
                return (lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0 : 1));
            }
        });
        return foundList;
    }

    public List<ScanResult> getKnownCamerasInRange() {
        List<ScanResult> foundCameras = new ArrayList<>();

        List<ScanResult> allFound = getNetworksInRange();
        for (ScanResult possibleCamera : allFound) {
            // A result is kept only when its BSSID carries a camera prefix and its plain SSID has
            // a saved configuration; getConfig adds the quotes for the lookup.
            if (isCameraNetwork(possibleCamera.BSSID)) {
                if (doesNetworkExist(possibleCamera.SSID)) {
                    foundCameras.add(possibleCamera);
                }
            }
        }
        return foundCameras;
    }

    //--------------------------------------------------------------------------
    // Current State
    //--------------------------------------------------------------------------

    public String getCurrentMacAddress() {
        WifiInfo connectionInfo = mWifi.getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }
        return connectionInfo.getBSSID();
    }

    public String getCurrentIpAddressOfSmartDevice() {
        WifiInfo connectionInfo = mWifi.getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }
        return Formatter.formatIpAddress(connectionInfo.getIpAddress());
    }

    public String getCurrentSsid() {
        WifiInfo connectionInfo = mWifi.getConnectionInfo();
        // Only a COMPLETED supplicant state yields a name; while associating or when disconnected
        // the result is null.
        if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            return getSsid(connectionInfo);
        } else {
            return null;
        }
    }

    //--------------------------------------------------------------------------
    // Manipulate Wifi
    //--------------------------------------------------------------------------

    public void setWifiEnabled(boolean enabled) {
        if (mWifi.isWifiEnabled() != enabled) {
            // Enabling is skipped while Wi-Fi is already in WIFI_STATE_ENABLING, to avoid a second
            // request; disabling is requested whenever the current state is enabled.
            if ((enabled && mWifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING) || !enabled) {
                mWifi.setWifiEnabled(enabled);
            }
        }

    }

    public boolean isWifiEnabled() {
        return mWifi.isWifiEnabled();
    }

    public void forceScan() {
        // Only starts a scan; the new results are read later through getNetworksInRange.
        mWifi.startScan();
    }

    public void disconnect() {
        // With no completed association the SSID is null, getConfig returns null and nothing is
        // disabled.
        String ssid = getCurrentSsid();
        WifiConfiguration config = getConfig(ssid);
        if (config != null) {
            mWifi.disableNetwork(config.networkId);
        }
    }

    //--------------------------------------------------------------------------
    // Private
    //--------------------------------------------------------------------------

    /**
     * Retrieves a WifiConfiguration record for a given SSID from within the configured networks
     *
     * @param ssid
     * @return WifiConfiguration record if exists, null otherwise
     */
    private WifiConfiguration getConfig(String ssid) {
        // getConfiguredNetworks may return null, which the static overload treats as no match.
        List<WifiConfiguration> knownConfigs = mWifi.getConfiguredNetworks();
        return getConfig(knownConfigs, ssid);
    }

    public static WifiConfiguration getConfig(List<WifiConfiguration> knownConfigs, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        // Example: "GP12345678" becomes "\"GP12345678\"". A name that already contains any quote
        // character is used unchanged, so it must match the stored SSID exactly.
        if (!ssid.contains("\"")) {
            ssid = "\"" + ssid + "\"";
        }

        if (knownConfigs != null) {
            for (WifiConfiguration knownConfig : knownConfigs) {
                if (TextUtils.equals(knownConfig.SSID, ssid)) {
                    return knownConfig;
                }
            }
        }

        return null;
    }

    private static String getSsid(WifiInfo info) {
        if (info == null) {
            return null;
        }

        String ssid = info.getSSID();
        if (ssid == null) {
            return null;
        }
        // Quotes are removed only when the SSID starts with one; any other form, including an
        // unquoted hex name, is returned unchanged.
        if (ssid.startsWith("\"")) {
            ssid = GPTextUtil.unquote(ssid);
        }
        return ssid;
    }

    /* Hawaii camera unconfigured SSID ends in 8 digits */
    public static boolean isHawaiiCameraUnconfigured(String ssid) {
        if (ssid == null) {
            throw new IllegalArgumentException("ssid cannot be null");
        }

        // Matching ignores case: "GP12345678" matches, while "GP1234567" (seven digits) or
        // "gp123456789" (nine digits) do not.
        return (ssid.toLowerCase(Locale.US).matches("^gp[0-9]{8}$"));
    }

    /* Pre-Hawaii Camera Unconfigured SSID starts with 'gopro-bp' */
    public static boolean isLegacyCameraUnconfigured(String ssid) {
        if (ssid == null) {
            throw new IllegalArgumentException("ssid cannot be null");
        }

        // The prefix test ignores case, so "GoPro-BP..." matches as well; a null ssid throws
        // instead of returning false.
        return ssid.toLowerCase(Locale.US).startsWith("gopro-bp");
    }
}
