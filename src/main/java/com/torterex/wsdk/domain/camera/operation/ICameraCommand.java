package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Contract for an object capable of sending a particular command to a camera via specified adapter
 *
 */
public interface ICameraCommand<T>
{
    /**
     * One overload per transport. The static type of the sender chooses which protocol
     * implementation runs.
     */
    CameraCommandResult<T> execute(LegacyCameraCommandSender cameraCommandSender);

    CameraCommandResult<T> execute(GpControlHttpCommandSender cameraCommandSender);

    CameraCommandResult<T> execute(BleCommandSender cameraBleCommandSender);

    /**
     * Several commands share "GPCAMERA_GENERIC" as their key.
     */
    String getCommandKey();
}
