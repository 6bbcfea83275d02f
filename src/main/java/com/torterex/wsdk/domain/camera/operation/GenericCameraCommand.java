/*
 * Sends an arbitrary named command, optionally with one parameter, through either Wi-Fi sender and
 * wraps whatever the sender returns in a CameraCommandResult. BLE is not overridden, so it gets
 * the base class's not-implemented failure.
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

public class GenericCameraCommand extends CameraCommandBase
{

    private final String mCommand;
    private final String mCommandParameter;
    private final int mTimeout;

    /**
     * null matches only the String overload, so this sends without a parameter using the default
     * timeout of 5000.
     */
    public GenericCameraCommand(String command)
    {
        this(command, null);
    }

    public GenericCameraCommand(String command, int timeout)
    {
        this(command, null, timeout);
    }

    public GenericCameraCommand(String command, String commandParameter)
    {
        this(command, commandParameter, 5000);
    }

    public GenericCameraCommand(String command, String commandParameter, int timeout)
    {
        mCommand = command;
        mCommandParameter = commandParameter;
        mTimeout = timeout;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender cameraCommandSender)
    {
        // A null parameter selects the sender's no-parameter call; otherwise the parameter is sent
        // along with the command.
        if (mCommandParameter != null)
        {
            return new CameraCommandResult<>(cameraCommandSender.sendCommand(mCommand, mCommandParameter, mTimeout));
        }
        return new CameraCommandResult<>(cameraCommandSender.sendCommandWithTimeout(mCommand, mTimeout));
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender cameraCommandSender)
    {
        if (mCommandParameter != null)
        {
            // The legacy sender also takes a parameter flag, and FLAG_NONE is passed for every
            // generic command.
            return new CameraCommandResult<>(cameraCommandSender.sendCommand(mCommand, mCommandParameter, ParameterFlag.FLAG_NONE, mTimeout));
        }
        return new CameraCommandResult<>(cameraCommandSender.sendCommandWithTimeout(mCommand, mTimeout));
    }

    @Override
    public String getCommandKey()
    {
        return "GPCAMERA_GENERIC";
    }
}
