/*
 * Defines a status command with an id and with register and unregister overloads for the BLE
 * updater and the two HTTP updaters; which overload runs depends on the updater's static type.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

public interface ICameraStatusCommand {

    int getStatusId();

    void register(GpControlHttpStatusUpdater httpStatusUpdater);
    void register(LegacyHttpStatusUpdater httpStatusUpdater);
    void register(BleStatusUpdater bleStatusUpdater);
    void unregister(BleStatusUpdater bleStatusUpdater);
    void unregister(GpControlHttpStatusUpdater httpStatusUpdater);
    void unregister(LegacyHttpStatusUpdater httpStatusUpdater);
}
