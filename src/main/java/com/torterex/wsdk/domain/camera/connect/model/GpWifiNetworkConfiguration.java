/*
 * Immutable description of a camera's Wi-Fi endpoint: IP and MAC addresses, SSID, a disconnection
 * monitor and a network detector. Values are collected in Builder and copied once into the private
 * constructor by build. GpConnectionRequest reads them when it makes its Wi-Fi connectable.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

public class GpWifiNetworkConfiguration {
    private final String mIpAddress;
    private final String mMacAddress;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    private final String mSsid;

    private GpWifiNetworkConfiguration(Builder builder) {
        this.mIpAddress = builder.ipAddress;
        this.mMacAddress = builder.macAddress;
        this.mDisconnectionMonitor = builder.disconnectionMonitor;
        this.mCameraNetworkDetector = builder.cameraNetworkDetector;
        this.mSsid = builder.ssid;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public IDisconnectionMonitor getDisconnectionMonitor() {
        return mDisconnectionMonitor;
    }

    public ICameraNetworkMonitor getCameraNetworkDetector() {
        return mCameraNetworkDetector;
    }

    public String getSsid() {
        return mSsid;
    }

    public static class Builder {
        /**
         * The setters treat null differently: setIpAddress and setDisconnectionMonitor ignore it
         * and keep these defaults, while setSsid, setMacAddress and setCameraNetworkDetector store
         * null as given.
         */
        private String ipAddress = "10.5.5.9";
        private String macAddress = "";
        private String ssid = "";
        private boolean connectOnCurrentNetwork = false;
        /**
         * Defaults to the EMPTY monitors, so a built configuration has non-null monitors unless
         * null is passed for the detector.
         */
        private IDisconnectionMonitor disconnectionMonitor = IDisconnectionMonitor.EMPTY;
        private ICameraNetworkMonitor cameraNetworkDetector = ICameraNetworkMonitor.EMPTY;

        public Builder() {
        }

        public Builder setIpAddress(String ipAddress) {
            if (ipAddress != null) {
                this.ipAddress = ipAddress;
            }

            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setDisconnectionMonitor(final IDisconnectionMonitor monitor) {
            if (monitor != null) {
                disconnectionMonitor = monitor;
            }

            return this;
        }

        public Builder setCameraNetworkDetector(final ICameraNetworkMonitor detector) {
            cameraNetworkDetector = detector;
            return this;
        }

        public Builder setMacAddress(final String address) {
            macAddress = address;
            return this;
        }

        public GpWifiNetworkConfiguration build() {
            // Each call makes a new configuration from the builder's current values, so one
            // builder can produce several.
            return new GpWifiNetworkConfiguration(this);
        }
    }
}
