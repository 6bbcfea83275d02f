/*
 * Routes all six register and unregister overloads to one no-argument register and unregister
 * pair, so a subclass behaves the same for BLE and both HTTP updaters and never receives the
 * updater that was passed.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

public abstract class StatusCommandMockBase extends StatusCommandBase {

    @Override
    public void register(LegacyHttpStatusUpdater httpStatusUpdater) {
        register();
    }

    @Override
    public void register(GpControlHttpStatusUpdater httpStatusUpdater) {
        register();
    }

    @Override
    public void register(BleStatusUpdater bleStatusUpdater) {
        register();
    }

    @Override
    public void unregister(BleStatusUpdater bleStatusUpdater) {
        unregister();
    }

    @Override
    public void unregister(GpControlHttpStatusUpdater httpStatusUpdater) {
        unregister();
    }

    @Override
    public void unregister(LegacyHttpStatusUpdater httpStatusUpdater) {
        unregister();
    }

    /**
     * Runs once for each unregister overload call, so every updater that unregisters this command
     * triggers it again.
     */
    protected abstract void unregister();

    protected abstract void register();
}
