/*
 * Reads the camera's hardware description (model number and name, board type, firmware version,
 * serial number and access point MAC) over BLE or HTTP and returns it as a CameraHardwareInfo.
 * Over BLE, execute sends the fixed GET_CAMERA_INFO control bytes under the key from
 * getCommandKey. createCameraInfoBle then walks the reply entry by entry with a BlePacketParser,
 * filling a CameraHardwareInfo.Builder along with the sender's Bluetooth address. Over HTTP, the
 * body of the "info" command's response goes straight to CameraHardwareInfo.newInstance.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommands;
import com.torterex.wsdk.domain.camera.network.ble.BlePacketParser;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.response.CameraHttpResponse;

import java.io.ByteArrayInputStream;

/**
 * Encapsulates the logic necessary to pull down the {@link CameraHardwareInfo} information from a GoPro Camera
 * agnostic of transport protocol.
 */
public class CameraInfoCommand extends CameraCommandBase<CameraHardwareInfo>
{
    /**
     * Command path given to the HTTP sender; the BLE path uses BleCpCommands.GET_CAMERA_INFO
     * instead.
     */
    private static final String GPCONTROL = "info";
    private static final String TAG = CameraInfoCommand.class.getSimpleName();

    public CameraInfoCommand(){
        super();
    }

    @Override
    public CameraCommandResult<CameraHardwareInfo> execute(BleCommandSender commandSender) {
        String eventTag = getCommandKey();
        byte[] cmdBytes = getBleCommandValue();

        // Empty command bytes end the call with an error result before anything is sent, so a
        // missing GET_CAMERA_INFO definition surfaces as "Invalid command: GPCAMERA_INFO".
        if(ByteUtils.isEmpty(cmdBytes))
        {
            String errorMsg = "Invalid command: "+ eventTag;
            Log.w(TAG,"execute:" + errorMsg);
            return new CameraCommandResult<>(errorMsg);
        }

        BleCommandResult result =  commandSender.sendControlCommand(eventTag, cmdBytes);
        // A failed send returns the sender's own error message unchanged and no parsing is
        // attempted.
        if (!result.IsSuccess)
        {
            Log.w(TAG,"sendCameraControlCommand:" + result.ErrorMessage);
            return new CameraCommandResult<>(result.ErrorMessage);
        }

        // The address comes from the sending device, not from the reply, so it is set on the
        // builder before any entry is parsed.
        final String bluetoothAddress = commandSender.getDevice().getBluetoothAddress();
        final CameraHardwareInfo cameraHardwareInfo = createCameraInfoBle(result.Data.getData(), bluetoothAddress);

        final CameraCommandResult<CameraHardwareInfo> cameraCommandResult;
        // createCameraInfoBle returns null for any short or malformed reply, and every such case
        // becomes this one generic error result.
        if (cameraHardwareInfo == null)
        {
            cameraCommandResult = new CameraCommandResult<>("Error creating camera hardware info");
        }
        else{
            cameraCommandResult = new CameraCommandResult<>(true, cameraHardwareInfo);
        }

        com.torterex.common.Log.d(TAG, "execute: success= " + cameraCommandResult.isSuccess());

        return cameraCommandResult;
    }

    @Override
    public CameraCommandResult<CameraHardwareInfo> execute(GpControlHttpCommandSender commandSender) {
        CameraHttpResponse cameraHttpResponse = commandSender.sendCommandWithResponse(GPCONTROL);
        // Success is taken from the HTTP response, and its body bytes are wrapped in a stream for
        // CameraHardwareInfo.newInstance to read.
        return new CameraCommandResult<>(cameraHttpResponse.isSuccess(), CameraHardwareInfo.newInstance(new ByteArrayInputStream(cameraHttpResponse.getResponse())));
    }

    private byte[] getBleCommandValue(){
        return BleCpCommands.GET_CAMERA_INFO.getCommandBytes();
    }

    private CameraHardwareInfo createCameraInfoBle(byte[] buffer, String bluetoothAddress)
    {
        // A reply needs more than two bytes and a zero at index 1; a three-byte reply {x, 0, y}
        // passes this check, while {x, 1, y} is rejected.
        if (buffer == null || buffer.length <= 2 || buffer[1] != 0)
        {
            Log.e(TAG, "getCameraInfo: invalid camera info result");
            return null;
        }

        // Each parse() call moves to the next entry and exposes its value through getValueOffset
        // and getValueLength, so the reads below rely on the reply listing model number, model
        // name, board type, firmware version, serial number, SSID and AP MAC in that order.
        final BlePacketParser parser = new BlePacketParser(buffer, 0, false);
        final CameraHardwareInfo.Builder builder = new CameraHardwareInfo.Builder();
        builder.setBluetoothAddress(bluetoothAddress);

        // Any entry that fails to parse abandons the whole result with null, so a partly filled
        // CameraHardwareInfo is never built.
        if (!parser.parse())
        {
            Log.w(TAG, "Unable to parse model number");
            return null;
        }
        // The model number is the only entry decoded as an integer; the others are decoded as
        // strings.
        int modelNumber = ByteUtils.getIntFromUnsignedBytes(buffer, parser.getValueOffset(), parser.getValueLength(), -1, true);
        builder.setModelNumber(modelNumber);


        if (!parser.parse())
        {
            Log.w(TAG, "Unable to parse model name");
            return null;
        }
        final String modelName = ByteUtils.getStringFromBytes(buffer, parser.getValueOffset(), parser.getValueLength(), "");
        builder.setModelName(modelName);


        if (!parser.parse())
        {
            Log.w(TAG, "Unable to parse board type");
            return null;
        }
        final String boardType = ByteUtils.getStringFromBytes(buffer, parser.getValueOffset(), parser.getValueLength(), "");
        builder.setBoardType(boardType);


        if (!parser.parse())
        {
            Log.w(TAG, "Unable to parse firmware version");
            return null;
        }
        final String firmwareVersion = ByteUtils.getStringFromBytes(buffer, parser.getValueOffset(), parser.getValueLength(), "");
        builder.setFirmwareVersion(firmwareVersion);


        if (!parser.parse())
        {
            Log.w(TAG, "Unable to parse serial number");
            return null;
        }
        final String serialNumber = ByteUtils.getStringFromBytes(buffer, parser.getValueOffset(), parser.getValueLength(), "");
        builder.setSerialNumber(serialNumber);

        // The SSID entry is only parsed to move past it; it is not the serial number
        if (!parser.parse())
        {
            Log.w(TAG, "Unable to parse ssid");
            return null;
        }

        if (!parser.parse())
        {
            Log.w(TAG, "Unable to parse ap mac");
            return null;
        }
        final String apMac = ByteUtils.getStringFromBytes(buffer, parser.getValueOffset(), parser.getValueLength(), "");
        builder.setWifiMacAddress(apMac);

        return builder.build();
    }

    @Override
    public String getCommandKey() {
        // Also serves as the BLE event tag and appears in the empty-command error message.
        return "GPCAMERA_INFO";
    }
}
