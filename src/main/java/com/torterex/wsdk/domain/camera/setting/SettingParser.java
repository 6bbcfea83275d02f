/*
 * Turns a camera settings description, given as a protobuf message, an input stream or an already
 * parsed response, into model objects: settings with their options, commands, sections built from
 * display hints, blacklist filters, services and camera mode lookup tables. All three public entry
 * points delegate to the response overload. It walks modes, then commands, then display hints,
 * then filters, and builds keyed maps in the first two passes so the hint pass can find settings
 * and commands. Labels come from an optional ILabelLookup and fall back to the names in the
 * response. The caller's command URL map and per-network command map are filled as a side effect,
 * and everything else is returned in a SettingParseResults.
 */
package com.torterex.wsdk.domain.camera.setting;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import com.torterex.common.GPNumberUtil;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.CameraModes.ModeGroup;
import com.torterex.wsdk.domain.camera.constants.CameraSettingOptionEnum;
import com.torterex.wsdk.domain.camera.constants.CameraSettingSectionEnum;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.CameraModeMap;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.CameraService;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonCommand;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonCommandHint;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonDisplayHint;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonFilterCriteria;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonSetting;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonSettingFilter;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonSettingHint;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonSettingMode;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonSettingOption;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels.GsonSettingResponse;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;
import com.torterex.wsdk.domain.camera.setting.model.WidgetType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingParser {
    /**
     * From this schema version each command lists its own network types; in older responses every
     * command is filed under WIFI.
     */
    public static final float MINIMUM_SCHEMA_VERSION_COMMAND_BY_NETWORK_TYPE = 2.0f;
    private static final String TAG = SettingParser.class.getSimpleName();

    /**
     * May be null; both getLabel overloads then fall back to the display names carried in the
     * response.
     */
    private final ILabelLookup mLabelLookup;
    /**
     * createOption on this factory also attaches each new option to the setting it is given.
     */
    private final GsonSettingFactory mFactory = new GsonSettingFactory();

    public SettingParser(ILabelLookup labelLookup) {
        mLabelLookup = labelLookup;
    }

    /**
     * With no lookup, every label is taken as is from the response.
     */
    public SettingParser() {
        this(null);
    }

    /**
     * Converts the protobuf message to the Gson response model, so every source goes through the
     * same parsing path.
     */
    public SettingParseResults parseSettingSections(final Settings protoSettings,
            Map<String, String> commandURLMap, Map<GpNetworkType, Set<String>> commandsByNetwork) {
        return parseSettingSections(GsonSettingResponse.fromProto(protoSettings), commandURLMap,
                commandsByNetwork);
    }


    /**
     * Reads the response from the stream and delegates; commandsbyNetwork is filled in the same
     * way as in the other overloads.
     */
    public SettingParseResults parseSettingSections(InputStream settingsDataStream,
            Map<String, String> commandURLMap, Map<GpNetworkType, Set<String>> commandsbyNetwork) {
        return parseSettingSections(GsonSettingResponse.newInstance(settingsDataStream),
                commandURLMap, commandsbyNetwork);
    }

    /**
     * commandURLMap and commandsByNetwork belong to the caller and are added to, not replaced: a
     * repeated command key overwrites its earlier URL, and network sets only grow. The passes must
     * run in this order because display hints look up settings and commands by key in the maps the
     * first two passes build.
     */
    public SettingParseResults parseSettingSections(final GsonSettingResponse response,
            Map<String, String> commandURLMap, Map<GpNetworkType, Set<String>> commandsByNetwork) {
        float schemaVersion = response.schema_version;
        Collection<SettingSection> settingSections = new ArrayList<>();

        // create a flat list for debug and lookup table
        final Map<String, GoProSetting> allSettings = new ArrayMap<>();
        final Map<String, GpCommand> allCommands = new ArrayMap<>();

        for (GsonSettingMode mode : response.modes) {
            for (GsonSetting setting : mode.settings) {
                String id = String.valueOf(setting.id);
                // Setting id 2 gives the key "2" and the URL "/setting/2"; display hints later
                // find the setting by this key.
                GoProSetting goProSetting = mFactory.createSetting(id,
                        "/setting/" + id, getLabel(id, setting.display_name));
                // When a setting id appears under several modes, the copy built for the later mode
                // replaces the earlier one, so the flat list keeps only that copy and its options.
                allSettings.put(id, goProSetting);

                // createOption adds the option to goProSetting itself, so the return value is not
                // needed; option labels are looked up by setting id together with option value.
                for (GsonSettingOption opt : setting.options) {
                    mFactory.createOption(goProSetting, opt.value,
                            getLabel(id, opt.value, opt.display_name));
                }
            }
        }

        for (GsonCommand command : response.commands) {
            // From schema 2.0, a command is filed under every network type it names; older schemas
            // have no such list, so everything goes under WIFI.
            if (schemaVersion >= MINIMUM_SCHEMA_VERSION_COMMAND_BY_NETWORK_TYPE) {
                for (String type : command.network_types) {
                    GpNetworkType networkType = GpNetworkType.UNKNOWN;
                    try {
                        // Names are matched by upper-casing in the US locale, so "wifi" becomes
                        // WIFI; a name with no matching constant, or a null name, throws, and the
                        // type stays UNKNOWN and is skipped.
                        networkType = GpNetworkType.valueOf(type.toUpperCase(Locale.US));
                    } catch (Throwable t) {
                        // Do nothing.  remain UNKNOWN
                    }
                    if (networkType != GpNetworkType.UNKNOWN) {
                        Set<String> commandList = commandsByNetwork.get(networkType);
                        // Each network type gets its set on first use, and the HashSet keeps a key
                        // listed once even if several commands share it.
                        if (commandList == null) {
                            commandList = new HashSet<>();
                            commandsByNetwork.put(networkType, commandList);
                        }

                        commandList.add(command.key);
                    }
                }
            } else {
                Set<String> commandList = commandsByNetwork.get(GpNetworkType.WIFI);
                if (commandList == null) {
                    commandList = new HashSet<>();
                    commandsByNetwork.put(GpNetworkType.WIFI, commandList);
                }

                commandList.add(command.key);
            }
            // The widget type comes from the command's widget_type name; the length limits and the
            // regex are copied so input for the command can be checked later.
            GpCommand goProCommand = mFactory.createCommand(command.key,
                    getLabel(command.key, command.display_name),
                    WidgetType.valueOfName(command.widget_type));
            goProCommand.setMinLength(command.min_length);
            goProCommand.setMaxLength(command.max_length);
            goProCommand.setValidationRegex(command.regex);
            // These two keys get their URL replaced before it is recorded, so commandURLMap holds
            // the replacement rather than the response value, and the response object is changed
            // as well.
            if (TextUtils.equals(command.key, "GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID")) {
                command.url = "/command/wireless/rc/pair";
            }
            if(TextUtils.equals(command.key, "GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID")) {
                command.url = "/setting/63/2";
            }
            commandURLMap.put(command.key, command.url);

            // Keyed by getKey(), the value that display hint command keys are matched against
            // below.
            allCommands.put(goProCommand.getKey(), goProCommand);
        }

        // Each display hint becomes one section, in response order; the settings and commands it
        // refers to are the same objects held in the flat maps, so the type and precedence set
        // here also show in SettingsFlatList and Commands.
        for (GsonDisplayHint hint : response.display_hints) {
            SettingSection settingSection =
                    mFactory.createSettingCategory(hint.key,
                            getLabel(hint.key, hint.display_name));
            for (GsonSettingHint settingHint : hint.settings) {
                GoProSetting goProSetting = allSettings.get(String.valueOf(settingHint.setting_id));
                // A hint that names a setting id no mode declared is logged and skipped, so the
                // section simply leaves it out.
                if (goProSetting == null) {
                    Log.d(TAG, "\n\n\n ERROR: cannot find setting with hint " + settingHint
                            .setting_id);
                    continue;
                }
                // If a setting appears in more than one hint, the last hint's widget type and
                // precedence win, and its key is added to each of those sections.
                goProSetting.setType(WidgetType.valueOfName(settingHint.widget_type));
                goProSetting.setPrecedence(settingHint.precedence);
                settingSection.addSettingKey(goProSetting.getKey());
            }

            for (GsonCommandHint command : hint.commands) {
                GpCommand goProCommand = allCommands.get(command.command_key);
                if (goProCommand == null) {
                    Log.d(TAG, "\n\n\n ERROR: cannot find command with hint " + command
                            .command_key);
                    continue;
                }
                goProCommand.setPrecedence(command.precedence);
                settingSection.addCommandKey(goProCommand.getKey());
            }

            settingSections.add(settingSection);
        }

        ArrayList<SettingBlackList> filterList = new ArrayList<>();
        // Each filter becomes one SettingBlackList: conditions are the setting id and value pairs
        // from activated_by, and the affected entries pair the single blacklisted setting id with
        // each listed value. Ids are stored as decimal strings so they match the setting keys
        // above.
        for (GsonSettingFilter f : response.filters) {
            SettingBlackList filter = new SettingBlackList();

            for (GsonFilterCriteria crit : f.activated_by) {
                filter.addCondition(String.valueOf(crit.setting_id), crit.setting_value);
            }

            String settingId = String.valueOf(f.blacklist.setting_id);
            for (int settingVal : f.blacklist.values) {
                filter.addAffected(settingId, settingVal);
            }

            filterList.add(filter);
        }
        // Each mode table starts from built-in defaults and is overridden by the response's
        // cameraModeMap when that map is present.
        HashMap<CameraModes, Pair<Integer, Integer>> enumToValueMapAllModes =
                createEnumToValueMap(response.cameraModeMap);
        Map<CameraModes, ModeGroup> modesToGroupMap = createModeToGroupMap(response.cameraModeMap);
        HashMap<Pair<Integer, Integer>, CameraModes> valuesToEnumMapAllModes =
                createValuesToEnumMap(response, modesToGroupMap);

        // Add services to services map
        Map<String, CameraService> servicesMap = new ArrayMap<>();
        // addToMap skips nulls, so a service absent from the response is missing as a key rather
        // than mapped to null.
        if (response.services != null) {
            addToMap(servicesMap, "live_stream_start", response.services.live_stream_start);
            addToMap(servicesMap, "live_stream_stop", response.services.live_stream_stop);
            addToMap(servicesMap, "live_stream_stop_v2", response.services.live_stream_start_v2);
            addToMap(servicesMap, "media_list", response.services.media_list);
            addToMap(servicesMap, "media_metadata", response.services.media_metadata);
            addToMap(servicesMap, "platform_auth", response.services.platform_auth);
            addToMap(servicesMap, "fw_update", response.services.fw_update);
            addToMap(servicesMap, "supports_app_clipping", response.services.supports_app_clipping);
            // The analytics file services are added only as a pair; if either one is missing,
            // neither key is present.
            if (response.services.analytics_file_clear != null && response.services.analytics_file_get != null) {
                servicesMap.put("analytics_file_clear", response.services.analytics_file_clear);
                servicesMap.put("analytics_file_get", response.services.analytics_file_get);
            }
        }

        // Group values never come from the response; this table is always the built-in one.
        HashMap<ModeGroup, Integer> groupToValueMap = createDefaultGroupMap();

        SettingParseResults settingParseResults = new SettingParseResults();
        settingParseResults.Filters = filterList;
        settingParseResults.SettingSections = settingSections;
        settingParseResults.SettingsFlatList = allSettings.values();
        settingParseResults.CameraInfo = response.info;
        settingParseResults.CameraServices = servicesMap;
        settingParseResults.Version = response.version;
        settingParseResults.SchemaVersion = response.schema_version;
        settingParseResults.Commands = allCommands;
        settingParseResults.ModeToValueMap = enumToValueMapAllModes;
        settingParseResults.ModeGroupToValueMap = groupToValueMap;
        settingParseResults.ValuesToModeMap = valuesToEnumMapAllModes;
        settingParseResults.ModeToGroupMap = modesToGroupMap;
        // Computed last because it needs the mode tables built above.
        settingParseResults.Modes = getSupportedCameraModes(response.modes, modesToGroupMap,
                groupToValueMap, enumToValueMapAllModes);

        return settingParseResults;
    }

    /**
     * Builds the reverse lookup from a (mode value, sub mode value) pair to a mode. Read and
     * ReadWrite entries from the camera are entered first, keyed by their own values, and then
     * every default pair the camera did not claim is added, so a pair the camera reuses keeps the
     * camera's mode. With no cameraModeMap, or an empty one, the defaults are returned unchanged.
     */
    private HashMap<Pair<Integer, Integer>, CameraModes> createValuesToEnumMap(GsonSettingResponse
                                                                                       response, Map<CameraModes, ModeGroup> modesToGroupMap) {
        final HashMap<Pair<Integer, Integer>, CameraModes> defaults = createDefaultValuesMap(modesToGroupMap);
        if (response.cameraModeMap == null || response.cameraModeMap.isEmpty()) {
            return defaults;
        }

        HashMap<Pair<Integer, Integer>, CameraModes> valueToEnumMap = new HashMap<>();
        for (CameraModeMap element : response.cameraModeMap) {
            switch (element.mappingType) {
                case Read:
                case ReadWrite: {
                    final CameraModes m = toMode(element.wsdkModeKey);
                    valueToEnumMap.put(new Pair<>(element.modeValue, element.subModeValue), m);
                    break;
                }
                case Write:
                default:
                    break;
            }
        }

        // Example: if the camera maps (2,5) to TimeLapse, the default (2,1) still resolves to
        // TimeLapse through this fill-in, because the camera's map has no (2,1) key.
        for (Pair<Integer, Integer> key : defaults.keySet()) {
            if (!valueToEnumMap.containsKey(key)) {
                valueToEnumMap.put(key, defaults.get(key));
            }
        }
        return valueToEnumMap;
    }

    /**
     * Maps each mode to the value pair used when writing it. Only Write and ReadWrite entries
     * count; each keeps the default top-level value for its mode and takes the camera's sub mode
     * value, so a TimeLapse entry with sub mode 5 becomes (2,5) and the entry's own modeValue is
     * not used. With a non-empty map, default modes the camera does not list as writable are
     * dropped.
     */
    private HashMap<CameraModes, Pair<Integer, Integer>> createEnumToValueMap(List<CameraModeMap>
                                                                                      elements) {
        final HashMap<CameraModes, Pair<Integer, Integer>> defaultMap = createDefaultModeMap();

        if (elements == null || elements.isEmpty()) {
            return defaultMap;
        }

        // Keeps the modes in the order the camera lists them, with always-supported modes appended
        // after.
        HashMap<CameraModes, Pair<Integer, Integer>> modeToValueMap = new LinkedHashMap<>();
        for (CameraModeMap element : elements) {
            final CameraModes mode = toMode(element.wsdkModeKey);
            // toMode only returns modes that createDefaultModeMap contains, so a pair is found for
            // every entry.
            final Pair<Integer, Integer> pair = defaultMap.get(mode);
            switch (element.mappingType) {
                case Write:
                case ReadWrite:
                    modeToValueMap.put(mode, new Pair<>(pair.first, element.subModeValue));
                    break;
                case Read:
                default:
                    break;
            }
        }

        // Always-supported modes are added only where the camera gave no writable entry for them.
        final HashMap<CameraModes, Pair<Integer, Integer>> alwaysSupported = getAlwaysSupportedModes();
        for (CameraModes key : alwaysSupported.keySet()) {
            if (!modeToValueMap.containsKey(key)) {
                modeToValueMap.put(key, alwaysSupported.get(key));
            }
        }
        return modeToValueMap;
    }

    /**
     * Starts from the default groups and lets each camera entry reassign its mode's group, with a
     * later entry for the same mode winning. An empty list returns the defaults unchanged, as a
     * null one does.
     */
    private static HashMap<CameraModes, ModeGroup> createModeToGroupMap(List<CameraModeMap> elements) {
        HashMap<CameraModes, ModeGroup> result = createDefaultModeToGroupMap();

        if (elements == null) {
            return result;
        }

        for (CameraModeMap element : elements) {
            CameraModes mode = toMode(element.wsdkModeKey);
            ModeGroup modeGroup = toModeGroup(element.wsdkModeGroupKey);
            result.put(mode, modeGroup);
        }
        return result;
    }

    /**
     * Any key outside the ten listed maps to Unknown.
     */
    private static CameraModes toMode(Settings.ModeMap.WsdkMode wsdkModeKey) {
        switch (wsdkModeKey) {
            case Burst:
                return CameraModes.Burst;
            case Video:
                return CameraModes.Video;
            case VideoPlusPhoto:
                return CameraModes.VideoPlusPhoto;
            case ContinuousShot:
                return CameraModes.ContinuousShot;
            case Night:
                return CameraModes.Night;
            case Looping:
                return CameraModes.Looping;
            case NightLapse:
                return CameraModes.NightLapse;
            case Photo:
                return CameraModes.Photo;
            case TimeLapse:
                return CameraModes.TimeLapse;
            case VideoTimeLapse:
                return CameraModes.VideoTimeLapse;
            default:
                return CameraModes.Unknown;
        }
    }

    /**
     * Group keys other than the three listed map to None, which createDefaultGroupMap values at
     * -1.
     */
    private static ModeGroup toModeGroup(Settings.ModeMap.WsdkModeGroup wsdkModeKey) {
        switch (wsdkModeKey) {
            case GroupVideo:
                return ModeGroup.Video;
            case GroupPhoto:
                return ModeGroup.Photo;
            case GroupMultishot:
                return ModeGroup.Multishot;
            default:
                return ModeGroup.None;
        }
    }

    /**
     * Skipping nulls lets callers test whether a value is present with containsKey.
     */
    private <T> void addToMap(Map<String, T> map, String key, T value) {
        if (value == null) {
            return;
        }
        map.put(key, value);
    }

    /**
     * Prefers the lookup's label for key and falls back to defaultLabel when key is null, no
     * lookup was given, or the lookup returns null.
     */
    private String getLabel(String key, String defaultLabel) {
        if (key == null) {
            return defaultLabel;
        }
        if (mLabelLookup == null || mLabelLookup.getLabel(key) == null) {
            return defaultLabel;
        }
        return mLabelLookup.getLabel(key);
    }

    /**
     * Option labels use a combined key that CameraSettingOptionEnum.createKey builds from the
     * setting key and the option value; if that key is null, or the lookup has nothing for it, the
     * response's name is used.
     */
    private String getLabel(String key, int optionKey, String defaultLabel) {
        if (key == null) {
            return defaultLabel;
        }
        String optKey = CameraSettingOptionEnum.createKey(key, optionKey);
        if(optKey == null){
            return defaultLabel;
        }
        if (mLabelLookup == null || mLabelLookup.getOptionLabel(optKey) == null) {
            return defaultLabel;
        }
        return mLabelLookup.getOptionLabel(optKey);
    }

    /**
     * The first value of each pair matches the group value in createDefaultGroupMap (0 for Video,
     * 1 for Photo, 2 for Multishot) and the second is the sub mode. The always-supported modes are
     * merged in, so every mode toMode can return has an entry.
     */
    private static HashMap<CameraModes, Pair<Integer, Integer>> createDefaultModeMap() {
        HashMap<CameraModes, Pair<Integer, Integer>> result = new HashMap<>();
        result.put(CameraModes.Burst, new Pair<>(2, 0));
        result.put(CameraModes.TimeLapse, new Pair<>(2, 1));
        result.put(CameraModes.NightLapse, new Pair<>(2, 2));
        result.put(CameraModes.Photo, new Pair<>(1, 0));
        result.put(CameraModes.ContinuousShot, new Pair<>(1, 1));
        result.put(CameraModes.Night, new Pair<>(1, 2));
        result.put(CameraModes.Video, new Pair<>(0, 0));
        result.put(CameraModes.VideoTimeLapse, new Pair<>(0, 1));
        result.put(CameraModes.VideoPlusPhoto, new Pair<>(0, 2));
        result.put(CameraModes.Looping, new Pair<>(0, 3));

        result.putAll(getAlwaysSupportedModes());
        return result;
    }

    /**
     * getSupportedCameraModes uses this table to choose which response mode's options it checks
     * for each group.
     */
    private static HashMap<ModeGroup, Integer> createDefaultGroupMap() {
        HashMap<ModeGroup, Integer> result = new HashMap<>();
        result.put(ModeGroup.Video, 0);
        result.put(ModeGroup.Photo, 1);
        result.put(ModeGroup.Multishot, 2);
        result.put(ModeGroup.Broadcast, 3);
        result.put(ModeGroup.Playback, 4);
        result.put(ModeGroup.Setup, 5);
        result.put(ModeGroup.None, -1);
        return result;
    }

    /**
     * Settings (5,0) and Playback (4,0) use the Setup and Playback values of
     * createDefaultGroupMap; all five modes here are left out of the supported-mode check.
     */
    private static HashMap<CameraModes, Pair<Integer, Integer>> getAlwaysSupportedModes() {
        HashMap<CameraModes, Pair<Integer, Integer>> result = new HashMap<>();
        result.put(CameraModes.Settings, new Pair<>(5, 0));
        result.put(CameraModes.Playback, new Pair<>(4, 0));
        result.put(CameraModes.SelfTimer, new Pair<>(1, -1));
        result.put(CameraModes.DualHero, new Pair<>(-1, -1));
        result.put(CameraModes.Unknown, new Pair<>(-1, -1));
        return result;
    }

    /**
     * Inverts createDefaultModeMap over every CameraModes constant; DualHero and Unknown share
     * (-1,-1), so that key ends up with whichever of the two comes later in CameraModes.values()
     * order.
     */
    private HashMap<Pair<Integer, Integer>, CameraModes> createDefaultValuesMap(Map<CameraModes, ModeGroup> modeToGroupMap) {
        HashMap<CameraModes, Pair<Integer, Integer>> enumToValueMapDefault = createDefaultModeMap();
        HashMap<Pair<Integer, Integer>, CameraModes> defaultModesAndSubModesToEnums = new HashMap<>();
        for (CameraModes key : CameraModes.values()) {
            defaultModesAndSubModesToEnums.put(enumToValueMapDefault.get(key), key);
        }
        return defaultModesAndSubModesToEnums;
    }

    /**
     * Agrees with the first value of each pair in createDefaultModeMap; the always-supported modes
     * other than Settings and Playback get None.
     */
    private static HashMap<CameraModes, ModeGroup> createDefaultModeToGroupMap() {
        HashMap<CameraModes, ModeGroup> result = new HashMap<>();
        result.put(CameraModes.DualHero, ModeGroup.None);
        result.put(CameraModes.Unknown, ModeGroup.None);
        result.put(CameraModes.SelfTimer, ModeGroup.None);
        result.put(CameraModes.Playback, ModeGroup.Playback);
        result.put(CameraModes.Settings, ModeGroup.Setup);
        result.put(CameraModes.Video, ModeGroup.Video);
        result.put(CameraModes.VideoTimeLapse, ModeGroup.Video);
        result.put(CameraModes.VideoPlusPhoto, ModeGroup.Video);
        result.put(CameraModes.Looping, ModeGroup.Video);
        result.put(CameraModes.Photo, ModeGroup.Photo);
        result.put(CameraModes.ContinuousShot, ModeGroup.Photo);
        result.put(CameraModes.Night, ModeGroup.Photo);
        result.put(CameraModes.Burst, ModeGroup.Multishot);
        result.put(CameraModes.NightLapse, ModeGroup.Multishot);
        result.put(CameraModes.TimeLapse, ModeGroup.Multishot);
        return result;
    }

    /**
     * Maps each section key through CameraSettingSectionEnum and makes each setting a GoProSetting
     * with the URL it is given.
     */
    private class GsonSettingFactory
            implements ISettingFactory<SettingSection, GoProSetting, SettingOption> {
        @Override
        public SettingSection createSettingCategory(String key, String disaplayName) {
            return new SettingSection(CameraSettingSectionEnum.toEnum(key), disaplayName);
        }

        @Override
        public GoProSetting createSetting(String key, String url, String displayName) {
            return new GoProSetting(key, displayName, url, 0);
        }

        @Override
        public void setType(GoProSetting setting, String type) {

        }

        @Override
        public void setDisplayName(GoProSetting setting, String displayName) {

        }

        /**
         * The option takes the setting's operation, so the setting must exist first, and the
         * option is then added to it.
         */
        @Override
        public SettingOption createOption(GoProSetting setting, int value, String label) {
            SettingOption option = new SettingOption(label, value);
            option.setOperation(setting.getOperation());
            setting.addOption(option);
            return option;
        }

        @Override
        public GpCommand createCommand(String key, String label, WidgetType widgetType) {
            GpCommand cmd = new GpCommand(key, label);
            cmd.setType(widgetType);
            return cmd;
        }
    }

    /**
     * Holds everything parseSettingSections produces apart from the two caller-supplied command
     * maps; the fields are filled directly.
     */
    public static class SettingParseResults {
        public Collection<GoProSetting> SettingsFlatList;
        public ArrayList<SettingBlackList> Filters;
        public Collection<SettingSection> SettingSections;
        public GsonSettingModels.CameraInfo CameraInfo;
        public Map<String, CameraService> CameraServices;
        public float Version;
        public float SchemaVersion;
        public Map<String, GpCommand> Commands;
        public Map<ModeGroup, Integer> ModeGroupToValueMap;
        public Map<CameraModes, Pair<Integer, Integer>> ModeToValueMap;
        /**
         * Built from Read and ReadWrite entries, so a pair read from the camera resolves to a mode
         * even when that mode is not writable.
         */
        public HashMap<Pair<Integer, Integer>, CameraModes> ValuesToModeMap;
        public Map<CameraModes, ModeGroup> ModeToGroupMap;
        /**
         * Holds only modes whose sub mode value the camera offers; the always-supported modes are
         * never in it.
         */
        public EnumSet<CameraModes> Modes;
    }


    /*
     * A mode is supported when the settings listed for its group value offer its sub mode
     * value as an option of the camera mode, video sub mode or photo sub mode setting.
     */
    private static EnumSet<CameraModes> getSupportedCameraModes(final List<GsonSettingMode> modes,
            final Map<CameraModes, ModeGroup> modeToGroupMap,
            final Map<ModeGroup, Integer> groupToValueMap,
            final HashMap<CameraModes, Pair<Integer, Integer>> modeToValueMap) {
        // Leaves out the five always-supported modes, so they never appear in the result.
        final EnumSet<CameraModes> allModes = EnumSet.complementOf(EnumSet.of(CameraModes.Settings,
                CameraModes.Playback, CameraModes.Unknown, CameraModes.SelfTimer, CameraModes
                .DualHero));
        EnumSet<CameraModes> supportedModes = EnumSet.noneOf(CameraModes.class);

        // Setting ids of the video, photo and multi-shot sub modes
        int videoSubModeId = GPNumberUtil.tryParseInt("68", -1);
        int photoSubModeId = GPNumberUtil.tryParseInt("69", -1);
        int multiShotSubModeId = GPNumberUtil.tryParseInt("70", -1);

        // Map each mode value to the sub mode values it supports.
        final SparseArray<SparseIntArray> supportedSubModesByModeValue = new SparseArray<>();
        // Option values of the three sub mode settings are pooled per response mode value; each
        // SparseIntArray acts as a set that stores every option value as its own value.
        for (GsonSettingModels.GsonSettingMode mode : modes) {
            // Ensure entry exists
            if (supportedSubModesByModeValue.get(mode.value) == null) {
                supportedSubModesByModeValue.put(mode.value, new SparseIntArray());
            }
            for (GsonSettingModels.GsonSetting setting : mode.settings) {
                // Skip if not camera mode, video sub mode, or photo sub mode
                if (setting.id != videoSubModeId && setting.id != photoSubModeId && setting.id != multiShotSubModeId) {
                    continue;
                }
                for (GsonSettingModels.GsonSettingOption option : setting.options) {
                    supportedSubModesByModeValue.get(mode.value).put(option.value, option.value);
                }
            }
        }

        // A mode is kept when its group has a value, it has a writable pair, the response has a
        // mode with that group value, and that mode's sub mode settings offer the pair's second
        // value. Example: VideoTimeLapse with the default (0,1) is kept when the response mode
        // with value 0 offers option 1 in one of those settings.
        for (CameraModes mode : allModes) {
            if (!groupToValueMap.containsKey(modeToGroupMap.get(mode))) {
                continue;
            }
            // With a non-empty cameraModeMap, modes the camera lists only as Read are missing here
            // and are skipped.
            if (!modeToValueMap.containsKey(mode)) {
                continue;
            }
            int groupValue = groupToValueMap.get(modeToGroupMap.get(mode));
            int subModeValue = modeToValueMap.get(mode).second;
            SparseIntArray supportedSubModesForMode =
                    supportedSubModesByModeValue.get(groupValue);
            if (supportedSubModesForMode == null) {
                // By default, leave sub modes out.
                continue;
            }
            // A missing key returns -1 and stored values equal option values, so a negative option
            // value never counts as offered.
            if (supportedSubModesForMode.get(subModeValue, -1) >= 0) {
                supportedModes.add(mode);
            }
        }
        return supportedModes;
    }
}
