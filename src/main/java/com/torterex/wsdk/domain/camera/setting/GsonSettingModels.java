/*
 * Converts a camera's settings description between a JSON form parsed by Gson and the Settings
 * message tree, in both directions. GsonSettingResponse is the root. Its newInstance reads JSON
 * from a stream with three enum adapters registered, its fromProto builds the JSON-side tree from
 * a Settings message, and its toProto walks that tree back into a message. Each nested class
 * (modes with settings and options, filters with a blacklist and criteria, display hints with
 * setting and command hints, commands, mode maps) has its own fromProto/toProto pair, which the
 * root calls in loops, so conversion is a recursive copy with no shared state. Widget types cross
 * as strings through the static helpers at the top, and most classes define value equality so
 * whole trees can be compared.
 */
package com.torterex.wsdk.domain.camera.setting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.torterex.common.GPNumberUtil;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.setting.model.WidgetType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Gson models that mirror the protobuf Settings models and convert to and from them.
 */
public class GsonSettingModels
{

    /**
     * Maps each protobuf widget type to the domain enum one to one, bridging the spelling
     * differences ReadOnly to Readonly and WebView to Webview. Any other constant, such as
     * Unknown, falls to the default and gives WidgetType.Unknown. A null argument throws
     * NullPointerException from the switch.
     */
    static WidgetType toWidgetType(Settings.WidgetType protoWidget)
    {
        switch (protoWidget)
        {
            case Button:
                return WidgetType.Button;
            case Child:
                return WidgetType.Child;
            case EditText:
                return WidgetType.EditText;
            case Empty:
                return WidgetType.Empty;
            case ReadOnly:
                return WidgetType.Readonly;
            case Select:
                return WidgetType.Select;
            case Slider:
                return WidgetType.Slider;
            case Toggle:
                return WidgetType.Toggle;
            case WebView:
                return WidgetType.Webview;
            default:
                return WidgetType.Unknown;
        }
    }

    /**
     * Parses a widget type name through WidgetType.valueOfName, then maps it with the enum
     * overload below. The names stored by fromProto come from WidgetType.toString, so those two
     * must agree for a widget type to survive a JSON round trip.
     */
    static Settings.WidgetType toProtoWidgetType(String widgetTypeString)
    {
        WidgetType typeDef =  WidgetType.valueOfName(widgetTypeString);
        return toProtoWidgetType(typeDef);
    }
    /**
     * Inverse of toWidgetType. It starts from Settings.WidgetType.Unknown and overwrites it only
     * for the nine listed constants, so WidgetType.Unknown and any other unlisted constant come
     * back as Unknown. A null argument throws NullPointerException at the switch.
     */
    static Settings.WidgetType toProtoWidgetType(WidgetType widgetType)
    {
        Settings.WidgetType type = Settings.WidgetType.Unknown;
        switch(widgetType){

            case Empty:
                type = Settings.WidgetType.Empty;
                break;
            case Button:
                type = Settings.WidgetType.Button;
                break;
            case Webview:
                type = Settings.WidgetType.WebView;
                break;
            case Readonly:
                type = Settings.WidgetType.ReadOnly;
                break;
            case Child:
                type = Settings.WidgetType.Child;
                break;
            case EditText:
                type = Settings.WidgetType.EditText;
                break;
            case Select:
                type = Settings.WidgetType.Select;
                break;
            case Slider:
                type = Settings.WidgetType.Slider;
                break;
            case Toggle:
                type = Settings.WidgetType.Toggle;
                break;
        }

        return type;
    }

    /**
     * Gson adapter that stores an access mapping as a lowercase string: Read as "read", ReadWrite
     * as "read_write" and Write as "write".
     */
    static class MappingAdapter extends TypeAdapter<Settings.ModeMap.Mapping>{

        @Override
        public void write(JsonWriter jsonWriter, Settings.ModeMap.Mapping mapping) throws IOException {
            // A null field is written as JSON null and the method stops before the switch, which
            // would throw NullPointerException on a null enum.
            if (mapping == null) {
                jsonWriter.nullValue();
                return;
            }
            // Stays null for MappingUnknown or any other unlisted constant; JsonWriter.value with
            // a null string writes a JSON null.
            String strValue = null;
            switch(mapping){
                case Read:
                    strValue = "read";
                    break;
                case ReadWrite:
                    strValue = "read_write";
                    break;
                case Write:
                    strValue = "write";
                    break;
            }

            jsonWriter.value(strValue);
        }

        @Override
        public Settings.ModeMap.Mapping read(JsonReader jsonReader) throws IOException {
            // The null token must be consumed with nextNull before returning, otherwise it stays
            // unread and the reader falls out of step with the rest of the document.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }

            // Any string other than the three exact spellings leaves this as MappingUnknown
            // instead of failing the parse, e.g. "READ", since the switch on strings is
            // case-sensitive.
            Settings.ModeMap.Mapping value = Settings.ModeMap.Mapping.MappingUnknown;
            // nextString also accepts a number token and returns its text, which then matches no
            // case and gives MappingUnknown.
            String mappingStr = jsonReader.nextString();
            switch(mappingStr){
                case "read":
                    value = Settings.ModeMap.Mapping.Read;
                    break;
                case "read_write":
                    value = Settings.ModeMap.Mapping.ReadWrite;
                    break;
                case "write":
                    value = Settings.ModeMap.Mapping.Write;
                    break;
            }
            return value;
        }
    }

    /**
     * Gson adapter for mode groups, used when CameraModeMap's group field is read.
     */
    static class ModeGroupAdapter extends TypeAdapter<Settings.ModeMap.WsdkModeGroup>{

        @Override
        public void write(JsonWriter jsonWriter, Settings.ModeMap.WsdkModeGroup wsdkModeGroup) throws IOException {
            if(wsdkModeGroup == null){
                jsonWriter.nullValue();
            }
        }

        @Override
        public Settings.ModeMap.WsdkModeGroup read(JsonReader jsonReader) throws IOException {
            // Same null handling as MappingAdapter.read: consume the null token and leave the
            // field null.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            // Returned by the default branch for any other string, so a group name outside
            // "photo", "multishot" and "video" parses as GroupUnknown rather than throwing.
            Settings.ModeMap.WsdkModeGroup value = Settings.ModeMap.WsdkModeGroup.GroupUnknown;

            String groupStr = jsonReader.nextString();
            switch(groupStr){
                case "photo":
                    return Settings.ModeMap.WsdkModeGroup.GroupPhoto;
                case "multishot":
                    return Settings.ModeMap.WsdkModeGroup.GroupMultishot;
                case "video":
                    return Settings.ModeMap.WsdkModeGroup.GroupVideo;
                default:
                    return value;
            }
        }
    }

    /**
     * Gson adapter for camera modes, used when CameraModeMap's mode field is read. It maps nine
     * snake_case names to WsdkMode constants, e.g. "photo_night_lapse" to NightLapse and
     * "video_plus_photo" to VideoPlusPhoto.
     */
    static class ModeAdapter extends TypeAdapter<Settings.ModeMap.WsdkMode>{

        @Override
        public void write(JsonWriter jsonWriter, Settings.ModeMap.WsdkMode WsdkMode) throws IOException {
            if(WsdkMode == null){
                jsonWriter.nullValue();
            }
        }

        @Override
        public Settings.ModeMap.WsdkMode read(JsonReader jsonReader) throws IOException {
            // Same null handling as the other adapters: the null token is consumed and the field
            // stays null.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            // Only reached after the switch when no case matched, so an unlisted mode name parses
            // as ModeUnknown.
            Settings.ModeMap.WsdkMode value = Settings.ModeMap.WsdkMode.ModeUnknown;

           // Each matching case returns at once, so there are no breaks and only unmatched names
           // fall through to the final return.
           switch(jsonReader.nextString()){
               case "photo":
                   return Settings.ModeMap.WsdkMode.Photo;
               case "video":
                   return Settings.ModeMap.WsdkMode.Video;
               case "looping":
                   return Settings.ModeMap.WsdkMode.Looping;
               case "burst":
                   return Settings.ModeMap.WsdkMode.Burst;
               case "photo_time_lapse":
                   return Settings.ModeMap.WsdkMode.TimeLapse;
               case "photo_night_lapse":
                   return Settings.ModeMap.WsdkMode.NightLapse;
               case "video_time_lapse":
                   return Settings.ModeMap.WsdkMode.VideoTimeLapse;
               case "video_plus_photo":
                   return Settings.ModeMap.WsdkMode.VideoPlusPhoto;
               case "night":
                   return Settings.ModeMap.WsdkMode.Night;
           }
            return value;
        }
    }

    /**
     * JSON form of a camera command: a key, a display name, a URL, the network types it lists, the
     * widget type as a string, and an optional regex and length limits.
     */
    public static class GsonCommand
    {

        @SerializedName(value = "key")
        public String key;

        @SerializedName(value = "display_name")
        public String display_name;

        @SerializedName(value = "url")
        public String url;

        @SerializedName(value = "network_types")
        public String[] network_types;

        @SerializedName(value = "widget_type")
        public String widget_type;

        @SerializedName(value = "regex")
        public String regex;

        /**
         * Zero in this primitive field stands for no limit: toProto sends null for it, and
         * fromProto turns a null limit into zero.
         */
        @SerializedName(value = "max_length")
        public int max_length;

        @SerializedName(value = "min_length")
        public int min_length;

        /**
         * Copies a message command field by field, turning the widget enum into its name and the
         * boxed limits into primitives.
         */
        public static GsonCommand fromProto(Settings.Command command)
        {
            GsonCommand gsonCommand = new GsonCommand();
            gsonCommand.key = command.key;
            gsonCommand.display_name = command.display_name;
            gsonCommand.url = command.url;
            // Copies the list into a new array of the same size, so later changes to the message
            // list do not reach this object.
            gsonCommand.network_types = command.network_types.toArray(new String[command.network_types.size()]);
            // Stored as the domain enum's string so the JSON holds a readable name; toProto parses
            // it back with toProtoWidgetType(String).
            gsonCommand.widget_type = GsonSettingModels.toWidgetType(command.widget_type).toString();
            gsonCommand.regex = command.regex;
            // A missing limit is unboxed to zero here; toProto turns zero back into null, so a
            // null limit round-trips.
            gsonCommand.max_length = (command.max_length == null) ? 0 : command.max_length.intValue();
            gsonCommand.min_length = (command.min_length == null) ? 0 : command.min_length.intValue();
            return gsonCommand;
        }

        public Settings.Command toProto()
        {
            // A command read from JSON without network_types defaults to wifi only. The default is
            // written into the field itself, so the object keeps it after this call and later
            // equals comparisons see it.
            if(network_types == null)
            {
                network_types = new String[]{"wifi"};
            }

            // Limits are passed on only when positive: max_length 64 becomes Integer 64, while 0
            // or -1 become null in the message.
            return new Settings.Command
                    .Builder()
                    .key(key)
                    .display_name(display_name)
                    .url(url)
                    .widget_type(GsonSettingModels.toProtoWidgetType(widget_type))
                    .network_types(Arrays.<String>asList(network_types))
                    .regex(regex)
                    .max_length(max_length > 0 ? Integer.valueOf(max_length) : null)
                    .min_length(min_length > 0 ? Integer.valueOf(min_length) : null)
                    .build();
        }

        /**
         * Compares every field except that key is compared with key.equals, so key must be
         * non-null on this object. network_types is compared element by element through
         * Arrays.equals.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonCommand command = (GsonCommand) o;
            if (max_length != command.max_length) return false;
            if (min_length != command.min_length) return false;
            if (!key.equals(command.key)) return false;
            if (display_name != null ? !display_name.equals(command.display_name) : command.display_name != null)
                return false;
            if (url != null ? !url.equals(command.url) : command.url != null) return false;
            if (!Arrays.equals(network_types, command.network_types)) return false;
            if (widget_type != null ? !widget_type.equals(command.widget_type) : command.widget_type != null)
                return false;
            return regex != null ? regex.equals(command.regex) : command.regex == null;
        }

        /**
         * Hashes only key, which equals always compares, so equal commands get equal hashes.
         */
        @Override
        public int hashCode()
        {
            return key.hashCode();
        }
    }

    /**
     * JSON form of one mode-map entry: a mode number and sub-mode number linked to a mode group, a
     * mode and an access mapping. Its three enum fields decode through the adapters registered in
     * GsonSettingResponse.newInstance.
     */
    public static class CameraModeMap
    {
        @Expose
        @SerializedName(value = "mapping_type")
        public Settings.ModeMap.Mapping mappingType;

        @Expose
        @SerializedName(value = "mode_value")
        public int modeValue;

        @Expose
        @SerializedName(value = "sub_mode_value")
        public int subModeValue;

        @Expose
        @SerializedName(value = "wsdk_mode_group_key")
        public Settings.ModeMap.WsdkModeGroup wsdkModeGroupKey;

        @Expose
        @SerializedName(value = "wsdk_mode_key")
        public Settings.ModeMap.WsdkMode wsdkModeKey;

        /**
         * Copies the five fields directly; the enum constants are shared, not converted.
         */
        public static CameraModeMap fromProto(Settings.ModeMap proto)
        {
            CameraModeMap model = new CameraModeMap();
            model.mappingType = proto.mapping_type;
            model.modeValue = proto.mode_value;
            model.subModeValue = proto.sub_mode_value;
            model.wsdkModeGroupKey = proto.wsdk_mode_group;
            model.wsdkModeKey = proto.wsdk_mode;
            return model;
        }

        /**
         * Builds the message from the same five fields, with the enums passed through unchanged.
         */
        public Settings.ModeMap toProto()
        {
            return new Settings.ModeMap.Builder()
                    .mapping_type(this.mappingType)
                    .mode_value(this.modeValue)
                    .sub_mode_value(this.subModeValue)
                    .wsdk_mode(this.wsdkModeKey)
                    .wsdk_mode_group(this.wsdkModeGroupKey)
                    .build();
        }

        /**
         * Enum fields are compared with ==, which works because each constant is a single
         * instance.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CameraModeMap that = (CameraModeMap) o;

            if (modeValue != that.modeValue) return false;
            if (subModeValue != that.subModeValue) return false;
            if (mappingType != that.mappingType) return false;
            if (wsdkModeGroupKey != that.wsdkModeGroupKey) return false;
            return wsdkModeKey == that.wsdkModeKey;

        }

        /**
         * Combines all five fields with the usual 31 multiplier; a null enum contributes 0.
         */
        @Override
        public int hashCode()
        {
            int result = mappingType != null ? mappingType.hashCode() : 0;
            result = 31 * result + modeValue;
            result = 31 * result + subModeValue;
            result = 31 * result + (wsdkModeGroupKey != null ? wsdkModeGroupKey.hashCode() : 0);
            result = 31 * result + (wsdkModeKey != null ? wsdkModeKey.hashCode() : 0);
            return result;
        }
    }

    /**
     * JSON form of the camera's identity block. It is only filled by Gson parsing: fromProto never
     * sets it, and toProto never reads it.
     */
    public static class CameraInfo
    {
        @SerializedName(value = "ap_has_default_credentials")
        public String ap_has_default_credentials;

        @SerializedName(value = "ap_mac")
        public String ap_mac;

        @SerializedName(value = "ap_ssid")
        public String ap_ssid;

        public String bluetooth_address;

        @SerializedName(value = "board_type")
        public String board_type;

        @SerializedName(value = "firmware_version")
        public String firmware_version;

        @SerializedName(value = "git_sha1")
        public String git_sha1;

        @SerializedName(value = "model_name")
        public String model_name ;

        @SerializedName(value = "model_number")
        public int model_number;

        @SerializedName(value = "serial_number")
        public String serial_number;

    }

    /**
     * One service entry as listed in the JSON: a description, a supported flag, a URL and an
     * integer version.
     */
    public static class CameraService
    {
        @SerializedName(value = "description")
        public String description;

        @SerializedName(value = "supported")
        public boolean supported;

        @SerializedName(value = "url")
        public String url;

        @SerializedName(value = "version")
        public int version;
    }

    /**
     * Holds one optional CameraService per JSON key; a service the document does not list stays
     * null.
     */
    public static class GsonCameraServices
    {
        @SerializedName(value = "fw_update")
        public CameraService fw_update;

        @SerializedName(value = "live_stream_start")
        public CameraService live_stream_start;

        @SerializedName(value = "live_stream_stop")
        public CameraService live_stream_stop;

        @SerializedName(value = "live_stream_start_v2")
        public CameraService live_stream_start_v2;

        @SerializedName(value = "live_stream_stop_v2")
        public CameraService live_stream_stop_v2;

        @SerializedName(value = "media_list")
        public CameraService media_list;

        @SerializedName(value = "media_metadata")
        public CameraService media_metadata;

        @SerializedName(value = "platform_auth")
        public CameraService platform_auth;

        @SerializedName(value = "analytics_file_clear")
        public CameraService analytics_file_clear;

        @SerializedName(value = "analytics_file_get")
        public CameraService analytics_file_get;

        @SerializedName(value = "supports_app_clipping")
        public CameraService supports_app_clipping;
    }

    /**
     * Root of the JSON tree. The float version encodes the message's major and minor numbers as
     * one decimal, e.g. 1.2 for major 1, minor 2.
     */
    public static class GsonSettingResponse
    {
        @SerializedName(value = "version")
        public float version;

        @SerializedName(value = "schema_version")
        public int schema_version;

        /**
         * Decodes its enum fields through the three adapters registered in newInstance.
         */
        @SerializedName(value = "camera_mode_map")
        @Expose
        public List<CameraModeMap> cameraModeMap; // can be null


        /**
         * Parses a whole settings document from the stream. The reader uses the platform default
         * charset and is not closed here, so the caller keeps ownership of the stream.
         */
        public static GsonSettingResponse newInstance(InputStream stream)
        {

            // Registering an adapter per enum class makes CameraModeMap's enum fields parse from
            // lowercase strings such as "read_write". Without them, Gson's default enum handling
            // would expect constant names.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Settings.ModeMap.Mapping.class, new MappingAdapter())
                    .registerTypeAdapter(Settings.ModeMap.WsdkMode.class, new ModeAdapter())
                    .registerTypeAdapter(Settings.ModeMap.WsdkModeGroup.class, new ModeGroupAdapter())
                    .create();

            // Gson returns null when the stream holds no JSON at all, and throws
            // JsonSyntaxException on malformed JSON.
            return gson.fromJson(new InputStreamReader(stream), GsonSettingResponse.class);
        }

        /**
         * services and info are filled only from JSON; fromProto leaves both null.
         */
        @SerializedName(value = "services")
        public GsonCameraServices services;
        @SerializedName(value = "info")
        public CameraInfo info;

        @SerializedName(value = "modes")
        public List<GsonSettingMode> modes;

        @SerializedName(value = "filters")
        public List<GsonSettingFilter> filters;

        @SerializedName(value = "commands")
        public List<GsonCommand> commands;

        @SerializedName(value = "display_hints")
        public List<GsonDisplayHint> display_hints;

        /**
         * Converts each message list element by element in order, so element order is kept in the
         * JSON tree.
         */
        public static GsonSettingResponse fromProto(Settings proto)
        {
            List<GsonSettingMode> modes = new ArrayList<GsonSettingMode>();
            for (Settings.Mode mode : proto.modes)
            {
                modes.add(GsonSettingMode.fromProto(mode));
            }

            List<GsonSettingFilter> filters = new ArrayList<GsonSettingFilter>();
            for (Settings.Filter filter :  proto.filters)
            {
                filters.add(GsonSettingFilter.fromProto(filter));
            }

            List<GsonDisplayHint> display_hints = new ArrayList<GsonDisplayHint>();
            for (Settings.DisplayHint hint :  proto.displayHints)
            {
                display_hints.add(GsonDisplayHint.fromProto(hint));
            }

            List<GsonCommand> commands = new ArrayList<GsonCommand>();
            for (Settings.Command command : proto.commands)
            {
                commands.add(GsonCommand.fromProto(command));
            }

            List<CameraModeMap> cameraModemap = new ArrayList<>();
            for (Settings.ModeMap map: proto.modeMaps)
            {
                cameraModemap.add(CameraModeMap.fromProto(map));
            }

            // Joins the two numbers into decimal text, e.g. major 1 and minor 2 give "1.2", parsed
            // to 1.2f; the 0f argument is the fallback passed to the parser.
            String version = proto.version_major +"."+proto.version_minor;

            GsonSettingResponse model = new GsonSettingResponse();
            model.version = GPNumberUtil.tryParseFloat(version, 0f);
            model.schema_version = proto.schema_version;
            model.modes = modes;
            model.filters = filters;
            model.display_hints = display_hints;
            model.commands = commands;
            // Always set to a list here, empty when the message has no mode maps, unlike a parsed
            // document, where it can be null.
            model.cameraModeMap = cameraModemap;
            return model;
        }

        /**
         * Converts the tree back into a message. modes, filters, display_hints and commands must
         * be non-null, or their for-each loops throw NullPointerException, while a null
         * cameraModeMap just gives an empty list.
         */
        public Settings toProto()
        {
            List<Settings.Mode> modes = new ArrayList<Settings.Mode>();
            for (GsonSettingMode mode : this.modes)
            {
                modes.add(mode.toProto());
            }

            List<Settings.Filter> filters = new ArrayList<Settings.Filter>();
            for (GsonSettingFilter filter : this.filters)
            {
                filters.add(filter.toProto());
            }

            List<Settings.DisplayHint> display_hints = new ArrayList<Settings.DisplayHint>();
            for (GsonDisplayHint hint : this.display_hints)
            {
                display_hints.add(hint.toProto());
            }

            List<Settings.Command> commands = new ArrayList<Settings.Command>();
            for (GsonCommand command : this.commands)
            {
                commands.add(command.toProto());
            }

            List<Settings.ModeMap> modeMaps = new ArrayList<Settings.ModeMap>();
            {
                if(this.cameraModeMap != null)
                {
                    for (CameraModeMap modeMap : cameraModeMap)
                    {
                        modeMaps.add(modeMap.toProto());
                    }
                }
            }

            // split the float version into its major and minor parts
            String versionAsString  = Float.toString(this.version);
            // The dot is escaped because split takes a regex. Float.toString(1.2f) is "1.2",
            // giving components "1" and "2", so major 1 and minor 2; a whole version such as 2.0f
            // gives minor 0. components[1] exists only when the text contains a dot.
            String[] components = versionAsString.split("\\.");

            return new Settings.Builder()
                    .version_major(GPNumberUtil.tryParseInt(components[0], 0))
                    .version_minor(GPNumberUtil.tryParseInt(components[1], 0))
                    .schema_version(this.schema_version)
                    .displayHints(display_hints)
                    .modes(modes)
                    .filters(filters)
                    .commands(commands)
                    .modeMaps(modeMaps)
                    .build();
        }

        /**
         * Compares version with Float.compare, so NaN equals NaN and 0.0 differs from -0.0, then
         * compares every list, including cameraModeMap, with null-aware checks.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingResponse response = (GsonSettingResponse) o;

            if (Float.compare(response.version, version) != 0) return false;
            if (schema_version != response.schema_version) return false;
            if (modes != null ? !modes.equals(response.modes) : response.modes != null) return false;
            if (filters != null ? !filters.equals(response.filters) : response.filters != null) return false;
            if (display_hints != null ? !display_hints.equals(response.display_hints) : response.display_hints != null)
                return false;
            if(cameraModeMap != null ? !cameraModeMap.equals(response.cameraModeMap) : response.cameraModeMap != null)
                return false;
            return commands != null ? commands.equals(response.commands) : response.commands == null;

        }

        /**
         * Leaves out cameraModeMap, which still keeps equal objects hashing alike. Both zeros hash
         * to 0 because -0.0f != +0.0f is false.
         */
        @Override
        public int hashCode()
        {
            int result = (version != +0.0f ? Float.floatToIntBits(version) : 0);
            result = 31 * result + schema_version;
            result = 31 * result + (modes != null ? modes.hashCode() : 0);
            result = 31 * result + (filters != null ? filters.hashCode() : 0);
            result = 31 * result + (display_hints != null ? display_hints.hashCode() : 0);
            result = 31 * result + (commands != null ? commands.hashCode() : 0);
            return result;
        }
    }

    /**
     * JSON form of one mode: a display name, a path segment, an integer value and the settings
     * that belong to it.
     */
    public static class GsonSettingMode
    {
        @SerializedName(value = "display_name")
        public String display_name;

        @SerializedName(value = "path_segment")
        public String path_segment;

        @SerializedName(value = "value")
        public int value;

        @SerializedName(value = "settings")
        public List<GsonSetting> settings;

        /**
         * Converts each setting in order, then copies the scalar fields.
         */
        public static GsonSettingMode fromProto(Settings.Mode proto)
        {
            List<GsonSetting> settings = new ArrayList<GsonSetting>();
            for (Settings.Mode.Setting setting : proto.settings)
            {
                settings.add(GsonSetting.fromProto(setting));
            }

            GsonSettingMode model = new GsonSettingMode();
            model.path_segment = proto.path_segment;
            model.value = proto.value;
            model.display_name = proto.display_name;
            model.settings = settings;
            return model;
        }

        /**
         * settings must be non-null here, or the loop throws NullPointerException.
         */
        public Settings.Mode toProto()
        {
            List<Settings.Mode.Setting> settings = new ArrayList<Settings.Mode.Setting>();
            for (GsonSetting setting : this.settings)
            {
                settings.add(setting.toProto());
            }

            return new Settings.Mode
                    .Builder()
                    .display_name(display_name)
                    .path_segment(path_segment)
                    .value(value)
                    .settings(settings)
                    .build();
        }

        /**
         * Compares value first, then the strings and the settings list with null-aware checks.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingMode mode = (GsonSettingMode) o;

            if (value != mode.value) return false;
            if (display_name != null ? !display_name.equals(mode.display_name) : mode.display_name != null)
                return false;
            if (path_segment != null ? !path_segment.equals(mode.path_segment) : mode.path_segment != null)
                return false;
            return settings != null ? settings.equals(mode.settings) : mode.settings == null;
        }

        /**
         * Uses the same four fields as equals, combined with the 31 multiplier.
         */
        @Override
        public int hashCode()
        {
            int result = display_name != null ? display_name.hashCode() : 0;
            result = 31 * result + (path_segment != null ? path_segment.hashCode() : 0);
            result = 31 * result + value;
            result = 31 * result + (settings != null ? settings.hashCode() : 0);
            return result;
        }
    }

    /**
     * One setting within a mode, identified by an integer id, with the list of options it offers.
     */
    public static class GsonSetting
    {
        @SerializedName(value = "path_segment")
        public String path_segment;

        @SerializedName(value = "display_name")
        public String display_name;

        @SerializedName(value = "id")
        public int id;

        @SerializedName(value = "options")
        public List<GsonSettingOption> options;

        /**
         * Converts each option in order, then copies path segment, name and id.
         */
        public static GsonSetting fromProto(Settings.Mode.Setting proto)
        {
            List<GsonSettingOption> options = new ArrayList<GsonSettingOption>();
            for (Settings.Mode.Setting.SettingOption option : proto.options)
            {
                options.add(GsonSettingOption.fromProto(option));
            }

            GsonSetting model = new GsonSetting();
            model.path_segment = proto.path_segment;
            model.display_name = proto.display_name;
            model.id = proto.id;
            model.options = options;
            return model;
        }

        /**
         * options must be non-null here, or the loop throws NullPointerException.
         */
        public Settings.Mode.Setting toProto()
        {
            List<Settings.Mode.Setting.SettingOption> options = new ArrayList<Settings.Mode.Setting.SettingOption>();
            for (GsonSettingOption option : this.options)
            {
                options.add(option.toProto());
            }

            return new Settings.Mode.Setting
                    .Builder()
                    .display_name(display_name)
                    .path_segment(path_segment)
                    .id(id)
                    .options(options)
                    .build();
        }

        /**
         * Compares id first, then path segment, name and options with null-aware checks.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSetting setting = (GsonSetting) o;

            if (id != setting.id) return false;
            if (path_segment != null ? !path_segment.equals(setting.path_segment) : setting.path_segment != null)
                return false;
            if (display_name != null ? !display_name.equals(setting.display_name) : setting.display_name != null)
                return false;
            return options != null ? options.equals(setting.options) : setting.options == null;
        }

        /**
         * Combines the same four fields as equals.
         */
        @Override
        public int hashCode()
        {
            int result = path_segment != null ? path_segment.hashCode() : 0;
            result = 31 * result + (display_name != null ? display_name.hashCode() : 0);
            result = 31 * result + id;
            result = 31 * result + (options != null ? options.hashCode() : 0);
            return result;
        }
    }

    /**
     * One option of a setting: its display name and its integer value.
     */
    public static class GsonSettingOption
    {
        @SerializedName(value = "display_name")
        public String display_name;

        @SerializedName(value = "value")
        public int value;

        /**
         * Copies the two fields straight from the message option.
         */
        public static GsonSettingOption fromProto(Settings.Mode.Setting.SettingOption option)
        {
            GsonSettingOption settingOption = new GsonSettingOption();
            settingOption.display_name = option.display_name;
            settingOption.value = option.value;
            return settingOption;
        }

        /**
         * Builds the message option from the same two fields.
         */
        public Settings.Mode.Setting.SettingOption toProto()
        {
            return new Settings.Mode.Setting.SettingOption
                    .Builder()
                    .display_name(display_name)
                    .value(value)
                    .build();
        }

        /**
         * Equal when the values match and the names are both null or equal.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingOption that = (GsonSettingOption) o;

            if (value != that.value) return false;
            return display_name != null ? display_name.equals(that.display_name) : that.display_name == null;

        }

        @Override
        public int hashCode()
        {
            int result = display_name != null ? display_name.hashCode() : 0;
            result = 31 * result + value;
            return result;
        }
    }

    /**
     * A filter pairs a blacklist with the list of setting id and value pairs that activate it, and
     * converts both parts in each direction.
     */
    public static class GsonSettingFilter
    {
        @SerializedName(value = "blacklist")
        public GsonBlacklist blacklist;

        @SerializedName(value = "activated_by")
        public List<GsonFilterCriteria> activated_by;

        public static GsonSettingFilter fromProto(Settings.Filter proto)
        {
            List<GsonFilterCriteria> activatedBy = new ArrayList<GsonFilterCriteria>();
            for(Settings.Filter.ActivatedBy criteria : proto.activated_by)
            {
                activatedBy.add(GsonFilterCriteria.fromProto(criteria));
            }

            GsonSettingFilter gsonSettingFilter = new GsonSettingFilter();
            // The message's blacklist goes straight to GsonBlacklist.fromProto, which reads its
            // fields, so a message without a blacklist throws NullPointerException there.
            gsonSettingFilter.blacklist = GsonBlacklist.fromProto(proto.blacklist);
            gsonSettingFilter.activated_by = activatedBy;
            return gsonSettingFilter;
        }

        /**
         * activated_by and blacklist must both be non-null here, or the loop or the
         * blacklist.toProto call throws NullPointerException.
         */
        public Settings.Filter toProto()
        {
            List<Settings.Filter.ActivatedBy> activatedBy = new ArrayList<Settings.Filter.ActivatedBy>();
            for(GsonFilterCriteria criteria : this.activated_by)
            {
                activatedBy.add(criteria.toProto());
            }

            return new Settings.Filter
                    .Builder()
                    .blacklist(blacklist.toProto())
                    .activated_by(activatedBy)
                    .build();
        }

        /**
         * Compares the criteria list and the blacklist with null-aware checks.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingFilter that = (GsonSettingFilter) o;

            if (activated_by != null ? !activated_by.equals(that.activated_by) : that.activated_by != null)
                return false;
            return blacklist != null ? blacklist.equals(that.blacklist) : that.blacklist == null;
        }

        @Override
        public int hashCode()
        {
            int result = activated_by != null ? activated_by.hashCode() : 0;
            result = 31 * result + (blacklist != null ? blacklist.hashCode() : 0);
            return result;
        }
    }

    /**
     * One activation criterion, made of a setting id and a setting value.
     */
    public static class GsonFilterCriteria
    {
        @SerializedName(value = "setting_id")
        public int setting_id;

        @SerializedName(value = "setting_value")
        public int setting_value;

        /**
         * Copies the id and value straight from the message.
         */
        public static GsonFilterCriteria fromProto(Settings.Filter.ActivatedBy proto)
        {
            GsonFilterCriteria criteria = new GsonFilterCriteria();
            criteria.setting_id = proto.setting_id;
            criteria.setting_value = proto.setting_value;
            return criteria;
        }

        public Settings.Filter.ActivatedBy toProto()
        {
            return new Settings.Filter.ActivatedBy
                    .Builder()
                    .setting_id(setting_id)
                    .setting_value(setting_value)
                    .build();
        }

        /**
         * Equal when both integers match.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonFilterCriteria that = (GsonFilterCriteria) o;

            if (setting_id != that.setting_id) return false;
            return setting_value == that.setting_value;

        }

        @Override
        public int hashCode()
        {
            int result = setting_id;
            result = 31 * result + setting_value;
            return result;
        }
    }

    /**
     * A blacklist: a setting id plus its values, held as a primitive array in the JSON form and as
     * a List of Integer in the message.
     */
    public static class GsonBlacklist
    {
        @SerializedName(value = "setting_id")
        public int setting_id;

        @SerializedName(value = "values")
        public int[] values;

        /**
         * The values list is copied into a new array through toIntArray.
         */
        public static GsonBlacklist fromProto(Settings.Filter.Blacklist proto)
        {
            GsonBlacklist blacklist = new GsonBlacklist();
            blacklist.setting_id = proto.setting_id;
            blacklist.values = toIntArray(proto.values);
            return blacklist;
        }

        /**
         * The array is boxed back into a new list through toIntegerList; values must be non-null.
         */
        public Settings.Filter.Blacklist toProto()
        {
            return new Settings.Filter.Blacklist
                    .Builder()
                    .setting_id(setting_id)
                    .values(toIntegerList(values))
                    .build();
        }

        /**
         * Unboxes each element by index, e.g. [3, 5] gives {3, 5}. A null element throws
         * NullPointerException when it is unboxed.
         */
        static int[] toIntArray(List<Integer> list)
        {
            int[] ints = new int[list.size()];
            for (int i = 0; i < ints.length; i++) ints[i] = list.get(i);
            return ints;
        }

        /**
         * Boxes each element in order into a new ArrayList, e.g. {3, 5} gives [3, 5]. A null array
         * throws NullPointerException on array.length.
         */
        static List<Integer> toIntegerList(int[] array)
        {
            List<Integer> ints = new ArrayList<Integer>();
            for (int i = 0; i < array.length; i++) ints.add(array[i]);
            return ints;
        }

        /**
         * Arrays.equals compares the values element by element, where array equals would only
         * compare references.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonBlacklist blacklist = (GsonBlacklist) o;

            if (setting_id != blacklist.setting_id) return false;
            return Arrays.equals(values, blacklist.values);
        }

        @Override
        public int hashCode()
        {
            int result = setting_id;
            // Arrays.hashCode matches that content comparison, so equal blacklists hash the same.
            result = 31 * result + Arrays.hashCode(values);
            return result;
        }
    }

    /**
     * A display hint: a keyed, named group that holds setting hints and command hints.
     */
    public static class GsonDisplayHint
    {
        @SerializedName(value = "display_name")
        public String display_name;

        @SerializedName(value = "key")
        public String key;

        @SerializedName(value = "settings")
        public List<GsonSettingHint> settings;

        @SerializedName(value = "commands")
        public List<GsonCommandHint> commands;

        /**
         * Converts both hint lists in order, then copies key and display name.
         */
        public static GsonDisplayHint fromProto(Settings.DisplayHint proto)
        {
            List<GsonSettingHint> settingHints = new ArrayList<GsonSettingHint>();
            for(Settings.DisplayHint.SettingHint hint : proto.settingHints)
            {
                settingHints.add(GsonSettingHint.fromProto(hint));
            }

            List<GsonCommandHint> commandHints = new ArrayList<GsonCommandHint>();
            for(Settings.DisplayHint.CommandHint hint : proto.commandHints)
            {
                commandHints.add(GsonCommandHint.fromProto(hint));
            }

            GsonDisplayHint displayHint = new GsonDisplayHint();
            displayHint.key = proto.key;
            displayHint.display_name = proto.display_name;
            displayHint.settings = settingHints;
            displayHint.commands = commandHints;
            return displayHint;
        }

        /**
         * settings and commands must be non-null here, or their loops throw NullPointerException.
         */
        public Settings.DisplayHint toProto()
        {
            List<Settings.DisplayHint.SettingHint> settingHints = new ArrayList<Settings.DisplayHint.SettingHint>();
            for(GsonSettingHint hint : this.settings)
            {
                settingHints.add(hint.toProto());
            }

            List<Settings.DisplayHint.CommandHint> commandHints= new ArrayList<Settings.DisplayHint.CommandHint>();
            for(GsonCommandHint hint : this.commands)
            {
                commandHints.add(hint.toProto());
            }

            return new Settings.DisplayHint
                    .Builder()
                    .display_name(display_name)
                    .key(key)
                    .commandHints(commandHints)
                    .settingHints(settingHints)
                    .build();
        }

        /**
         * key is compared with key.equals, so it must be non-null on this object; the other fields
         * use null-aware checks.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonDisplayHint that = (GsonDisplayHint) o;

            if (!key.equals(that.key)) return false;
            if (display_name != null ? !display_name.equals(that.display_name) : that.display_name != null)
                return false;
            if (settings != null ? !settings.equals(that.settings) : that.settings != null) return false;
            return commands != null ? commands.equals(that.commands) : that.commands == null;
        }

        /**
         * Hashes only key, which equals always compares.
         */
        @Override
        public int hashCode()
        {
            return key.hashCode();
        }
    }

    /**
     * A setting hint: the id of a setting, the widget type used to show it, stored as a name, and
     * an integer precedence.
     */
    public static class GsonSettingHint
    {
        @SerializedName(value = "setting_id")
        public int setting_id;

        @SerializedName(value = "widget_type")
        public String widget_type;

        @SerializedName(value = "precedence")
        public int precedence;

        public static GsonSettingHint fromProto(Settings.DisplayHint.SettingHint proto)
        {
            GsonSettingHint hint = new GsonSettingHint();
            hint.setting_id = proto.setting_id;
            // Stores the domain enum's name, the same way GsonCommand.fromProto does.
            hint.widget_type =  GsonSettingModels.toWidgetType(proto.widget_type).toString();
            hint.precedence = proto.precedence;
            return hint;
        }

        /**
         * Parses the name back through toProtoWidgetType(String), so an unrecognised name yields
         * whatever that lookup gives for it.
         */
        public Settings.DisplayHint.SettingHint toProto()
        {
            return new Settings.DisplayHint.SettingHint
                    .Builder()
                    .setting_id(setting_id)
                            .widget_type(GsonSettingModels.toProtoWidgetType(widget_type))
                    .precedence(precedence)
                    .build();
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonSettingHint that = (GsonSettingHint) o;

            if (setting_id != that.setting_id) return false;
            if (precedence != that.precedence) return false;
            if (widget_type != null ? !widget_type.equals(that.widget_type) : that.widget_type != null)
                return false;

            return true;
        }

        /**
         * Hashes only setting_id, which equals always compares.
         */
        @Override
        public int hashCode()
        {
            return setting_id;
        }
    }

    /**
     * A command hint: the key of a command and an integer precedence.
     */
    public static class GsonCommandHint
    {
        @SerializedName(value = "command_key")
        public String command_key;

        @SerializedName(value = "precedence")
        public int precedence;

        /**
         * Copies the key and precedence straight from the message.
         */
        public static GsonCommandHint fromProto(Settings.DisplayHint.CommandHint proto)
        {
            GsonCommandHint hint = new GsonCommandHint();
            hint.command_key = proto.command_key;
            hint.precedence = proto.precedence;
            return hint;
        }

        public Settings.DisplayHint.CommandHint toProto()
        {
            return new Settings.DisplayHint.CommandHint
                    .Builder()
                    .command_key(command_key)
                    .precedence(precedence)
                    .build();
        }

        /**
         * command_key is compared with equals, so it must be non-null on this object.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GsonCommandHint that = (GsonCommandHint) o;

            if (precedence != that.precedence) return false;
            return command_key.equals(that.command_key);

        }

        /**
         * Combines command_key and precedence, the two fields equals compares.
         */
        @Override
        public int hashCode()
        {
            int result = command_key.hashCode();
            result = 31 * result + precedence;
            return result;
        }
    }
}
