/*
 * Builds the settings menu for older camera models from two bundled raw JSON resources chosen by
 * camera model and firmware version. The resource from getJsonSettingsData holds a
 * "master_settings" object; each entry becomes a setting with its options, keyed by entry name.
 * The resource from getJsonAppData holds an array of sections; each item either points at one of
 * those settings through SETTING_REF or becomes a bare setting of its own. Labels come first from
 * a static key-to-string-resource map filled once when the class loads, then from the JSON
 * "label", then from the key itself. Sections left empty are dropped, each setting's visibility is
 * checked, and blacklists are read separately from the settings-data resource.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torterex.common.GPCommon;
import com.torterex.common.GPStreamUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.GpVersion;
import com.torterex.wsdk.domain.camera.constants.CameraSettingSectionEnum;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.ISettingFactory;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;
import com.torterex.wsdk.domain.camera.setting.model.WidgetType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only models numbered below 12 are handled; for others both public entry points return empty
 * collections.
 */
public class LegacySettingParser {
    public static final String TAG = LegacySettingParser.class.getSimpleName();

    /**
     * JSON member names read from the bundled resources; KEY_SETTING_REF links a layout item to a
     * "master_settings" entry of the same name.
     */
    private static final String KEY_LABEL = "label";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUES = "values";
    private static final String KEY_KEYS = "keys";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_URL = "url";
    private static final String KEY_ID = "id";
    private static final String KEY_SETTING_REF = "SETTING_REF";
    private static final String KEY_SECTION_SETTINGS = "master_settings";
    private static final String KEY = "key";

    /**
     * This initializer must stay above the static block below, because Java runs static
     * initializers in textual order and buildLabelLookup writes into this map.
     */
    private static Map<String, Integer> mLabelLookup = new ArrayMap<>();

    static {
        // Fills the shared map once per class load, so every instance reuses the same
        // key-to-resource table without rebuilding it.
        buildLabelLookup();
    }

    private final Context mContext;
    private final int mCameraModel;
    private final GpVersion mVersion;
    /**
     * Resolves a key to a localized string only when the key is in the static map; otherwise it
     * returns null, and getOptionLabel always returns null.
     */
    private final ILabelLookup mLookup;

    public LegacySettingParser(Context context, int camera, GpVersion version) {
        mContext = context;
        mCameraModel = camera;
        mVersion = version;

        mLookup = new ILabelLookup() {
            @Override
            public String getLabel(String key) {
                if (mLabelLookup.containsKey(key)) {
                    return mContext.getString(mLabelLookup.get(key));
                }
                return null;
            }

            @Override
            public String getOptionLabel(String key) {
                return null;
            }
        };
    }

    /**
     * Starts empty so that models of 12 and above get an empty map rather than null.
     */
    public Map<SettingSection, ArrayList<GoProSetting>> getSettingSections() {
        Map<SettingSection, ArrayList<GoProSetting>> sections = new ArrayMap<>();
        // Only camera models below 12 use the legacy settings data
        if (mCameraModel < 12) {
            // The filter accepts every setting, so the later filter pass in getLegacySections
            // keeps all settings and only removes sections whose item list was already empty.
            sections = getLegacySections(mLookup, new GPCommon.Filter<GoProSetting>() {
                @Override
                public boolean shouldInclude(GoProSetting item) {
                    return true;
                }
            });

            // Set visibility
            initializeVisibility(sections);
        }

        return sections;
    }

    /**
     * Concatenates the section lists in the map's iteration order; a setting referenced from two
     * layout items appears twice, because both items hold the same object.
     */
    public List<GoProSetting> getSettingFlatList(Map<SettingSection, ArrayList<GoProSetting>> sectionsMap) {
        List<GoProSetting> settings = new ArrayList<>();
        for (ArrayList<GoProSetting> settingsSection : sectionsMap.values()) {
            settings.addAll(settingsSection);
        }
        return settings;
    }


    private Map<SettingSection, ArrayList<GoProSetting>> getLegacySections(
            ILabelLookup lookup,
            GPCommon.Filter<GoProSetting> filter) {
        // The app-data stream supplies the section layout and the settings-data stream supplies
        // the setting definitions; parseSettingSections expects them in that order.
        InputStream appDataStream = getJsonAppData();
        InputStream modelStream = getJsonSettingsData();

        Map<SettingSection, ArrayList<GoProSetting>> sections =
                parseSettingSections(appDataStream, modelStream,
                        new ISettingFactory<SettingSection, GoProSetting, SettingOption>() {
                            @Override
                            public GoProSetting createSetting(String name, String url, String label) {
                                // The trailing 0 is passed unchanged to every legacy setting built
                                // here; the name and url arguments arrive from the parser already
                                // chosen.
                                return new GoProSetting(name, label, url, 0);
                            }

                            @Override
                            public SettingOption createOption(GoProSetting element, int value, String label) {
                                // Each option copies its parent's operation at creation time and
                                // is attached to the parent here, so the parser can ignore the
                                // returned option.
                                SettingOption newOption = new SettingOption(label, value);
                                newOption.setOperation(element.getOperation());
                                element.addOption(newOption);
                                return newOption;
                            }

                            @Override
                            public GpCommand createCommand(String id, String url, WidgetType type) {
                                GpCommand c = new GpCommand(id, url);
                                c.setType(type);
                                return c;
                            }

                            @Override
                            public void setType(GoProSetting setting, String type) {
                                // The type applies to options added so far only, which works here
                                // because parseSetting adds all options before parseSection sets
                                // the type.
                                WidgetType t = WidgetType.valueOfName(type);
                                setting.setType(t);
                                // Apply the same type to the options
                                for (SettingOption option : setting.getOptions()) {
                                    option.setType(t);
                                }
                            }

                            @Override
                            public void setDisplayName(GoProSetting setting, String displayName) {
                                setting.setDisplayName(displayName);
                            }

                            @Override
                            public SettingSection createSettingCategory(String key, String title) {
                                // The section's enum comes from the JSON section id, and the title
                                // comes from getLabel.
                                return new SettingSection(CameraSettingSectionEnum.toEnum(key), title);
                            }

                        });

        // Remove empty lists after filter is applied
        Set<SettingSection> removeSet = new HashSet<>();
        // Replacing the value for an existing key leaves the key set unchanged, so the loop can
        // keep iterating while it puts; removals are collected and done afterwards for the same
        // reason. For example, a layout section with no "items" array yields an empty list and is
        // removed here.
        for (SettingSection key : sections.keySet()) {
            sections.put(key, GPCommon.select(sections.get(key), filter));
            if (sections.get(key).isEmpty()) {
                removeSet.add(key);
            }
        }

        // Remove any setting sections that are now empty
        for (SettingSection key : removeSet) {
            sections.remove(key);
        }

        return sections;
    }

    /**
     * Runs the visibility check of every setting in the given sections.
     */
    public void initializeVisibility(Map<SettingSection, ArrayList<GoProSetting>> sections) {
        for (ArrayList<GoProSetting> settings : sections.values()) {
            for (GoProSetting setting : settings) {
                // Works on the GoProSetting objects in place, so a setting shared by two sections
                // is checked twice with the same result.
                setting.checkVisibility();
            }
        }
    }

    public ArrayList<SettingBlackList> getBlackLists() {
        ArrayList<SettingBlackList> blacklists = new ArrayList<>();
        // Models of 12 and above get an empty list and no resource is opened.
        if (mCameraModel < 12) {
            blacklists =  getLegacyBlacklists();
        }
        return blacklists;
    }

    ArrayList<SettingBlackList> getLegacyBlacklists() {
        // Load blacklist
        InputStream modelStream = getJsonSettingsData();

        LegacyBlackListParser blacklistParser = new LegacyBlackListParser();
        return blacklistParser.parseBlackList(modelStream);
    }


    /**
     * @return Map of SettingSection Models representing all settings supported by the camera
     */
    public <TSetting, TOption> Map<SettingSection, ArrayList<TSetting>> parseSettingSections(InputStream settingsStream,
                                                                                             InputStream settingsStreamPopulate,
                                                                                             ISettingFactory<SettingSection, TSetting, TOption> factory) {
        // LinkedHashMap keeps sections in the order they appear in the layout array, and that
        // order carries through to getSettingFlatList.
        Map<SettingSection, ArrayList<TSetting>> sections = new LinkedHashMap<>();

        // A missing or unreadable layout stream yields an empty map, not null.
        if (settingsStream == null) {
            return sections;
        }

        String jsonSettings = GPStreamUtil.readString(settingsStream);
        if (jsonSettings == null) {
            return sections;
        }

        // The setting definitions are parsed before the layout so that SETTING_REF lookups in
        // parseSection can find them.
        Map<String, TSetting> sectionSettings = parseSettings(settingsStreamPopulate, factory);

        try {
            JSONArray jsonArray = new JSONArray(jsonSettings);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject section = jsonArray.optJSONObject(i);
                if (section != null) {
                    String sectionId = section.optString(KEY_ID);
                    if (sectionId != null) {
                        // The category title goes through getLabel, so a mapped section id such as
                        // "GPCAMERA_GROUP_SETUP_ID" gets the localized R.string.section_setup in
                        // place of the JSON label.
                        SettingSection group = factory.createSettingCategory(sectionId, getLabel(sectionId, section));
                        ArrayList<TSetting> settings = parseSection(section, factory, sectionSettings);
                        // parseSection returns an empty list rather than null for a section with
                        // no items, so such a section is still added here and is only dropped
                        // later by getLegacySections.
                        if (settings != null) {
                            sections.put(group, settings);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed layout makes the whole result null, unlike the empty map returned for a
            // missing stream.
            Log.w(TAG, "Error loading JsonArray from String");
            return null;
        }

        return sections;
    }

    /**
     * Take JSON sections data which is composite of Camera data and app data and turn those into useful Model Objects
     */
    private <TSettingCategory, TSetting, TOption> ArrayList<TSetting> parseSection(JSONObject sectionJson, ISettingFactory<TSettingCategory, TSetting, TOption> factory, Map<String, TSetting> settingMap) {
        // Settings keep the order of the "items" array.
        ArrayList<TSetting> section = new ArrayList<>();

        JSONArray items = sectionJson.optJSONArray(KEY_ITEMS);
        if (items == null) {
            return section;
        }

        for (int j = 0; j < items.length(); j++) {
            JSONObject item = items.optJSONObject(j);

            TSetting setting = null;

            // optString returns an empty string when the member is missing, so the emptiness test
            // is what separates referenced items from standalone ones.
            String rawKey = item.optString(KEY_SETTING_REF);
            if (!TextUtils.isEmpty(rawKey)) {
                // Referenced settings are shared, not copied: if two items point at the same key,
                // the display name from the later item is the one that remains on the object.
                setting = settingMap.get(rawKey);
                // Should grab setting-specific labels if one exists.
                if (setting != null) {
                    // The display name is worked out from this item's own JSON and the key, so one
                    // shared definition can carry a different label for each layout placement.
                    factory.setDisplayName(setting, getLabel(rawKey, item));
                }
            }
            if (setting == null) {
                // An item with no matching definition becomes a setting with no options, using its
                // id as both name and url and its raw JSON label without any localized lookup.
                setting = factory.createSetting(item.optString(KEY_ID), item.optString(KEY_ID), item.optString(KEY_LABEL));
            }

            // Type is applied to both referenced and standalone settings; an item without a type
            // leaves whatever type the setting already had.
            String type = item.optString(KEY_TYPE);
            if (!TextUtils.isEmpty(type)) {
                factory.setType(setting, type);
            }

            section.add(setting);
        }
        return section;
    }

    /**
     * Turn Model JSON into a map containing useful Settings.
     */
    private <TSettingCategory, TSetting, TOption> Map<String, TSetting> parseSettings(InputStream settingsDataStream,
                                                                                      ISettingFactory<TSettingCategory, TSetting, TOption> factory) {
        // Returned empty if the stream cannot be read, in which case every SETTING_REF lookup
        // misses and every layout item falls back to a standalone setting.
        Map<String, TSetting> settingMap = new ArrayMap<>();

        String strData = GPStreamUtil.readString(settingsDataStream);

        if (strData == null) {
            return settingMap;
        }

        try {
            JSONObject jsonObject = new JSONObject(strData);

            JSONObject json = jsonObject.optJSONObject(KEY_SECTION_SETTINGS);
            JSONArray keys = json.names();

            for (int j = 0; j < keys.length(); j++) {
                // Each entry name becomes both the map key matched against SETTING_REF and the key
                // that getLabel uses for the setting's label.
                String key = keys.getString(j);
                JSONObject settingJson = json.optJSONObject(key);
                if (settingJson != null) {
                    // Entries whose value is not a JSON object are skipped and so cannot be
                    // referenced.
                    settingMap.put(key, parseSetting(settingJson, key, factory));
                }
            }
        } catch (JSONException e) {
            /* Do nothing */
        }
        return settingMap;
    }

    private <TSettingCategory, TSetting, TOption> TSetting parseSetting(JSONObject model, String key, ISettingFactory<TSettingCategory, TSetting, TOption> factory) {
        // The "url" member serves as both the setting's name and its url; the label is looked up
        // by the "master_settings" key, not by the url.
        TSetting setting = factory.createSetting(model.optString(KEY_URL), model.optString(KEY_URL), getLabel(key, model));

        JSONArray values = model.optJSONArray(KEY_VALUES);
        // A definition without a "values" array becomes a setting with no options.
        if (values == null) {
            return setting;
        }

        JSONArray labels = model.optJSONArray(KEY_KEYS);
        for (int i = 0; i < values.length(); i++) {
            // Values and labels are matched by index. A value that is missing or not numeric reads
            // as -1 and is skipped, so a real value of -1 is skipped too. For example, values [0,
            // 1, "x"] with keys ["Off", "On"] give the options (0, "Off") and (1, "On").
            int itemValue = values.optInt(i, -1);
            if (itemValue == -1) {
                continue;
            }

            // When "keys" is shorter than "values", the extra options get an empty label.
            factory.createOption(setting, itemValue, labels.length() > i ? labels.optString(i) : "");
        }

        return setting;
    }

    private String getLabel(String key, JSONObject json) {
        // Prefer localized string resources
        String label = null;
        // A mapped key always uses its string resource, and any "label" in the JSON is then
        // ignored.
        if (mLabelLookup != null && mLabelLookup.get(key) != null) {
            label = mContext.getString(mLabelLookup.get(key));
        } else {
            label = json.optString(KEY_LABEL);
        }

        // In absence of a label, use key as final fallback
        if (TextUtils.isEmpty(label)) {
            // For example, an unmapped key with no "label" member is shown by its raw key text.
            label = key;
        }

        return label;
    }

    /**
     * Load the data modeling raw settings.
     */
    private InputStream getJsonSettingsData() {
        int resId;
        // The default branch covers every model not listed, wherever it sits in the switch; only
        // those models are split by firmware version.
        switch (mCameraModel) {
            default:
                resId = R.raw.filters_indo_bawa;
                // Firmware 1.25.0 or later selects the phase2 resource, and a null version keeps
                // the base resource. The version must be compared the same way in getJsonAppData
                // so that both resources come from the same phase.
                if (this.mVersion != null && this.mVersion.compareTo(new GpVersion(1, 25, 0)) >= 0) {
                    resId = R.raw.filters_indo_bawa_phase2;
                }
                break;
            case 2:
                resId = R.raw.filters_mav_shores;
                break;
            case 3:
                resId = R.raw.filters_mav_blacks;
                break;
            case 4:
                resId = R.raw.filters_mav_todos;
                break;
            case 1:
                resId = R.raw.filters_hd2;
                break;
            case 10:
                // Model 10 has its own settings-data resource but shares the base layout resource
                // with the default branch, except that its layout does not switch on firmware
                // version.
                resId = R.raw.filters_indo_uluwatu;
                break;
        }
        // The stream is returned to the caller still open.
        return mContext.getResources().openRawResource(resId);
    }

    /**
     * Load the app data resource for the camera model.
     */
    private InputStream getJsonAppData() {
        int resId;
        switch (mCameraModel) {
            default:
                resId = R.raw.model_indo;
                if (this.mVersion != null && this.mVersion.compareTo(new GpVersion(1, 25, 0)) >= 0) {
                    resId = R.raw.model_indo_bawa_phase2;
                }
                break;
            case 2:
            case 3:
            case 4:
                // Models 2, 3 and 4 share one layout resource while each has its own settings-data
                // resource in getJsonSettingsData.
                resId = R.raw.model_mav;
                break;
            case 1:
                resId = R.raw.model_hd2;
                break;
            case 10:
                resId = R.raw.model_indo;
                break;
        }
        return mContext.getResources().openRawResource(resId);
    }

    /**
     * Puts entries into the shared static map and returns that same map, so a caller that changes
     * the result changes the lookup for every instance. Calling it again just writes the same
     * entries over themselves.
     */
    public static Map<String, Integer> buildLabelLookup() {
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_PROTUNE_RESET,
                R.string.setting_protune_reset);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_BEEPING_SOUND,
                R.string.setting_sound);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_BURST_RATE,
                R.string.setting_burst_rate);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_CONTINUOUS_SHOT,
                R.string.setting_continuous_shot);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_DEFAULT_POWER_ON,
                R.string.setting_defaultpower);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_FIELD_OF_VIEW,
                R.string.setting_fov);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_FRAME_RATE,
                R.string.setting_frame_rate);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_LED_BLINKING,
                R.string.setting_led);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_LOOPING,
                R.string.setting_looping);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_PHOTO_RESOLUTION,
                R.string.setting_photo_resolution);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_PREVIEW,
                R.string.setting_preview);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_PROTUNE,
                R.string.setting_protune);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_SPOT_METER,
                R.string.setting_spotmeter);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_TIME_INTERVAL,
                R.string.setting_time_lapse);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_UPSIDE_DOWN_IMAGE_CAPTURE,
                R.string.setting_updown);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_VIDEO_PLUS_PHOTO,
                R.string.setting_video_photo);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_VIDEO_RESOLUTION,
                R.string.setting_video_res);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_VIDEO_STANDARD_MODE,
                R.string.setting_ntsc);

        // Protune
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_COLOR,
                R.string.setting_color);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_EXPOSURE_COMPENSATION,
                R.string.setting_exposure_compensation);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_GAIN,
                R.string.setting_gain);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_SHARPNESS,
                R.string.setting_sharpness);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_WHITE_BALANCE,
                R.string.setting_white_balance);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_LOCATE,
                R.string.locate_camera);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_LOW_LIGHT,
                R.string.setting_low_light);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_DELETE_LAST_FILE_ID,
                R.string.delete_last_file);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_DELETE_ALL_FILES_ID,
                R.string.delete_all_files_from_sd_card);
        mLabelLookup.put(CameraSettingKeys.SETTING_ID_DUAL_HERO_VERSION_ID,
                R.string.version);

        // Map sections
        mLabelLookup.put("GPCAMERA_GROUP_CAMERA_SETTINGS_ID",
                R.string.section_camera_settings);
        mLabelLookup.put("GPCAMERA_GROUP_CAPTURE_SETTINGS_ID",
                R.string.section_capture_settings);
        mLabelLookup.put("GPCAMERA_GROUP_ADVANCED_SETTINGS_ID",
                R.string.section_advanced_settings);
        mLabelLookup.put("GPCAMERA_GROUP_SETUP_ID",
                R.string.section_setup);
        mLabelLookup.put("GPCAMERA_GROUP_DELETE_ID",
                R.string.section_delete);
        mLabelLookup.put("GPCAMERA_GROUP_WIFI_NETWORK_ID",
                R.string.section_wireless_settings);
        mLabelLookup.put("GPCAMERA_GROUP_WIRELESS_CONTROLS",
                R.string.section_wireless_controls);
        mLabelLookup.put("GPCAMERA_GROUP_CAMERA_STATUS",
                R.string.section_camera_status);
        mLabelLookup.put("GPCAMERA_GROUP_CAMERA_INFO",
                R.string.section_camera_info);


        return mLabelLookup;
    }

    /**
     * Setting keys matched against SETTING_REF values, "master_settings" entry names and item ids
     * when getLabel looks up localized labels.
     */
    static class CameraSettingKeys {
        public static final String SETTING_ID_BEEPING_SOUND = "CAMERA_BEEPING_SOUND_ID";
        public static final String SETTING_ID_BURST_RATE = "CAMERA_BURST_RATE_ID";
        public static final String SETTING_ID_CONTINUOUS_SHOT = "CAMERA_CONTINUOUS_SHOT_ID";
        public static final String SETTING_ID_DEFAULT_POWER_ON = "CAMERA_DEFAULT_POWER_ON_ID";
        public static final String SETTING_ID_FIELD_OF_VIEW = "CAMERA_FIELD_OF_VIEW_ID";
        public static final String SETTING_ID_FRAME_RATE = "CAMERA_FRAME_RATE_ID";
        public static final String SETTING_ID_LED_BLINKING = "CAMERA_LED_BLINKING_ID";
        public static final String SETTING_ID_LOOPING = "CAMERA_LOOPING_ID";
        public static final String SETTING_ID_PHOTO_RESOLUTION = "CAMERA_PHOTO_RESOLUTION_ID";
        public static final String SETTING_ID_PREVIEW = "CAMERA_PREVIEW_ID";
        public static final String SETTING_ID_PROTUNE = "CAMERA_PROTUNE_ID";
        public static final String SETTING_ID_SPOT_METER = "CAMERA_SPOT_METER_ID";
        public static final String SETTING_ID_TIME_INTERVAL = "CAMERA_TIME_INTERVAL_ID";
        public static final String SETTING_ID_UPSIDE_DOWN_IMAGE_CAPTURE = "CAMERA_UPSIDE_DOWN_IMAGE_CAPTURE_ID";
        public static final String SETTING_ID_VIDEO_PLUS_PHOTO = "CAMERA_VIDEO_PLUS_PHOTO_ID";
        public static final String SETTING_ID_VIDEO_RESOLUTION = "CAMERA_VIDEO_RESOLUTION_ID";
        public static final String SETTING_ID_VIDEO_STANDARD_MODE = "CAMERA_VIDEO_STANDARD_MODE_ID";
        /**
         * The constant name does not match its string value; the lookup uses only the string
         * value.
         */
        public static final String SETTING_ID_PROTUNE_RESET = "CAMERA_RESET_DEFAULT_ADVANCED_SETTINGS_ID";

        // Protune System
        public static final String SETTING_ID_COLOR = "CAMERA_COLOR_ID";
        public static final String SETTING_ID_EXPOSURE_COMPENSATION = "CAMERA_EXPOSURE_COMPENSATION_ID";
        public static final String SETTING_ID_GAIN = "CAMERA_GAIN_ID";
        public static final String SETTING_ID_SHARPNESS = "CAMERA_SHARPNESS_ID";
        public static final String SETTING_ID_WHITE_BALANCE = "CAMERA_WHITE_BALANCE_ID";
        public static final String SETTING_ID_LOCATE = "CAMERA_LOCATE_ID";
        public static final String SETTING_ID_LOW_LIGHT = "CAMERA_LOW_LIGHT_ID";

        // Delete files
        public static final String SETTING_ID_DELETE_LAST_FILE_ID = "CAMERA_DELETE_LAST_FILE_ID";
        public static final String SETTING_ID_DELETE_ALL_FILES_ID = "CAMERA_DELETE_ALL_FILES_ID";
        /**
         * This key is mapped to the generic R.string.version label in buildLabelLookup.
         */
        public static final String SETTING_ID_DUAL_HERO_VERSION_ID = "DUAL_CAMERA_VERSION_ID";
    }
}
