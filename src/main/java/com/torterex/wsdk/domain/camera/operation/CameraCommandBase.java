/*
 * Supplies a default failed result for each of the three transports an ICameraCommand can run
 * over. A concrete command overrides only the execute methods for the transports it supports, and
 * the rest return a failure whose message names the unsupported transport. getCommandKey is not
 * implemented here, so every concrete subclass must supply it.
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

public abstract class CameraCommandBase<T> implements ICameraCommand<T>
{
    public static final String TAG = CameraCommandBase.class.getSimpleName();

    @Override
    public CameraCommandResult<T> execute(LegacyCameraCommandSender cameraCommandSender)
    {
        return new CameraCommandResult<>("not implemented on http Legacy protocol");
    }

    @Override
    public CameraCommandResult<T> execute(GpControlHttpCommandSender cameraCommandSender)
    {
        return new CameraCommandResult<>("not implemented on http GpControl");
    }

    @Override
    public CameraCommandResult<T> execute(BleCommandSender cameraBleCommandSender)
    {
        return new CameraCommandResult<>("not implemented on BLE");
    }
}
