/*
 * Describes one connected camera's fixed traits: hardware info, command maps, per-radio supported
 * commands, capabilities, a mode mapper, a buffering threshold and parsed settings. The
 * constructor stores these maps as given, and the getters hand back those same objects.
 * getSupportedRadios derives the radio set by asking getSupportedCommands about each network type.
 * Settings is a public mutable field filled in after construction, as the static block does for
 * EMPTY. parseCameraVersion is a standalone helper that splits a dotted version string into a
 * model string and a GpVersion.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.GpVersion;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.setting.SettingParser;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CameraDefinition {

    /**
     * Shared placeholder definition with empty maps, no capabilities, no modes and a null legacy
     * setting map, built once in the static block below.
     */
    public static CameraDefinition EMPTY;

    static {
        SettingParser.SettingParseResults result = new SettingParser.SettingParseResults();
        result.SettingsFlatList = Collections.emptyList();
        result.SettingSections = Collections.emptyList();
        result.Filters = new ArrayList<>();
        result.Commands = new ArrayMap<String, GpCommand>();
        result.Modes = EnumSet.noneOf(CameraModes.class);
        // The six-argument constructor passes null for the legacy setting map, and the threshold
        // here works out to 100 * 1000 = 100000.
        EMPTY = new CameraDefinition(new CameraHardwareInfo.Builder().build(),
                                     new ArrayMap<String, String>(),
                                     new ArrayMap<GpNetworkType, Set<String>>(),
                                     EnumSet.noneOf(CameraCapability.class),
                                     ICameraModeMapper.EMPTY,
                                     100 * 1000);
        // Settings is not a constructor argument, so it has to be assigned after construction;
        // without this line EMPTY.Settings would stay null.
        EMPTY.Settings = result;
    }

    /**
     * Needs at least four dot-separated parts, otherwise it returns null. For example
     * "AB.01.02.03" gives modelString "AB.01" and GpVersion(2, 3, 0), and a fifth part fills the
     * third number. Parts after the fifth are ignored. A non-numeric third, fourth or fifth part
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static VersionParseResult parseCameraVersion(String version)
    {
        if (TextUtils.isEmpty(version)) {
            return null;
        }

        // The separator is a regex, so "[.]" matches a literal dot rather than any character.
        String[] values = TextUtils.split(version, "[.]");
        if (values == null || values.length == 0 || values.length <= 3) {
            return null;
        }

        VersionParseResult result = new VersionParseResult();
        result.modelString = values[0] + "." + values[1];
        result.gpVersion = new GpVersion(Integer.parseInt(values[2]),
                                   Integer.parseInt(values[3]),
                                   values.length >= 5 ? Integer.parseInt(values[4]) : 0);
        return result;
    }

    public static class VersionParseResult {
        public String modelString;
        public GpVersion gpVersion;
    }

    private final ICameraModeMapper mCameraModeMapper;
    private final CameraHardwareInfo mCameraInfo;
    private final EnumSet<CameraCapability> mCapabilities;
    private final Map<String, String> mCommandMap;
    private final Map<GpNetworkType, Set<String>> mSupportedCommandMap;
    private final Map<String, String> mLegacySettingMap;
    private final long mBufferingThreshold;
    /**
     * A fresh random UUID per instance, so two definitions built from the same hardware still get
     * different GUIDs.
     */
    private final String mCameraGuid = UUID.randomUUID().toString();

    public SettingParser.SettingParseResults Settings;

    /**
     * Only cameraInfo is checked. The maps, capabilities and mapper are stored by reference
     * without copying, and null is accepted for them.
     */
    public CameraDefinition(CameraHardwareInfo cameraInfo,
                            final Map<String, String> commandMap,
                            final Map<GpNetworkType, Set<String>> supportedCommandMap,
                            EnumSet<CameraCapability> capabilities,
                            final ICameraModeMapper cameraModeMapper,
                            long bufferingThreshold,
                            Map<String, String> legacySettingMap)
    {
        if (cameraInfo == null) {
            throw new IllegalArgumentException("CameraInfo is a required field, can't be null");
        }

        mLegacySettingMap = legacySettingMap;
        mCommandMap = commandMap;
        mSupportedCommandMap = supportedCommandMap;
        mCapabilities = capabilities;
        mCameraInfo = cameraInfo;
        mBufferingThreshold = bufferingThreshold;
        mCameraModeMapper = cameraModeMapper;
    }

    public CameraDefinition(CameraHardwareInfo cameraInfo,
                            final Map<String, String> commandMap,
                            final Map<GpNetworkType, Set<String>> supportedCommandMap,
                            EnumSet<CameraCapability> capabilities,
                            final ICameraModeMapper cameraModeMapper,
                            long bufferingThreshold)
    {
        this(cameraInfo, commandMap, supportedCommandMap, capabilities, cameraModeMapper, bufferingThreshold, null);
    }

    public String getCameraGuid() {
        return mCameraGuid;
    }

    public String getCameraFirmwareVersion() {
        // mCameraInfo is never null after the constructor check, so the result is "" only when the
        // hardware info has no firmware version.
        return mCameraInfo != null && mCameraInfo.getFirmwareVersion() != null ? mCameraInfo.getFirmwareVersion() : "";
    }

    public long getBufferingThreshold() {
        return mBufferingThreshold;
    }

    public CameraHardwareInfo getCameraInfo() {
        return mCameraInfo;
    }

    public EnumSet<CameraCapability> getCapabilities() {
        return mCapabilities;
    }

    public Map<String, String> getCommandMap() {
        return mCommandMap;
    }

    public ICameraModeMapper getCameraModeMapper() { return mCameraModeMapper; }

    /**
     * Includes a network type only if its supported-command set is non-empty, so a type missing
     * from the map counts as unsupported.
     */
    public EnumSet<GpNetworkType> getSupportedRadios() {
        EnumSet<GpNetworkType> supportedNetworks = EnumSet.noneOf(GpNetworkType.class);
        for (GpNetworkType t : GpNetworkType.values()) {
            if (getSupportedCommands(t).size() > 0) {
                supportedNetworks.add(t);
            }
        }

        return supportedNetworks;
    }

    public Set<String> getSupportedCommands(GpNetworkType type) {
        // Returns an empty set, never null, when the map is null or has no entry for the type.
        Set<String> camera = mSupportedCommandMap != null ? mSupportedCommandMap.get(type) : null;
        return camera != null ? camera : Collections.<String>emptySet();
    }

    /**
     * Returns null when the six-argument constructor was used.
     */
    public Map<String, String> getLegacySettingMap() {
        return mLegacySettingMap;
    }
}
