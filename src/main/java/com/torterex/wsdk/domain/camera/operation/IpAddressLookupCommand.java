/*
 * Returns the IP address held by either Wi-Fi sender as the data of a result that is always marked
 * successful, even if the address is null. BLE falls back to the base class's not-implemented
 * failure.
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

public class IpAddressLookupCommand extends CameraCommandBase<String>
{
    @Override
    public CameraCommandResult<String> execute(LegacyCameraCommandSender cameraCommandSender)
    {
        return new CameraCommandResult<>(true, cameraCommandSender.getIpAddress());
    }

    @Override
    public CameraCommandResult<String> execute(GpControlHttpCommandSender cameraCommandSender)
    {
        return new CameraCommandResult<>(true, cameraCommandSender.getIpAddress());
    }

    @Override
    public String getCommandKey()
    {
        return "LOCAL_WIFI";
    }
}
