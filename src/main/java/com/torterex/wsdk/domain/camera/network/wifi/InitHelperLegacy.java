/*
 * Builds a CameraDefinition for a legacy camera over Wi-Fi by querying a LegacyCameraCommandSender
 * in two retried stages. The first stage reads the backpack info and token into a
 * CameraHardwareInfo.Builder. The second stage reads the camera info, completes that same builder,
 * and drives the capability, command, setting and mode tables. The second stage runs only when the
 * first returns a builder. Null reads are signalled by NeedsRetryException, and timeouts by the
 * network exceptions; the helpers turn both into bounded recursive retries that end in null.
 * Settings come from a LegacySettingParser, and one isCommand test splits them into setting keys
 * and command keys.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.InitCameraCommand;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.setting.SettingParser;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;
import com.torterex.wsdk.domain.camera.setting.model.WidgetType;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The only instance state is the Context passed to each LegacySettingParser; every map and set is
 * rebuilt on each fetch.
 */
public class InitHelperLegacy {
    /**
     * Compared with the token the camera returns, to set the default-credentials flag on the
     * hardware info.
     */
    private static final String DEFAULT_PASSWORD = "goprohero";
    /**
     * Base wait in milliseconds; the camera-info retry sleeps this value times the attempt number.
     */
    private static final int RETRY_BACKOFF = 1000;
    private final Context mContext;

    /**
     * These three keys are shared by the command map, the supported-command set, isCommand and
     * toCommands, so changing one string changes the key in all of them.
     */
    private static final String RESET_PROTUNE = "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT";
    private static final String DELETE_LAST_FILE = "GPCAMERA_DELETE_LAST_FILE_ID";
    private static final String DELETE_FILES = "GPCAMERA_DELETE_ALL_FILES_ID";

    public InitHelperLegacy(Context context) {
        mContext = context;
    }

    /**
     * Returns null when all three backpack tries fail, or when all five camera-info tries fail or
     * the wait is interrupted. Both counters start at 1, which the retry bounds rely on.
     */
    public CameraDefinition fetchCameraDefinition(LegacyCameraCommandSender sender) {
        CameraHardwareInfo.Builder cameraHardwareInfo = getBackPackInfoRetryHelper(sender,
                1);

        if (cameraHardwareInfo == null) {
            return null;
        }

        return getCameraInfoRetryHelper(sender, cameraHardwareInfo, 1);
    }

    /**
     * A timeout or NeedsRetryException recurses with attempt + 1 and no delay. Attempts 1, 2 and 3
     * run, and the fourth call logs a warning and returns null.
     */
    private CameraHardwareInfo.Builder getBackPackInfoRetryHelper(LegacyCameraCommandSender sender,
                                                                  int attempt) {
        if (attempt > 3) {
            Log.w(InitCameraCommand.TAG, "DIDN'T RECEIVE BACKPACK INFO - LEGACY");
            return null;
        }

        try {
            return getBackPackInfo(sender);
        } catch (ConnectTimeoutException | SocketTimeoutException | NeedsRetryException e) {
            return getBackPackInfoRetryHelper(sender, ++attempt);
        }
    }

    private CameraHardwareInfo.Builder getBackPackInfo(LegacyCameraCommandSender sender)
            throws NeedsRetryException, SocketTimeoutException, ConnectTimeoutException {
        BackPack backPackInfo = sender.getBackPackInfo();
        if (backPackInfo == null) {
            throw new NeedsRetryException("BackPackInfo failed");
        }

        String wifiFirmware = String.format("%s.%s.%s.%s", backPackInfo.getMajorversion(),
                backPackInfo.getMinorversion(),
                backPackInfo.getBuildversion(),
                backPackInfo.getRevision());

        return new CameraHardwareInfo.Builder()
                .setSerialNumber("")
                .setWifiFirmwareVersion(wifiFirmware)
                .setSsid(backPackInfo.getSSID())
                .setDefaultCredentials(TextUtils.equals(getTokenRetryHelper(sender, 1), DEFAULT_PASSWORD))
                .setWifiMacAddress(backPackInfo.getWifimac());
    }

    /**
     * Retries immediately with no delay; after three null tokens it returns null instead of
     * throwing.
     */
    private String getTokenRetryHelper(LegacyCameraCommandSender sender, int attempt) {
        if (attempt > 3) {
            Log.w(InitCameraCommand.TAG, "DIDN'T RECEIVE BACKPACK TOKEN - LEGACY");
            return null;
        }

        try {
            return getToken(sender);
        } catch (NeedsRetryException e) {
            return getTokenRetryHelper(sender, ++attempt);
        }
    }

    /**
     * Turns a null token into NeedsRetryException, which is what makes the helper above try again.
     */
    private String getToken(LegacyCameraCommandSender sender) throws NeedsRetryException {
        String token = sender.getToken();
        if (token == null) {
            throw new NeedsRetryException("failed to get token");
        }

        return token;
    }

    /**
     * After each failure it sleeps RETRY_BACKOFF * attempt before recursing, so the waits are 1 s,
     * 2 s, 3 s, 4 s and 5 s. The fifth failure still sleeps 5 s before the sixth call returns
     * null, about 15 s of waiting in all. Every attempt receives the same builder.
     */
    private CameraDefinition getCameraInfoRetryHelper(LegacyCameraCommandSender sender,
                                                      CameraHardwareInfo.Builder cameraHardwareInfo,
                                                      int attempt) {
        if (attempt > 5) {
            Log.w(InitCameraCommand.TAG, "DIDN'T RECEIVE CAMERA INFO - LEGACY");
            return null;
        }

        try {
            return getCameraInfo(sender, cameraHardwareInfo);
        } catch (NeedsRetryException e) {
            Log.d(InitCameraCommand.TAG, "failed to get camera definition: " + e.getMessage() + ", attempt: " + attempt);

            try {
                // An interrupt ends the wait and the retries; the interrupt flag is kept.
                Thread.sleep(RETRY_BACKOFF * attempt);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
                return null;
            }

            return getCameraInfoRetryHelper(sender, cameraHardwareInfo, ++attempt);
        }
    }

    /**
     * A null camera-info response is the only failure here that leads to a retry. Each call
     * overwrites the builder's firmware and model, so a retry cannot leave stale values from an
     * earlier attempt.
     */
    private CameraDefinition getCameraInfo(LegacyCameraCommandSender sender,
                                           CameraHardwareInfo.Builder cameraHardwareInfo) throws NeedsRetryException {
        final CamFields camFields = sender.getCameraInfo();
        if (camFields == null) {
            throw new NeedsRetryException("info response was null");
        }

        // Starts empty, so a skipped or null capability query leaves out the optional media-list
        // and firmware-update commands.
        EnumSet<CameraCapability> capabilities = EnumSet.noneOf(CameraCapability.class);
        // isHero2 picks the path for setting "2" in buildSettingsMap; getModes tests the same
        // model value on its own.
        boolean isHero2 = camFields.getModel() == 1;

        // capabilities are only queried for model 1 or protocol above 1
        if (isHero2 || camFields.getProtocol() > 1) {
            EnumSet<CameraCapability> retrievedCapabilities = sender.getCapabilities();
            if (retrievedCapabilities != null) {
                capabilities = retrievedCapabilities;
            }
        }

        // These setters must run before build() below, because the built CameraHardwareInfo is
        // what the definition keeps.
        cameraHardwareInfo.setFirmwareVersion(camFields.getVersion())
                .setModelNumber(camFields.getModel());

        CameraDefinition.VersionParseResult versionParseResult = CameraDefinition
                .parseCameraVersion(camFields.getVersion());

        // The command, supported-command and setting maps are new objects on each call, so
        // definitions from different fetches share none of them.
        CameraDefinition cameraDefinition = new CameraDefinition(cameraHardwareInfo.build(),
                buildCommandMap(),
                buildSupportedCommandMap(capabilities),
                capabilities,
                new LegacyModeMapper(),
                266664L,
                buildSettingsMap(isHero2));

        // The parser is keyed by model and by the gpVersion parsed above; its sections feed the
        // four setting results below.
        LegacySettingParser settingParser = new LegacySettingParser(mContext, camFields.getModel(),
                versionParseResult.gpVersion);

        Map<SettingSection, ArrayList<GoProSetting>> settingSections = settingParser.getSettingSections();
        SettingParser.SettingParseResults settingParseResults = new SettingParser.SettingParseResults();
        // toCollection adds keys to the section objects themselves, so each returned section
        // carries its own command and setting key lists.
        settingParseResults.SettingSections = toCollection(settingSections);
        settingParseResults.SettingsFlatList = settingParser.getSettingFlatList(settingSections);
        settingParseResults.Filters = settingParser.getBlackLists();
        // Uses the same sections and the same isCommand test as toCollection, so every command key
        // listed in a section also has an entry here.
        settingParseResults.Commands = toCommands(settingSections);

        settingParseResults.Modes = getModes(camFields.getModel());

        cameraDefinition.Settings = settingParseResults;

        return cameraDefinition;
    }

    /**
     * Each setting that isCommand accepts becomes a GpCommand, keyed by its setting key and given
     * its widget type. A later setting with the same key replaces the earlier one in the ArrayMap.
     */
    private Map<String, GpCommand> toCommands(Map<SettingSection, ArrayList<GoProSetting>> settingSections) {
        Map<String, GpCommand> commands = new ArrayMap<>();
        for (SettingSection settingSection : settingSections.keySet()) {
            for (GoProSetting goProSetting : settingSections.get(settingSection)) {
                if (isCommand(goProSetting)) {
                    GpCommand command;
                    switch (goProSetting.getKey()) {
                        case RESET_PROTUNE:
                            command = new GpCommand(RESET_PROTUNE, goProSetting.getDisplayName());
                            break;
                        case DELETE_LAST_FILE:
                            command = new GpCommand(DELETE_LAST_FILE, goProSetting.getDisplayName());
                            break;
                        case DELETE_FILES:
                            command = new GpCommand(DELETE_FILES, goProSetting.getDisplayName());
                            break;
                        default:
                            command = new GpCommand(goProSetting.getKey(), goProSetting.getDisplayName());
                    }
                    command.setType(goProSetting.getType());
                    commands.put(command.getKey(), command);
                }
            }
        }

        return commands;
    }

    /**
     * Every section is returned, even one with no settings. Each setting key goes to either the
     * command list or the setting list of its section, never both.
     */
    private Collection<SettingSection> toCollection(Map<SettingSection, ArrayList<GoProSetting>> settingSections) {
        Collection<SettingSection> parsedSections = new ArrayList<>();
        for (SettingSection section : settingSections.keySet()) {
            for (GoProSetting goProSetting : settingSections.get(section)) {
                if (isCommand(goProSetting)) {
                    section.addCommandKey(goProSetting.getKey());
                } else {
                    section.addSettingKey(goProSetting.getKey());
                }
            }

            parsedSections.add(section);
        }

        return parsedSections;
    }

    private boolean isCommand(GoProSetting goProSetting) {
        // known command operations, or optionless settings shown as a button, text field, read-only or child
        return TextUtils.equals(goProSetting.getOperation(), DELETE_LAST_FILE)
                || TextUtils.equals(goProSetting.getOperation(), DELETE_FILES)
                || TextUtils.equals(goProSetting.getOperation(), RESET_PROTUNE)
                || TextUtils.equals(goProSetting.getOperation(), "GPCAMERA_LOCATE_ID")
                || (isOptionless(goProSetting) && (goProSetting.getType() == WidgetType.Button
                || goProSetting.getType() == WidgetType.EditText
                || goProSetting.getType() == WidgetType.Readonly
                || goProSetting.getType() == WidgetType.Child));
    }

    /**
     * True only when both the option list and the option blacklist are empty; assumes neither
     * getter returns null.
     */
    private boolean isOptionless(GoProSetting goProSetting) {
        return goProSetting.getOptions().size() == 0 && goProSetting.getOptionBlackList().size() == 0;
    }

    /**
     * Maps command keys to request paths. The two wireless-remote keys share the path "bacpac/WI".
     */
    private Map<String, String> buildCommandMap() {
        Map<String, String> commandMap = new ArrayMap<>();

        commandMap.put("GPCAMERA_SET_DATE_AND_TIME_ID", "camera/TM");
        commandMap.put("GPCAMERA_SHUTTER", "bacpac/SH");
        commandMap.put("GPCAMERA_MODE", "camera/CM");
        commandMap.put("GPCAMERA_BATTERY_LEVEL_ID", "camera/blx");
        commandMap.put("GPCAMERA_WIFI_BACPAC_BATTERY_LEVEL_ID", "bacpac/blx");
        commandMap.put(DELETE_FILES, "camera/DA");
        commandMap.put(DELETE_LAST_FILE, "camera/DL");
        commandMap.put("GPCAMERA_DELETE_FILE_ID", "camera/DF");
        commandMap.put("GPCAMERA_INFO_NAME_ID", "camera/CN");
        commandMap.put("GPCAMERA_INFO_VERSION_ID", "camera_version");
        commandMap.put("GPCAMERA_LOCATE_ID", "camera/LL");
        commandMap.put(RESET_PROTUNE, "camera/PT");
        commandMap.put("GPCAMERA_NETWORK_NAME_ID", "bacpac_ssid");
        commandMap.put("GPCAMERA_NETWORK_VERSION_ID", "bacpac_version");
        commandMap.put("GPCAMERA_POWER_ID", "bacpac/PW");
        commandMap.put("GPCAMERA_WIFI_RESET_MODULE", "bacpac/RS");
        commandMap.put("GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID", "bacpac/WI");
        commandMap.put("GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID", "bacpac/WI");
        commandMap.put("GPCAMERA_FWUPDATE_DOWNLOAD_DONE", "camera/OF");
        commandMap.put("GPCAMERA_FWUPDATE_DOWNLOAD_CANCEL", "camera/OM");

        return commandMap;
    }

    /**
     * Only a WIFI entry is created. The 27 base commands are always present; CAMERA_ROLL adds the
     * media list, and OTA_UPDATABLE adds three firmware-update commands. For example, an empty
     * capability set gives 27 entries, and both capabilities give 31.
     */
    private Map<GpNetworkType, Set<String>> buildSupportedCommandMap(EnumSet<CameraCapability> capabilities) {
        Map<GpNetworkType, Set<String>> supportedCommandsMap = new ArrayMap<>();
        Set<String> supportedCommands = new HashSet<>();

        supportedCommands.add("GPCAMERA_GENERIC");
        supportedCommands.add("LOCAL_INIT_CAMERA");
        supportedCommands.add("LOCAL_WIFI");
        supportedCommands.add("GPCAMERA_CHANGE_SETTING");
        supportedCommands.add("GPCAMERA_INFO_NAME_ID");
        supportedCommands.add("GPCAMERA_GET_WIFI_CONFIG");
        supportedCommands.add("GPCAMERA_WIFI_RESET_MODULE");
        supportedCommands.add("GPCAMERA_PREVIEW_ENABLED");
        supportedCommands.add("GPCAMERA_SET_DATE_AND_TIME_ID");
        supportedCommands.add("GPCAMERA_SHUTTER");
        supportedCommands.add("GPCAMERA_SUBMODE");
        supportedCommands.add("GPCAMERA_BATTERY_LEVEL_ID");
        supportedCommands.add("GPCAMERA_WIFI_BACPAC_BATTERY_LEVEL_ID");
        supportedCommands.add("GPCAMERA_DELETE_ALL_FILES_ID");
        supportedCommands.add(DELETE_LAST_FILE);
        supportedCommands.add("GPCAMERA_DELETE_FILE_ID");
        supportedCommands.add("GPCAMERA_INFO_VERSION_ID");
        supportedCommands.add("GPCAMERA_LOCATE_ID");
        supportedCommands.add(RESET_PROTUNE);
        supportedCommands.add("GPCAMERA_NETWORK_NAME_ID");
        supportedCommands.add("GPCAMERA_NETWORK_VERSION_ID");
        supportedCommands.add("GPCAMERA_POWER_ID");
        supportedCommands.add("GPCAMERA_PREVIEW_LEGACY");
        supportedCommands.add("GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID");
        supportedCommands.add("GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID");
        supportedCommands.add("GPCAMERA_SET_WIFI_CONFIG");
        supportedCommands.add("GPCAMERA_MEDIA_METADATA");

        if (capabilities.contains(CameraCapability.CAMERA_ROLL)) {
            supportedCommands.add("GPCAMERA_MEDIA_LIST");
        }

        if (capabilities.contains(CameraCapability.OTA_UPDATABLE)) {
            supportedCommands.add("GPCAMERA_FWUPDATE_DOWNLOAD_DONE");
            supportedCommands.add("GPCAMERA_FWUPDATE_DOWNLOAD_CANCEL");
            supportedCommands.add("GPCAMERA_FWUPDATE_DOWNLOAD_START");
        }

        supportedCommandsMap.put(GpNetworkType.WIFI, supportedCommands);

        return supportedCommandsMap;
    }

    /**
     * Maps setting ids to request paths. Only id "2" depends on isHero2, and ids "9", "20" and
     * "33" share one path.
     */
    private Map<String, String> buildSettingsMap(boolean isHero2) {
        Map<String, String> settingsMap = new ArrayMap<>();

        settingsMap.put("29", "camera/BU");
        settingsMap.put("2", isHero2 ? "camera/VR" : "camera/VV");
        settingsMap.put("30", "camera/TI");
        settingsMap.put("18", "camera/CS");
        settingsMap.put("17", "camera/PR");
        settingsMap.put("20", "camera/EX");
        settingsMap.put("9", "camera/EX");
        settingsMap.put("33", "camera/EX");
        settingsMap.put("4", "camera/FV");
        settingsMap.put("3", "camera/FS");
        settingsMap.put("6", "camera/LO");
        settingsMap.put("8", "camera/LW");
        settingsMap.put("7", "camera/PN");
        settingsMap.put("10", "camera/PT");
        settingsMap.put("12", "camera/CO");
        settingsMap.put("15", "camera/EV");
        settingsMap.put("13", "camera/GA");
        settingsMap.put("14", "camera/SP");
        settingsMap.put("11", "camera/WB");

        settingsMap.put("57", "camera/VM");
        settingsMap.put("52", "camera/UP");

        return settingsMap;
    }

    /**
     * Both branches add Video, Photo, Burst and TimeLapse; only model 1 also gets SelfTimer.
     */
    private EnumSet<CameraModes> getModes(int cameraModel) {
        EnumSet<CameraModes> modes = EnumSet.noneOf(CameraModes.class);
        if (cameraModel != 1) {
            modes.add(CameraModes.Video);
            modes.add(CameraModes.Photo);
            modes.add(CameraModes.Burst);
            modes.add(CameraModes.TimeLapse);
        } else {
            modes.add(CameraModes.Video);
            modes.add(CameraModes.Photo);
            modes.add(CameraModes.Burst);
            modes.add(CameraModes.TimeLapse);
            modes.add(CameraModes.SelfTimer);
        }
        return modes;
    }

    /**
     * A checked signal that a sender read returned null; the retry helpers catch it to try again.
     */
    static class NeedsRetryException extends Exception {
        public NeedsRetryException(String message) {
            super(message);
        }
    }
}
