/*
 * Base for canned commands: every transport's execute ignores the sender and returns whatever the
 * subclass's getResult builds. All such commands share the generic command key.
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

public abstract class CameraCommandMockBase<T> extends CameraCommandBase<T>
{
    @Override
    public CameraCommandResult<T> execute(LegacyCameraCommandSender cameraCommandSender)
    {
        return getResult();
    }

    @Override
    public CameraCommandResult<T> execute(GpControlHttpCommandSender cameraCommandSender)
    {
        return getResult();
    }

    @Override
    public CameraCommandResult<T> execute(BleCommandSender cameraBleCommandSender)
    {
        return getResult();
    }

    @Override
    public String getCommandKey()
    {
        return "GPCAMERA_GENERIC";
    }

    /**
     * Called once per execute call on any transport, so a subclass decides whether each call gets
     * a fresh or a shared result.
     */
    protected abstract CameraCommandResult<T> getResult();
}
