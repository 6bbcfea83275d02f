/*
 * Gives every register and unregister overload an empty body, so a status command extends this
 * class and overrides only the updater kinds it works with; calls for the other kinds do nothing.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

public abstract class StatusCommandBase implements ICameraStatusCommand {

    @Override
    public void register(LegacyHttpStatusUpdater httpStatusUpdater) {
    }

    @Override
    public void register(GpControlHttpStatusUpdater httpStatusUpdater) {
    }

    @Override
    public void register(BleStatusUpdater bleStatusUpdater) {
    }

    @Override
    public void unregister(BleStatusUpdater bleStatusUpdater) {
    }

    @Override
    public void unregister(GpControlHttpStatusUpdater httpStatusUpdater) {
    }

    @Override
    public void unregister(LegacyHttpStatusUpdater httpStatusUpdater) {
    }
}
