/*
 * Sets the camera's Wi-Fi mode to a caller-chosen integer, sent as setting 63 over GPControl or as
 * the bacpac/WI legacy command.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.response.CameraHttpResponse;

import java.util.Locale;

class ChangeWifiModeCommand extends CameraCommandBase<Void> {
    private static final String FORMAT_GPCONTORL = "/setting/63/%d";

    private final String mGpControlUrl;
    private final int mValue;

    public ChangeWifiModeCommand(int value){
        super();
        mValue = value;
        // The URL is formatted once here with Locale.US so the number is written in ASCII digits;
        // a value of 1 yields "/setting/63/1".
        mGpControlUrl = String.format(Locale.US, FORMAT_GPCONTORL, mValue);
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        CameraHttpResponse result = commandSender.sendCommandWithResponse(mGpControlUrl);
        // A response that is the CameraHttpResponse.TIMEOUT instance counts as success, just as
        // any successful response does.
        return new CameraCommandResult<>(result.isSuccess() || result == CameraHttpResponse.TIMEOUT);
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender commandSender) {
        // The same integer is sent as text, with FLAG_TWO_DIGIT formatting left to the legacy
        // sender.
        return new CameraCommandResult<>(commandSender.sendCommand("bacpac/WI", String.valueOf(mValue), ParameterFlag.FLAG_TWO_DIGIT));
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }
}
