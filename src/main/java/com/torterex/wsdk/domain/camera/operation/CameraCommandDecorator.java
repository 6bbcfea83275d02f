/*
 * Wraps another ICameraCommand and forwards every execute call to it unchanged, so subclasses have
 * one place to add behaviour around the wrapped command, as ReplayCommand does with retries. The
 * wrapped command is fixed at construction. getCommandKey is not supplied here, so each concrete
 * decorator must provide one.
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Decorator class for CameraCommands
 *
 */
public abstract class CameraCommandDecorator<T> extends CameraCommandBase<T>
{
    protected final ICameraCommand<T> mCommand;

    protected CameraCommandDecorator(ICameraCommand<T> command)
    {
        mCommand = command;
    }

    @Override
    public CameraCommandResult<T> execute(LegacyCameraCommandSender cameraCommandSender)
    {
        return mCommand.execute(cameraCommandSender);
    }

    @Override
    public CameraCommandResult<T> execute(GpControlHttpCommandSender cameraCommandSender)
    {
        return mCommand.execute(cameraCommandSender);
    }

    @Override
    public CameraCommandResult execute(BleCommandSender cameraBleCommandSender)
    {
        return mCommand.execute(cameraBleCommandSender);
    }
}
