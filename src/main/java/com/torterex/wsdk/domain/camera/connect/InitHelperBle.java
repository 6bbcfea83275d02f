/*
 * Builds a CameraDefinition over BLE by sending single-byte commands to a device and decoding the
 * responses. Camera info is fetched first, because its firmware version is the key for a cached
 * settings proto. If a cached proto decodes, it is used. Otherwise the gzip-compressed settings
 * JSON is downloaded and parsed, and a successful parse is re-encoded as a proto and saved under
 * that firmware version. Failure is signalled by returning CameraDefinition.EMPTY, never null.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattResult;
import com.torterex.wsdk.domain.camera.network.ble.BleGattWriteAndGetResultRequest;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BlePacketParser;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

public class InitHelperBle {
    public static final String TAG = InitHelperBle.class.getSimpleName();
    private final Context mContext;
    private final CameraDefinitionHelper mDefinitionHelper;
    private final ILabelLookup mLabelLookup;

    /**
     * Used as the total attempt count, not extra retries: up to three camera-info requests and up
     * to three settings downloads per fetch.
     */
    private static final int JSON_FETCH_RETRIES = 3;
    /**
     * Single-byte command payloads; each one is wrapped into a packet by BlePacket.Encoder before
     * it is written.
     */
    private static final byte[] GET_SETTINGS_JSON_VERSION_COMMAND_BYTES = {58};
    private static final byte[] GET_SETTINGS_JSON_COMMAND_BYTES = {59};
    private static final byte[] GET_CAMERA_INFO_COMMAND_BYTES = {60};

    public InitHelperBle(Context context, ILabelLookup labelLookup) {
        mContext = context;
        mLabelLookup = labelLookup;
        mDefinitionHelper = new CameraDefinitionHelper();
    }

    /**
     * Sends the settings-JSON command and blocks in executeRequestAndWait for the response; it
     * returns the raw compressed payload, or EMPTY_BYTES on failure or null data, so callers only
     * need an emptiness check.
     */
    byte[] getJsonSettingsCompressedBytes(Wireless20Device device) {
        BlePacket gattPacket = new BlePacket.Encoder(false)
                .setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES)
                .setData(GET_SETTINGS_JSON_COMMAND_BYTES)
                .encode();

        // The command is written to the Command characteristic and the reply is read from
        // CommandResponse on the same service, using the legacy packet counter and no feature or
        // command ids.
        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("GetSettingsJson")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(),
                        BleConstants.GoProCpChars.Command.getUuid(),
                        BleConstants.GoProCpChars.CommandResponse.getUuid())
                // Uses the legacy packet format - no feature and command ids
                .setPacket(gattPacket)
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .build();
        BleGattResult gattResult = device.executeRequestAndWait(request);

        if (!gattResult.isSuccess()) {
            Log.w(TAG, "getSettingsJson: error getting JSON settings");
            return ByteUtils.EMPTY_BYTES;
        }
        BlePacket packet = (BlePacket) gattResult.getResultData();
        return (packet.getData() == null) ? ByteUtils.EMPTY_BYTES : packet.getData();
    }

    /**
     * Returns a CameraInfo in every case. Request failure or a malformed reply leaves all fields
     * unset, and a parse failure partway returns the fields filled so far. Callers detect success
     * by checking firmware_version.
     */
    GsonSettingModels.CameraInfo getCameraInfo(Wireless20Device device) {
        GsonSettingModels.CameraInfo cameraInfo = new GsonSettingModels.CameraInfo();
        BlePacket gattPacket = new BlePacket.Encoder(false)
                .setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES)
                .setData(GET_CAMERA_INFO_COMMAND_BYTES)
                .encode();

        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("GetCameraInfo")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(),
                        BleConstants.GoProCpChars.Command.getUuid(),
                        BleConstants.GoProCpChars.CommandResponse.getUuid())
                // Uses the legacy packet format - no feature and command ids
                .setPacket(gattPacket)
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .build();
        BleGattResult gattResult = device.executeRequestAndWait(request);
        if (!gattResult.isSuccess()) {
            Log.w(TAG, "getCameraInfo: error getting camera info");
            return cameraInfo;
        }
        BlePacket packet = (BlePacket) gattResult.getResultData();
        byte[] bytes = packet.getData();

        // A valid response is longer than 2 bytes and has a zero status byte at index 1
        if (ByteUtils.isEmpty(bytes) || bytes.length <= 2 || bytes[1] != 0) {
            Log.w(TAG, "getCameraInfo: invalid camera info result");
            return cameraInfo;
        }

        // The parser walks the response as a series of records. Each parse() call moves to the
        // next one, so fields must be read in exactly this order.
        BlePacketParser parser = new BlePacketParser(bytes, 0, false);
        if (parser.parse()) {
            // The model number is decoded as an unsigned integer from the record's value bytes,
            // with -1 used when it cannot be read.
            cameraInfo.model_number = ByteUtils.getIntFromUnsignedBytes(bytes, parser.getValueOffset(), parser.getValueLength(), -1, true);
        } else {
            Log.w(TAG, "Unable to parse model number");
            return cameraInfo;
        }

        // Model name is skipped
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse model name");
            return cameraInfo;
        }

        // The model-name parse above only advances the parser; without it, board_type would be
        // read from the model-name record.
        if (parser.parse()) {
            cameraInfo.board_type = ByteUtils.getStringFromBytes(bytes, parser.getValueOffset(), parser.getValueLength(), "");
        } else {
            Log.w(TAG, "Unable to parse board type");
            return cameraInfo;
        }

        if (parser.parse()) {
            cameraInfo.firmware_version = ByteUtils.getStringFromBytes(bytes, parser.getValueOffset(), parser.getValueLength(), "");
        } else {
            Log.w(TAG, "Unable to parse firmware version");
            return cameraInfo;
        }

        if (parser.parse()) {
            cameraInfo.serial_number = ByteUtils.getStringFromBytes(bytes, parser.getValueOffset(), parser.getValueLength(), "");
        } else {
            Log.w(TAG, "Unable to parse serial number");
            return cameraInfo;
        }

        if (parser.parse()) {
            cameraInfo.ap_ssid = ByteUtils.getStringFromBytes(bytes, parser.getValueOffset(), parser.getValueLength(), "");
        } else {
            Log.w(TAG, "Unable to parse ssid");
            return cameraInfo;
        }

        if (parser.parse()) {
            cameraInfo.ap_mac = ByteUtils.getStringFromBytes(bytes, parser.getValueOffset(), parser.getValueLength(), "");
        } else {
            Log.w(TAG, "Unable to parse ap mac");
            return cameraInfo;
        }

        if (parser.parse()) {
            // Stored as the decimal string of the unsigned value, defaulting to 0, for example "1"
            // for a single byte of 1.
            cameraInfo.ap_has_default_credentials = String.valueOf(ByteUtils.getIntFromUnsignedBytes(bytes, parser.getValueOffset(), parser.getValueLength(), 0, true));
        } else {
            Log.w(TAG, "Unable to parse ap has default credentials");
            return cameraInfo;
        }

        return cameraInfo;
    }

    /**
     * Public entry point that unwraps the device from the sender; all the work is done in the
     * device overload.
     */
    public CameraDefinition fetchCameraDefinition(BleCommandSender sender) {
        return fetchCameraDefinition(sender.getDevice());
    }

    /**
     * The definition comes from the cache first and then from BLE downloads; EMPTY is returned if
     * camera info never yields a firmware version or if every download attempt fails.
     */
    CameraDefinition fetchCameraDefinition(Wireless20Device device) {
        CameraDefinition def = CameraDefinition.EMPTY;
        byte[] settingsJsonBytes = null;

        // Retry until camera info with a firmware version is received.
        GsonSettingModels.CameraInfo cameraInfo = null;
        // A reply with an empty firmware_version is set back to null so the loop tries again,
        // because the version is needed as the cache key.
        for (int camInfoFetchAttempts = 0; camInfoFetchAttempts < JSON_FETCH_RETRIES && cameraInfo == null; camInfoFetchAttempts++) {
            cameraInfo = getCameraInfo(device);
            if (TextUtils.isEmpty(cameraInfo.firmware_version)) {
                cameraInfo = null;
            }
        }

        if (cameraInfo == null) {
            Log.w(TAG, "fetchCameraDefinition: unable to fetch camera info with BLE");
            return def;
        }

        // The address comes from the device, not the camera info reply, and is attached before the
        // definition is built so it is carried into the definition.
        cameraInfo.bluetooth_address = device.getBluetoothAddress();
        // The cache is keyed by the firmware version that getCameraInfo reported.
        byte[] cachedSettings = mDefinitionHelper.getCachedSettingsProto(mContext, cameraInfo.firmware_version);

        if (!ByteUtils.isEmpty(cachedSettings)) {
            ByteArrayInputStream cachedSettingsStream = new ByteArrayInputStream(cachedSettings);
            try {
                // Try and load from the cached proto.
                Settings settings = Settings.ADAPTER.decode(cachedSettingsStream);
                // Any Throwable while decoding or building from the cache is caught, so a corrupt
                // cache entry falls through to a fresh download instead of failing the fetch.
                def = mDefinitionHelper.createCameraDefinition(mContext, settings, mLabelLookup, cameraInfo);
            } catch (Throwable t) {
                Log.w(TAG, "fetchCameraDefinition: unable to parse cached camera definition", t);
                // Couldn't load from cache. continue.
                def = CameraDefinition.EMPTY;
            } finally {
                GPStreamUtil.closeQuietly(cachedSettingsStream);
            }
        }

        // A definition built from the cache returns at once; settingsJsonBytes stays null then,
        // which is why the save step below is only reached after a download.
        if (def != CameraDefinition.EMPTY) {
            return def;
        }

        // The loop stops at the first definition that is not EMPTY; an empty payload or a build
        // error uses up one of the three attempts.
        for (int j = 0; def == CameraDefinition.EMPTY && j < JSON_FETCH_RETRIES; j++) {
            // Load the settings from BLE.
            Log.d(TAG, "fetchCameraDefinition: Attempting to download JSON....");
            settingsJsonBytes = getJsonSettingsCompressedBytes(device);
            if (ByteUtils.isEmpty(settingsJsonBytes)) {
                Log.w(TAG, "fetchCameraDefinition: error getting settings JSON (zipped)");
            } else {
                // The same offset argument is passed here and in the save step below, so both
                // decompress the payload the same way.
                GZIPInputStream settings = mDefinitionHelper.getUncompressedStream(settingsJsonBytes, 2);
                try {
                    // Try and load from the json string.
                    def = mDefinitionHelper.createCameraDefinition(mContext, settings, mLabelLookup, cameraInfo);
                } catch (Throwable t) {
                    Log.w(TAG, "fetchCameraDefinition: Error loading and creating camera definition", t);
                    // Couldn't load from BLE. continue.
                    def = CameraDefinition.EMPTY;
                } finally {
                    GPStreamUtil.closeQuietly(settings);
                }
            }
        }

        // Reached with a non-EMPTY definition only after a download succeeded, so
        // settingsJsonBytes holds the payload that built it and is decompressed again for caching.
        if (def != CameraDefinition.EMPTY) {

            // Save as encoded binary.
            try {
                final GsonSettingModels.GsonSettingResponse response =
                        GsonSettingModels.GsonSettingResponse.newInstance(mDefinitionHelper.getUncompressedStream(settingsJsonBytes, 2));
                final String firmwareVersion = cameraInfo.firmware_version;
                final Settings settings = response.toProto();
                // firmwareVersion is already known to be non-empty from the camera-info loop; it
                // is the key the next fetch uses to find this proto.
                if (!TextUtils.isEmpty(firmwareVersion)) {
                    mDefinitionHelper.saveCachedSettingsProto(mContext, firmwareVersion, settings.encode(), 0, false);
                }
            } catch (JsonParseException e) {
                Log.w(TAG, "fetchCameraDefinition: error saving settings.json to cache", e);
            }
        }
        return def;
    }
}
