package com.torterex.wsdk.domain.camera.operation.setting.model;

/**
 * Contains Wifi configuration data, used by the camera to act as the Wifi AP point.
 */
public class WifiConfig {
    /**
     * Shared instance with blank SSID and password; it still carries the fixed IP address.
     */
    public final static WifiConfig EMPTY = new WifiConfig("", "");

    public final String Ssid;
    public final String Pwd;
    public final String IpAddress;

    public WifiConfig(String ssid, String pwd) {
        this.Ssid = ssid;
        this.Pwd = pwd;
        // Every instance gets this same fixed address, whatever SSID and password are passed.
        this.IpAddress = "10.5.5.9";
    }
}
