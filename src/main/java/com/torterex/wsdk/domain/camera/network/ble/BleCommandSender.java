/*
 * Turns camera commands into BLE request packets, sends them to one Wireless20Device and wraps the
 * reply as a BleCommandResult. A command object is handed to process and calls back into one of
 * the public send methods. The management, setting and query senders funnel into
 * sendProtobufCommand, which tags each packet with a feature id and a command id.
 * sendControlCommand goes through sendCommand with untagged packets instead. Once the device is
 * connected, every send blocks in executeRequestAndWait, then maps a failed request or a missing
 * reply to an error result. Static helpers build setting payloads and parse status keys.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleConstants.BleFeatureId;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.BleServices;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.GoProCmChars;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.GoProCpChars;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumFeatureId;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.util.Locale;
import java.util.UUID;

public class BleCommandSender implements ICameraCommandSender {
    private static final String TAG = BleCommandSender.class.getSimpleName();
    private static final boolean DEBUG_LOG_COMMAND_SENDER = BleConfig.DEBUG_LOG_COMMAND_SENDER;

    /**
     * The one device every request goes to; it is never null after construction.
     */
    private final Wireless20Device mWireless20Device;

    public Wireless20Device getDevice() {
        return mWireless20Device;
    }

    /**
     * A null device is replaced by Wireless20Device.EMPTY, so the send methods can call the device
     * without a null check.
     */
    public BleCommandSender(Wireless20Device device) {
        if (device == null) {
            mWireless20Device = Wireless20Device.EMPTY;
        } else {
            mWireless20Device = device;
        }
    }

    @Override
    public CameraCommandResult process(ICameraCommand command) {
        // Double dispatch: the command chooses which send method of this sender to call and builds
        // its own result, so this class needs no per-command switch.
        return command.execute(this);
    }

    @Override
    public boolean isCommandSupported(String ccName) {
        // Support is a fixed lookup of the command name in CommandConfig's BLE list; no device
        // state is consulted.
        return CommandConfig.getBleSupportedCommands().contains(ccName);
    }

    @Override
    public boolean isCommandAvailable(String ccName) {
        // Availability is the same as support here; connection is only checked later, when a send
        // actually runs.
        return isCommandSupported(ccName);
    }

    /**
     * Sends on the CM service with the wireless-management feature id; receiveCommandId is passed
     * on as the command id expected in the reply, and it may differ from commandId.
     */
    public BleCommandResult sendWirelessManagementCommand(String requestType, int commandId, byte[] data, int receiveCommandId) {
        return sendCameraManagementCommand(requestType, BleFeatureId.WIRELESS_MANAGEMENT, commandId, data, receiveCommandId);
    }

    /**
     * Same CM path as the wireless sender, with the network-management feature id instead.
     */
    public BleCommandResult sendNetworkManagementCommand(String requestType, int commandId, byte[] data, int receiveCommandId) {
        return sendCameraManagementCommand(requestType, BleFeatureId.NETWORK_MANAGEMENT, commandId, data, receiveCommandId);
    }

    public BleCommandResult sendWsdkSettingCommand(String requestType, int commandId, byte[] data, int receiveCommandId) {
        // Settings go to the CP service: the packet is written to SetSetting, the reply is read
        // from SetSettingResponse, and both are tagged with the WSDK high setting feature id.
        return sendProtobufCommand(requestType,
                BleServices.GoProCP.getUuid(),
                GoProCpChars.SetSetting.getUuid(),
                GoProCpChars.SetSettingResponse.getUuid(),
                WSDK_EnumFeatureId.WSDK_FID_SETTING_HIGH.getValue(), commandId, data, receiveCommandId);
    }

    public BleCommandResult sendWsdkQueryCommand(String requestType, int commandId, byte[] data, int receiveCommandId) {
        // Queries use the CP QueryRequest and QueryResponse pair with the WSDK high query feature
        // id.
        int fid = WSDK_EnumFeatureId.WSDK_FID_QUERY_HIGH.getValue();
        return sendProtobufCommand(requestType,
                BleServices.GoProCP.getUuid(),
                GoProCpChars.QueryRequest.getUuid(),
                GoProCpChars.QueryResponse.getUuid(),
                fid, commandId, data, receiveCommandId);
    }

    public BleCommandResult sendWsdkQueryCommand(String requestType, byte[] data) {
        // This overload carries no feature or command id: Encoder(false) builds plain packets, and
        // reply matching by id is turned off (false, with -1 ids).
        BlePacket packet = new BlePacket.Encoder(false)
                .setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES)
                .setData(data)
                .encode();
        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType(requestType)
                .setUUIDs(BleServices.GoProCP.getUuid(),
                        GoProCpChars.QueryRequest.getUuid(),
                        GoProCpChars.QueryResponse.getUuid())
                .setPacket(packet)
                .setResponseUsesFeatureAndCommandId(false, -1, -1)
                .build();
        BleGattResult result = mWireless20Device.executeRequestAndWait(request);
        // A failed request keeps the GATT error code from the result; only the message is
        // rewritten to include the request type.
        if (!result.isSuccess()) {
            BleCommandResult errorResult = new BleCommandResult.Builder()
                    .setError(result.getErrorCode(), "BLE command " + requestType + " failed: " + result.getErrorMessage())
                    .build();
            Log.e(TAG, "sendWsdkLegacyQueryCommand: " + errorResult.ErrorMessage);
            return errorResult;
        }
        // The cast assumes a write-and-get request yields a BlePacket; a success that carries no
        // data is still reported as ERROR_NO_RESPONSE.
        BlePacket resultData = (BlePacket) result.getResultData();
        if ( resultData == null ) {
            BleCommandResult errorResult = new BleCommandResult.Builder()
                    .setError(BleCommandResult.ERROR_NO_RESPONSE, "BLE command " + requestType + " returned no results.")
                    .build();
            Log.e(TAG, "sendWsdkLegacyQueryCommand: " + errorResult.ErrorMessage);
            return errorResult;
        }
        BleCommandResult commandResult = new BleCommandResult.Builder()
                .setSuccess(resultData)
                .build();
        return commandResult;
    }

    /**
     * Control commands take the raw, untagged path on the CP Command and CommandResponse
     * characteristics.
     */
    public BleCommandResult sendControlCommand(String requestType, byte[] data) {
        return sendCommand(requestType,
                        BleServices.GoProCP.getUuid(),
                        GoProCpChars.Command.getUuid(),
                        GoProCpChars.CommandResponse.getUuid(),
                        data);

    }

    /**
     * Both management senders route through here so that the CM service and its Command and
     * CommandResponse characteristics are chosen in one place.
     */
    BleCommandResult sendCameraManagementCommand(String requestType, int fid, int commandId, byte[] data, int receiveCommandId) {
        return sendProtobufCommand(requestType ,
                BleServices.GoProCM.getUuid(),
                GoProCmChars.Command.getUuid(),
                GoProCmChars.CommandResponse.getUuid(),
                fid, commandId, data, receiveCommandId);
    }

    @SuppressWarnings("SameParameterValue")
    private BleCommandResult sendProtobufCommand(String requestType,
                                                 UUID service,
                                                 UUID commandCharacteristic,
                                                 UUID responseCharacteristic,
                                                 int fid,
                                                 int commandId,
                                                 byte[] data,
                                                 int receiveCommandId) {
        // Bail out before encoding if the device is not connected; the error result from
        // checkConnected is returned unchanged.
        BleCommandResult errorResult = checkConnected(requestType);
        if (errorResult != null) {
            return errorResult;
        }
        // true selects an encoder that writes fid and commandId into the packet, with packet
        // length limited to DEFAULT_MAX_PACKET_LENGTH_BYTES.
        BlePacket packet = new BlePacket.Encoder(true)
                .setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES)
                .setFeatureId(fid)
                .setCommandId(commandId)
                .setData(data)
                .encode();
        // The reply is matched on fid and receiveCommandId, not on commandId, so a command whose
        // reply uses another id must pass that id.
        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType(requestType)
                .setUUIDs(service, commandCharacteristic, responseCharacteristic)
                .setPacket(packet)
                .setResponseUsesFeatureAndCommandId(true, fid, receiveCommandId)
                .build();
        BleGattResult result = mWireless20Device.executeRequestAndWait(request);
        if (!result.isSuccess()) {
            errorResult = new BleCommandResult.Builder()
                    .setError(result.getErrorCode(), "BLE command " + requestType + " failed: " + result.getErrorMessage())
                    .build();
            Log.e(TAG, "sendProtobufCommand: " + errorResult.ErrorMessage);
            return errorResult;
        }
        // Success without a packet is turned into ERROR_NO_RESPONSE rather than a success wrapping
        // null.
        BlePacket resultData = (BlePacket) result.getResultData();
        if (resultData == null) {
            errorResult = new BleCommandResult.Builder()
                    .setError(BleCommandResult.ERROR_NO_RESPONSE, "BLE command " + requestType + " returned no results.")
                    .build();
            Log.e(TAG, "sendProtobufCommand: " + errorResult.ErrorMessage);
            return errorResult;
        }
        BleCommandResult commandResult = new BleCommandResult.Builder()
                .setSuccess(resultData)
                .build();
        return commandResult;
    }

    @SuppressWarnings("SameParameterValue")
    BleCommandResult sendCommand( String reqeustType,
            UUID service,
            UUID writeCharact,
            UUID notifyCharacteristic,
            byte[] commandData) {
        // Same connection guard as the protobuf path; the error result is returned as is.
        BleCommandResult errorResult = checkConnected(reqeustType);
        if (errorResult != null) {
            return errorResult;
        }

        BlePacket packet = new BlePacket.Encoder(false)
                .setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES)
                .setData(commandData)
                .encode();
        // The request type gets a "Command." prefix, so "Shutter" becomes "Command.Shutter".
        // Replies are matched by the legacy packet counter instead of by feature and command ids.
        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("Command." + reqeustType)
                .setUUIDs(service, writeCharact, notifyCharacteristic)
                .setPacket(packet)
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .build();
        BleGattResult result = mWireless20Device.executeRequestAndWait(request);
        // On this path, a failed request is always reported as ERROR_NO_RESPONSE, whatever code
        // the GATT result carried; the GATT message is appended.
        if (!result.isSuccess()) {
            errorResult = new BleCommandResult.Builder()
                    .setError(BleCommandResult.ERROR_NO_RESPONSE, "BLE response empty for command: " + reqeustType + ": " + result.getErrorMessage())
                    .build();
            Log.e(TAG, "sendCommand: " + errorResult.ErrorMessage);
            return errorResult;
        }
        BlePacket resultData = (BlePacket) result.getResultData();
        // Both the BlePacket.NULL sentinel and a plain null count as an invalid response.
        if ((resultData == BlePacket.NULL) || (resultData == null)) {
            errorResult = new BleCommandResult.Builder()
                    .setError(BleCommandResult.ERROR_INVALID_RESPONSE, "invalid response from command " + reqeustType)
                    .build();
            return errorResult;
        }
        BleCommandResult commandResult = new BleCommandResult.Builder()
                .setSuccess(resultData)
                .build();
        return commandResult;
    }

    /**
     * Returns null when the device reports connected, otherwise a ready ERROR_NOT_CONNECTED
     * result, so callers test for non-null and return it.
     */
    private BleCommandResult checkConnected(String requestType) {
        BleCommandResult errorResult;
        if ((mWireless20Device == null) || (!mWireless20Device.isConnected())) {
            errorResult = new BleCommandResult.Builder()
                    .setError(BleCommandResult.ERROR_NOT_CONNECTED, "BLE not connected to send command: " + requestType)
                    .build();
            Log.e(TAG, "checkConnected: "+ errorResult.ErrorMessage);
            return errorResult;
        }
        return null;
    }

    /**
     * Plain write to the SetSetting characteristic, using the BleConfig request timeout. Unlike
     * sendWsdkSettingCommand, no response packet is read, and only the success of the write is
     * reported.
     */
    public boolean sendSetSetting(final byte[] data) {
        BleCommandResult errorResult = checkConnected("SetSetting");
        if (errorResult != null) {
            return false;
        }
        BleGattWriteCharacteristicRequest request = new BleGattWriteCharacteristicRequest.Builder()
                .setRequestType("SetSetting")
                .setTimeout(BleConfig.getRequestTimeoutMs())
                .setUUIDs(BleServices.GoProCP.getUuid(), GoProCpChars.SetSetting.getUuid())
                .setData(data)
                .build();
        BleGattResult writeResult = mWireless20Device.executeRequestAndWait(request);
        return writeResult.isSuccess();
    }

    private static final String SETTING_ID_PREFIX = "/setting/";

    /**
     * Calling this with a null settingKey throws at toLowerCase; a key without the prefix yields
     * null via the int overload.
     */
    public static byte[] getSettingCommandValue(String settingKey, int value) {
        String s = settingKey.toLowerCase(Locale.US);
        // Parse the numeric setting id following the "/setting/" prefix.
        int settingId;
        if (s.startsWith(SETTING_ID_PREFIX)) {
            try {
                // For example, "/Setting/2" lowercases to "/setting/2" and parses to 2, while
                // "/setting/abc" fails and falls back to Integer.MIN_VALUE.
                settingId = Integer.parseInt(s.substring(SETTING_ID_PREFIX.length()));
            } catch (NumberFormatException e) {
                Log.e(TAG, "getSettingCommandValue: invalid settingId: " + s, e);
                settingId = Integer.MIN_VALUE;
            }
        } else {
            // Integer.MIN_VALUE marks an unusable key; because it is negative, it fails the
            // unsigned one-byte check and the overload returns null.
            settingId = Integer.MIN_VALUE;
        }
        return getSettingCommandValue(settingId, value);
    }

    public static byte[] getSettingCommandValue(int settingId, int value) {
        // Format: (SETTING_ID) (VALUE_LEN) (VALUE)+
        // (message len) (Setting ID)  (Value len) (Value)
        byte[] message;
        // A setting id that fails the one-byte check gives null rather than a truncated id.
        if (!ByteUtils.canFitInOneUnsignedByte(settingId)) {
            Log.e(TAG, "getSettingsCommandValue: invalid settingId: " + settingId);
            return null;
        }
        // Short form: setting 2 with value 9 gives {3, 2, 1, 9}, where the leading 3 counts the
        // bytes after itself.
        if (ByteUtils.canFitInOneUnsignedByte(value)) {
            message = new byte[4];
            message[0] = 3;
            message[1] = (byte) settingId;
            message[2] = 1;
            message[3] = (byte) value;
            return message;
        }
        // A wider value takes whatever bytes ByteUtils.intToBytes returns; a null from it is
        // passed through as null.
        byte[] valueData = ByteUtils.intToBytes(value, null);
        if (valueData == null) {
            return null;
        }
        message = new byte[valueData.length + 3];
        // The first byte again counts the bytes after itself: with a 4-byte value the message is 7
        // bytes long and starts with 6.
        message[0] = (byte) (message.length - 1);
        message[1] = (byte) settingId;
        message[2] = (byte) valueData.length;
        System.arraycopy(valueData, 0, message, 3, valueData.length);
        return message;
    }

    @Override
    public void finish() {}

    @Override
    public void restartCommandSender() {}

    /**
     * Returned by toStatusId for any key that is not a decimal integer.
     */
    private static final int INVALID_STATUS_ID = -1;

    public static boolean isStatusId(String statusKey, int statusId) {
        // A non-numeric key parses to INVALID_STATUS_ID, so isStatusId("x", -1) returns true.
        return (statusId == BleCommandSender.toStatusId(statusKey));
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a null key logs a warning
     * and returns -1 as well.
     */
    static int toStatusId(String statusKey) {
        int statusId = INVALID_STATUS_ID;
        try {
            statusId = Integer.parseInt(statusKey);
        } catch (NumberFormatException ex) {
            Log.w(TAG, "toSettingId(): invalid settingKey: " + statusKey, ex);
        }
        return statusId;
    }
}
