/*
 * Builds a CameraDefinition for a connected camera over one of three transports: gpControl HTTP,
 * legacy Wi-Fi or BLE. Each execute overload hands the sender to a helper created in the
 * constructor, then turns the outcome into a CameraCommandResult. The gpControl and BLE paths also
 * run model-specific overrides. Those overrides parse the firmware version string into a model and
 * version and may add a supported Wi-Fi command.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.GpVersion;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.InitHelperLegacy;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;

import java.util.Set;

/**
 * Command base whose result type is CameraDefinition; the caller chooses the execute overload by
 * the concrete sender type it passes.
 */
public class InitCameraCommand extends CameraCommandBase<CameraDefinition> {
    public static final String TAG = InitCameraCommand.class.getSimpleName();

    private final InitHelperGpControl mInitHelperGpControl;
    private final InitHelperLegacy mInitHelperLegacy;
    private final InitHelperBle mInitHelperBle;
    private final Context mContext;

    /**
     * One shared failure result with CameraDefinition.EMPTY as its payload, returned by every
     * execute overload when no definition could be built.
     */
    private static final CameraCommandResult<CameraDefinition> FAIL =
            new CameraCommandResult<>(false, CameraDefinition.EMPTY);

    public InitCameraCommand(Context context, ILabelLookup labelLookup) {
        mContext = context;
        mInitHelperGpControl = new InitHelperGpControl(context, labelLookup);
        mInitHelperLegacy = new InitHelperLegacy(context);
        mInitHelperBle = new InitHelperBle(context, labelLookup);
    }

    @Override
    public CameraCommandResult<CameraDefinition> execute(GpControlHttpCommandSender sender) {
        Log.d(TAG, "fetching camera definition...");
        CameraDefinition def = mInitHelperGpControl.fetchCameraDefinition(sender);
        Log.d(TAG, "fetch camera definition success: " + (def != null));

        // Fail to fetch camera definition.
        if (def == null) {
            return FAIL;
        }

        // Overrides run only after a non-null definition is fetched, because they read its
        // firmware version and change its supported command set.
        updateCameraDefinitionWithOverrides(def);
        return new CameraCommandResult<>(true, def);
    }

    @Override
    public CameraCommandResult<CameraDefinition> execute(LegacyCameraCommandSender sender) {
        // The legacy path returns the fetched definition as is; it never goes through
        // updateCameraDefinitionWithOverrides.
        CameraDefinition def = mInitHelperLegacy.fetchCameraDefinition(sender);

        Log.d(TAG, "fetch camera definition: " + (def != null));

        // Fail to fetch camera definition.
        if (def == null) {
            return FAIL;
        }

        return new CameraCommandResult<>(true, def);
    }

    @Override
    public CameraCommandResult<CameraDefinition> execute(BleCommandSender sender) {
        CameraDefinition def = mInitHelperBle.fetchCameraDefinition(sender);

        // The BLE helper signals failure by returning the CameraDefinition.EMPTY instance rather
        // than null, so this check compares identity.
        if (CameraDefinition.EMPTY == def) {
            return FAIL;
        } else {
            updateCameraDefinitionWithOverrides(def);
            return new CameraCommandResult<>(true, def);
        }
    }

    @Override
    public String getCommandKey() {
        // Fixed key naming this command; the LOCAL_ prefix marks it as handled inside this command
        // rather than as a single camera request.
        return "LOCAL_INIT_CAMERA";
    }

    /**
     * Applies changes that depend on model and firmware version, based only on the parsed firmware
     * version string; models other than the two listed are left untouched.
     */
    private void updateCameraDefinitionWithOverrides(CameraDefinition def) {
        // Parse camera type from camera version
        Pair<String, GpVersion> modelAndVersion = getCameraModelStringAndVersion(def);
        String model = modelAndVersion.first;
        GpVersion version = modelAndVersion.second;
        Log.d(TAG, "updateCameraDefinitionWithOverrides camera is " + model + "/" + version);

        // TextUtils.equals matches exact strings, so the empty fallback model never triggers an
        // override.
        if (TextUtils.equals(model, "HD4.02")
                || TextUtils.equals(model, "HD4.01")) {
            updateHawaiiCameraDefinition(model, version, def);
        }
    }

    // Sample output: ("HD4.01", new GpVersion(2,3,0))
    private Pair<String, GpVersion> getCameraModelStringAndVersion(CameraDefinition def) {
        CameraDefinition.VersionParseResult result = CameraDefinition.parseCameraVersion(def.getCameraFirmwareVersion());
        if (result != null) {
            return new Pair<>(result.modelString, result.gpVersion);
        } else {
            // When the version string cannot be parsed, the fallback ("", 0.0.0) matches no model
            // in updateCameraDefinitionWithOverrides, so nothing is changed.
            return new Pair<>("", new GpVersion(0,0,0));
        }
    }

    private void updateHawaiiCameraDefinition(String model, GpVersion version,
                                              CameraDefinition def) {
        // Gated on major version only: for example, a version of 2.3.0 has major 2 and only logs,
        // while 3.0.0 or later goes on to the command check.
        if (version.getMajorVersion() >= 3) {
            // The command name is added to the set that getSupportedCommands returns for WIFI; the
            // contains check keeps the log accurate.
            Set<String> commands = def.getSupportedCommands(GpNetworkType.WIFI);
            if (!commands.contains("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT")) {
                Log.d(TAG, "updateHawaiiCameraDefinition: adding HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT command support for Hawaii P4");
                commands.add("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT");
            } else {
                Log.d(TAG, "updateHawaiiCameraDefinition: HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT already supported");
            }
        } else {
            Log.d(TAG, "updateHawaiiCameraDefinition: Not updating camera  definition for Hawaii " + version);
        }
    }
}
