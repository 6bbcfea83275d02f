/*
 * Resets the camera's Wi-Fi module through the legacy bacpac/RS command; the GPControl path sends
 * no request and returns a successful result at once. Results use the raw CameraCommandResult type
 * because the class extends CameraCommandBase without a type argument.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class ResetWifiModuleCommand extends CameraCommandBase {

    private static final String LEGACY = "bacpac/RS";

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
        // Nothing is sent over GPControl; reported as success
        return new CameraCommandResult<>(true);
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender commandSender) {
        // Only the command path is sent, with no parameter attached.
        return new CameraCommandResult<>(commandSender.sendCommand(LEGACY));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_WIFI_RESET_MODULE";
    }
}
