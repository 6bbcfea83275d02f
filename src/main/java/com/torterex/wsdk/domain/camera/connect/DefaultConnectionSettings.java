package com.torterex.wsdk.domain.camera.connect;

import com.torterex.wsdk.domain.camera.GpVersion;

/**
 * Returns the default connection settings for a camera.
 */
public class DefaultConnectionSettings {

    /**
     * Ignores all three arguments and returns the same settings for every model, firmware and app
     * version.
     */
    public ConnectionSettings getDefaultConnectionSettings(String modelIdentifier, GpVersion firmwareVersion, String appVersion) {
        return ConnectionSettings.DEFAULT;
    }
}
