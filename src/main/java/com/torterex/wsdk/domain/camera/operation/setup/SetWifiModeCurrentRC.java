/*
 * Runs ChangeWifiModeCommand with mode 2, reported under the key for using the current wireless
 * remote ID.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.operation.CameraCommandDecorator;

public class SetWifiModeCurrentRC extends CameraCommandDecorator {
    public SetWifiModeCurrentRC() {
        super(new ChangeWifiModeCommand(2));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID";
    }
}
