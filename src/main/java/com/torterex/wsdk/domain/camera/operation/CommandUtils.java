/*
 * Turns raw BLE command results into CameraCommandResult values. A failed BLE transfer always
 * becomes a failed result carrying the transfer's error message. A successful one is judged in one
 * of three ways: by decoding a protobuf payload, by comparing the reply bytes with an expected
 * reply, or by checking a generic response's result code. The methods are static and independent,
 * and failures are logged before being returned.
 */
package com.torterex.wsdk.domain.camera.operation;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric;
import com.torterex.wsdk.domain.camera.network.dto.generic.ResponseGeneric;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;

/**
 * Internal utilities for processing and analyzing BLE CameraCommand responses
 */
public class CommandUtils
{
    private static final String TAG = CommandUtils.class.getSimpleName();

    /**
     * Decodes the reply payload with the given Wire adapter. Without an ExtraConditional, any
     * successful decode counts as success. With one, its verdict on the decoded value sets the
     * success flag, and the data is attached either way, so callers can inspect a rejected value.
     */
    public static <U> CameraCommandResult<U> parseResult(BleCommandResult bleCommandResult,
                                                         ProtoAdapter<U> protoAdapter,
                                                         ExtraConditional<U> extraConditional)
    {
        if (!bleCommandResult.IsSuccess)
        {
            Log.e(TAG, "parseResult: BLE command failed: ErrorCode=" + bleCommandResult.ErrorCode + ", ErrorMessage=" + bleCommandResult.ErrorMessage);
            return new CameraCommandResult<>(bleCommandResult.ErrorMessage);
        }

        try
        {
            U data = protoAdapter.decode(bleCommandResult.Data.getData());
            return extraConditional != null ? new CameraCommandResult<>(extraConditional.isSuccess(data), data) : new CameraCommandResult<>(true, data);
        }
        catch (IOException e)
        {
            // The raw bytes are dumped to the log so an undecodable reply can be examined; the
            // caller only gets the exception text.
            Log.e(TAG, "parseResult: Unable to parse command result: " + e.getLocalizedMessage() + ", result=" + ByteUtils.dumpBytes(bleCommandResult.Data.getData()));
            return new CameraCommandResult<U>("error parsing camera response: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends a control command and treats a reply exactly equal to goodResponse as the only
     * success; any other reply becomes a failed result that describes it.
     */
    public static CameraCommandResult<Void> sendCameraControlCommand(BleCommandSender bleCommandSender, String key, byte[] commandBytes, byte[] goodResponse, String commandDescription)
    {
        // Empty command bytes are rejected before anything is sent over BLE.
        if (ByteUtils.isEmpty(commandBytes))
        {
            String message = "Invalid command: " + commandDescription;
            Log.w(TAG, "sendCameraControlCommand:" + message);
            return new CameraCommandResult<>(message);
        }

        BleCommandResult bleCommandResult = bleCommandSender.sendControlCommand(key, commandBytes);
        if (!bleCommandResult.IsSuccess)
        {
            Log.w(TAG, "sendCameraControlCommand:" + bleCommandResult.ErrorMessage);
            return new CameraCommandResult<>(bleCommandResult.ErrorMessage);
        }

        byte[] data = bleCommandResult.Data.getData();
        if (ByteUtils.bytesEqual(goodResponse, data))
        {
            Log.d(TAG, "Command successful: " + commandDescription);
            return new CameraCommandResult<>(true);
        }

        String error;
        // A reply of two or more bytes reports its second byte as the error code, so a reply of
        // [2, 5] that differs from goodResponse yields "error code 5". Shorter or missing replies
        // are reported as no response.
        if (data == null || data.length < 2)
        {
            error = "Error executing command" + commandDescription + ": no response received.";
        }
        else
        {
            error = "Error executing command " + commandDescription + ": error code " + data[1];
        }

        Log.w(TAG, "sendControlCommand: " + error);
        Log.w(TAG, ByteUtils.dumpBytes(data));

        return new CameraCommandResult<>(error);
    }

    /**
     * Lets parseResult judge a decoded reply beyond whether it parsed, for replies that carry
     * their own status.
     */
    public interface ExtraConditional<T>
    {
        boolean isSuccess(T data);
    }

    /**
     * An empty string, not null, is returned when the BLE transfer succeeded.
     */
    public static String toCameraCommandResultErrorMessage(BleCommandResult bleCommandResult)
    {
        if (!bleCommandResult.IsSuccess)
        {
            return "BLEError: " + bleCommandResult.ErrorCode + ": " + bleCommandResult.ErrorMessage;
        }

        return "";
    }

    /**
     * Decodes the reply as a ResponseGeneric and succeeds only when its result is RESULT_SUCCESS.
     * A decode error is only logged, which leaves responseGeneric null, so the null check below
     * turns both cases into the "Unable to parse response" failure.
     */
    public static CameraCommandResult<Void> parseBleResultForResponseGeneric(BleCommandResult bleCommandResult, String commandDescription)
    {
        Log.d(TAG, "parseBleResultForResponseGeneric:" + bleCommandResult.IsSuccess + ", " + bleCommandResult.ErrorCode);

        if (!bleCommandResult.IsSuccess)
        {
            Log.w(TAG, "parseBleResultForResponseGeneric: error " + bleCommandResult.ErrorMessage);
            return new CameraCommandResult<>(bleCommandResult.ErrorMessage);
        }

        BlePacket packet = bleCommandResult.Data;
        byte[] result = packet == null ? null : packet.getData();
        ResponseGeneric responseGeneric = null;
        try
        {
            responseGeneric = ResponseGeneric.ADAPTER.decode(result);
        }
        catch (IOException e)
        {
            Log.e(TAG, "error processing protobuf response", e);
        }

        if (responseGeneric == null)
        {
            Log.e(TAG, "Failed to receive protobuf response");
            return new CameraCommandResult<>("Unable to parse response for " + commandDescription);
        }

        Log.d(TAG, "parseBleResultForResponseGeneric: response generic result=" + responseGeneric.toString() + ", " + responseGeneric.result);
        if (responseGeneric.result != EnumResultGeneric.RESULT_SUCCESS)
        {
            return new CameraCommandResult<>("Command failed: error code " + responseGeneric.result.getValue() + ": " + responseGeneric.result.toString());
        }

        return new CameraCommandResult<>(true);
    }
}
