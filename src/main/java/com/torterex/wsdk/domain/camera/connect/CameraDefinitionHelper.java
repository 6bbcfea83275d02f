/*
 * Turns a camera's settings description into a CameraDefinition, and decompresses and caches that
 * description by firmware version. The public createCameraDefinition overloads parse either a JSON
 * stream or a Settings object with SettingParser, which fills a command-to-URL map and per-network
 * sets of supported commands; both then reach the private builder. That builder requires camera
 * info and, for a few models, may swap in a bundled raw settings file with a higher version. It
 * adds virtual commands and capabilities according to the settings version, then assembles
 * hardware info and a mode mapper. NeedsRetryException is thrown when parsing yields nothing or no
 * camera info is available.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.JsonParseException;
import com.torterex.common.GPNumberUtil;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.ble.BluetoothEnabler;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.SettingParser;
import com.torterex.wsdk.domain.camera.setting.cache.SettingsJsonCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

class CameraDefinitionHelper
{
   public static final String TAG = CameraDefinitionHelper.class.getSimpleName();

   /**
    * Checked exception with no message or fields; its type is the whole signal, thrown when
    * settings parsing fails or camera info is missing.
    */
   public static class NeedsRetryException extends Exception
   {
   }

   /**
    * Reads the whole gzip payload after offset into memory in 2000-byte chunks. An IOException
    * mid-stream is logged and the bytes read so far are returned, and a stream that cannot be
    * opened gives an empty array, so a short or empty result can also mean a failed read.
    */
   public byte[] getUncompressedBytes(byte[] data, int offset)
   {
      GZIPInputStream uncompressedStream = getUncompressedStream(data, offset);

      ByteArrayOutputStream out = new ByteArrayOutputStream();

      if (uncompressedStream != null)
      {
         byte buffer[] = new byte[2000];
         int len = 0;

         try
         {
            while ((len = uncompressedStream.read(buffer)) >= 0)
            {
               out.write(buffer, 0, len);
            }
         }
         catch (IOException e)
         {
            Log.w(TAG, "getUncompressedBytes: unable to read uncompressed settings.json", e);
         }

         // Both streams are closed before toByteArray; closing a ByteArrayOutputStream does not
         // discard its contents, so the copy is still complete.
         GPStreamUtil.closeQuietly(uncompressedStream);
         GPStreamUtil.closeQuietly(out);
         return out.toByteArray();
      }
      else
      {
         return ByteUtils.EMPTY_BYTES;
      }
   }

   /**
    * The GZIPInputStream constructor reads the gzip header immediately, so data that is not gzip
    * from offset onward fails here. The same holds for an offset at or past the end of data. Any
    * Throwable is logged and turns into null.
    */
   public GZIPInputStream getUncompressedStream(byte[] data, int offset)
   {
      GZIPInputStream uncompressedStream = null;

      try
      {
         uncompressedStream = new GZIPInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
         return uncompressedStream;
      }
      catch (Throwable e)
      {
         Log.w(TAG, "getUncompressedStream: error", e);
      }

      return null;
   }

   /**
    * Opens the settings cache, reads the entry stored for this firmware version and finishes the
    * cache before returning, so no cache stays open between calls.
    */
   public byte[] getCachedSettingsProto(Context context, String version)
   {
      SettingsJsonCache cache = new SettingsJsonCache(context);
      cache.init(true);
      byte[] json = cache.getJson(version);
      cache.finish();
      return json;
   }

   /**
    * Skips headerSize bytes and gunzips only when uncompress is true; otherwise the bytes, header
    * included, are stored as given. A failed decompression stores an empty array, and the method
    * returns true in every case.
    */
   public boolean saveCachedSettingsProto(Context context, String version, byte[] bytes, int headerSize,
         boolean uncompress)
   {
      Log.d(TAG, "saveCachedSettingsProto: firmwareVersion=" + version);

      byte[] toCache = uncompress ? getUncompressedBytes(bytes, headerSize) : bytes;
      SettingsJsonCache cache = new SettingsJsonCache(context);
      cache.init(false);
      cache.createOrUpdateJson(version, toCache);
      cache.finish();
      return true;
   }

   private Pair<Integer, Integer> getMajorMinorVersions(float version)
   {
      // Float.toString puts a dot in every finite value, e.g. 4.0f becomes "4.0", so this branch
      // is reached only for text such as NaN or Infinity.
      if (Float.toString(version).indexOf(".") == -1)
      {
         return new Pair<>((int) version, 0);
      }

      // TextUtils.split takes a regular expression, so the dot is escaped
      String[] versionStrings = TextUtils.split(Float.toString(version), "\\.");
      // The minor part is the digits after the dot as printed: 2.1f gives (2, 1) and 2.15f gives
      // (2, 15).
      return new Pair<>(GPNumberUtil.tryParseInt(versionStrings[0], (int) version),
            GPNumberUtil.tryParseInt(versionStrings[1], 0));
   }

   /**
    * Maps a model string and settings version to a bundled raw settings file, with 0 meaning none.
    * For example, HD3.22 at version 2.1 gives major 2 and minor 1, which is below 2, and selects
    * hd3_22_2_2_settings, while 2.2 or 3.0 gives 0. Either HD4 model matches any 1.x version.
    */
   private int getJsonResourceId(String modelString, int majorVersion, int minorVersion)
   {
      if (modelString.equals("HD4.01"))
      {
         if (majorVersion != 1)
         {
            return 0;
         }
         return R.raw.hd4_01_1_settings;
      }
      else if (modelString.equals("HD4.02"))
      {
         if (majorVersion != 1)
         {
            return 0;
         }
         return R.raw.hd4_02_1_settings;
      }
      else if (modelString.equals("HD3.22"))
      {
         if (majorVersion != 2)
         {
            return 0;
         }
         return minorVersion < 2 ? R.raw.hd3_22_2_2_settings : 0;
      }
      else if (modelString.equals("HX1.01"))
      {
         if (majorVersion != 2)
         {
            return 0;
         }
         return minorVersion < 1 ? R.raw.hx1_01_2_1_settings : 0;
      }
      else if (modelString.equals("HD3.21"))
      {
         if (majorVersion != 2)
         {
            return 0;
         }
         return minorVersion < 1 ? R.raw.hd3_21_2_1_settings : 0;
      }
      return 0;
   }

   public CameraDefinition createCameraDefinition(@NonNull Context context, @NonNull InputStream definitionStream,
         @NonNull ILabelLookup labelLookup) throws NeedsRetryException
   {
      // Passes no fallback camera info, so the stream itself must contain it.
      return createCameraDefinition(context, definitionStream, labelLookup, null);
   }

   public CameraDefinition createCameraDefinition(@NonNull Context context, @NonNull InputStream definitionStream,
                                                  @NonNull ILabelLookup labelLookup, GsonSettingModels.CameraInfo cameraInfo) throws NeedsRetryException
   {
      // Both network keys are seeded with empty sets, so the size checks in the private builder
      // find a set for BLE and WIFI.
      Map<String, String> commandUrlMap = new ArrayMap<>();
      Map<GpNetworkType, Set<String>> supportedCommands = new ArrayMap<>();
      supportedCommands.put(GpNetworkType.BLE, new HashSet<String>());
      supportedCommands.put(GpNetworkType.WIFI, new HashSet<String>());

      SettingParser.SettingParseResults definitionParseResults = null;
      try
      {
         definitionParseResults =
               new SettingParser(labelLookup).parseSettingSections(definitionStream, commandUrlMap, supportedCommands);
      }
      catch (JsonParseException e)
      {
         Log.w(TAG, "createCameraDefinition: json parse exception", e);
      }

      // A JsonParseException is logged above and leaves the result null, so a parse error and a
      // null parser result both end in NeedsRetryException.
      if (definitionParseResults == null)
      {
         Log.w(TAG, "createCameraDefinition: error parsing settings.json setting sections");
         throw new NeedsRetryException();
      }

      // Camera info from the stream takes precedence and the caller's value only fills a gap; null
      // is passed on afterwards because the results already hold camera info.
      if (definitionParseResults.CameraInfo == null)
      {
         if(cameraInfo == null)
         {
            Log.w(TAG, "createCameraDefinition: camera info not set");
            throw new NeedsRetryException();
         }
         else
         {
            definitionParseResults.CameraInfo = cameraInfo;
         }
      }
      return createCameraDefinition(context, definitionParseResults, commandUrlMap, supportedCommands, labelLookup, null);
   }

   /**
    * The fallback camera info is passed through unchanged and resolved by the private builder.
    */
   public CameraDefinition createCameraDefinition(@NonNull Context context, @NonNull Settings settings,
         @NonNull ILabelLookup labelLookup, @Nullable GsonSettingModels.CameraInfo cameraInfo) throws NeedsRetryException
   {
      Map<String, String> commandUrlMap = new ArrayMap<>();
      Map<GpNetworkType, Set<String>> supportedCommands = new ArrayMap<>();
      supportedCommands.put(GpNetworkType.BLE, new HashSet<String>());
      supportedCommands.put(GpNetworkType.WIFI, new HashSet<String>());

      SettingParser settingParser = new SettingParser(labelLookup);
      SettingParser.SettingParseResults parseResults = settingParser.parseSettingSections(settings, commandUrlMap, supportedCommands);
      return createCameraDefinition(context, parseResults, commandUrlMap, supportedCommands, labelLookup, cameraInfo);
   }

   /**
    * Mutates its inputs: the results may gain camera info or be replaced by bundled results, and
    * virtual or compatibility commands are added to supportedCommand, which is then passed to the
    * definition.
    */
   private CameraDefinition createCameraDefinition(@NonNull Context context,
         @NonNull SettingParser.SettingParseResults settingParseResults, @NonNull Map<String, String> commandUrlMap,
         @NonNull Map<GpNetworkType, Set<String>> supportedCommand, ILabelLookup labelLookup,
                                                   GsonSettingModels.CameraInfo cameraInfo) throws NeedsRetryException
   {
      Log.d(TAG, "createCameraDefinition");

      // Fall back to the supplied camera info when the parse results have none
      if (settingParseResults.CameraInfo == null)
      {
         if(cameraInfo == null)
         {
            throw new NeedsRetryException();
         }
         else
         {
            settingParseResults.CameraInfo = cameraInfo;
         }
      }
      String modelString = CameraDefinition.parseCameraVersion(settingParseResults.CameraInfo.firmware_version).modelString;

      Pair<Integer, Integer> versionTokens = getMajorMinorVersions(settingParseResults.Version);

      int jsonResource = getJsonResourceId(modelString, versionTokens.first, versionTokens.second);
      // Only a positive id names a bundled file; a 0 from getJsonResourceId skips this step.
      if (jsonResource > 0)
      {
         InputStream jsonStream = context.getResources().openRawResource(jsonResource);
         if (jsonStream != null)
         {
            // This parse writes into the same commandUrlMap and supportedCommand maps, so its entries are
            // merged in whether or not its version wins.
            SettingParser.SettingParseResults localResults;
            try
            {
               localResults =
                     new SettingParser(labelLookup).parseSettingSections(jsonStream, commandUrlMap, supportedCommand);
            }
            finally
            {
               GPStreamUtil.closeQuietly(jsonStream);
            }

            // The bundled results win only with a strictly higher version, and they take the
            // device's camera info in place of the file's own. With equal versions the device's
            // results stay, although the bundled commands were already merged into the maps.
            if (localResults.Version > settingParseResults.Version)
            {
               Log.d(CameraDefinition.class.getSimpleName(), "Using local JSON file.");

               localResults.CameraInfo = settingParseResults.CameraInfo;
               settingParseResults = localResults;
            }
         }
      }

      // Every definition starts with these four capabilities; the rest depend on the commands and
      // services found below.
      EnumSet<CameraCapability> capabilities =
            EnumSet.of(CameraCapability.CAMERA_ROLL, CameraCapability.HAS_LTP, CameraCapability.OTA_UPDATABLE,
                  CameraCapability.PAIRABLE);
      if (commandUrlMap.containsKey("GPCAMERA_TAG_MOMENT"))
      {
         capabilities.add(CameraCapability.HI_LIGHT);
      }

      // Virtual commands are added only to a set that already has parsed entries, so a network
      // with no parsed commands keeps an empty set.
      if (supportedCommand.get(GpNetworkType.WIFI).size() > 0)
      {
         // convert these to virtual commands
         supportedCommand.get(GpNetworkType.WIFI).add("LOCAL_WIFI");
         supportedCommand.get(GpNetworkType.WIFI).add("LOCAL_INIT_CAMERA");
      }
      if (supportedCommand.get(GpNetworkType.BLE).size() > 0)
      {
         // When the phone lacks BLE support, all parsed BLE commands are dropped, leaving an empty
         // set for that network.
         if(!BluetoothEnabler.isBleSupported())
         {
            supportedCommand.get(GpNetworkType.BLE).clear();
         }
         else
         {
            // indicates BLE functions
            supportedCommand.get(GpNetworkType.BLE).add("GPCAMERA_GET_STATUS");
            supportedCommand.get(GpNetworkType.BLE).add("LOCAL_INIT_CAMERA");
         }
      }

      // This runs after the virtual commands, so a pre-4 file with no parsed Wi-Fi commands gets
      // the compatibility list, including LOCAL_INIT_CAMERA, but not LOCAL_WIFI. Version 3.0 takes
      // this branch; 4.0 takes the other one.
      if (settingParseResults.Version < 4.0f)
      {
         // compatibility for settings files older than version 4
         addCompatibilitySupportedCommandMap(settingParseResults.CameraServices, supportedCommand);
         addCompatibilityCapabilities(settingParseResults.CameraServices, capabilities);
      }
      else
      {
         capabilities.add(CameraCapability.CLIPPING); // All version 4 will support clipping
         // In version 4 the variable-length preview capability comes from the GPCAMERA_PREVIEW_V2
         // URL entry; older files get it from the live_stream_stop_v2 service instead.
         if (commandUrlMap.containsKey("GPCAMERA_PREVIEW_V2"))
         {
            capabilities.add(CameraCapability.VARIABLE_LENGTH_LTP);
         }
      }

      // Default credentials are true only when ap_has_default_credentials is exactly "1";
      // TextUtils.equals treats null as unequal, so a missing value gives false. The possibly
      // replaced results feed both the mode mapper and the definition's Settings field.
      CameraDefinition definition = new CameraDefinition(
                                                        new CameraHardwareInfo.Builder()
                                                                .setFirmwareVersion(settingParseResults.CameraInfo.firmware_version)
                                                                .setModelNumber(settingParseResults.CameraInfo.model_number)
                                                                .setSsid(settingParseResults.CameraInfo.ap_ssid)
                                                                .setWifiMacAddress(settingParseResults.CameraInfo.ap_mac)
                                                                .setDefaultCredentials(
                                                                        TextUtils.equals(settingParseResults.CameraInfo.ap_has_default_credentials, "1"))
                                                                .setSerialNumber(settingParseResults.CameraInfo.serial_number)
                                                                .setBluetoothAddress(settingParseResults.CameraInfo.bluetooth_address)
                                                                .build(), commandUrlMap, supportedCommand, capabilities,
            new CameraDefinitionModeMapper(settingParseResults), 100000L);
      definition.Settings = settingParseResults;
      return definition;
   }

   /**
    * Adds VARIABLE_LENGTH_LTP when the live_stream_stop_v2 service is present. Adds CLIPPING when
    * supports_app_clipping is present with a URL or with its supported flag set; if that key maps
    * to null, no clipping is added.
    */
   private void addCompatibilityCapabilities(
         @NonNull Map<String, GsonSettingModels.CameraService> cameraServices,
         @NonNull EnumSet<CameraCapability> cameraCapabilities)
   {
      // Compatibility capabilities
      if (cameraServices.containsKey("live_stream_stop_v2"))
      {
         cameraCapabilities.add(CameraCapability.VARIABLE_LENGTH_LTP);
      }

      if (cameraServices.containsKey("supports_app_clipping"))
      {
         GsonSettingModels.CameraService cameraService =
               cameraServices.get("supports_app_clipping");

         if (cameraService == null)
         {
            return;
         }

         if (cameraService.url != null || cameraService.supported)
         {
            cameraCapabilities.add(CameraCapability.CLIPPING);
         }
      }

   }

   /**
    * Fills in Wi-Fi commands for files older than version 4: the eight base commands always, then
    * one command for each of the listed service keys that is present. The set is created and put
    * into the map if missing, so later additions to it also update the map.
    */
   private void addCompatibilitySupportedCommandMap(
         @NonNull Map<String, GsonSettingModels.CameraService> cameraServices,
         @NonNull Map<GpNetworkType, Set<String>> supportedCommandMap)
   {
      Set<String> supportedWifiCommands = supportedCommandMap.get(GpNetworkType.WIFI);
      if (supportedWifiCommands == null)
      {
         supportedWifiCommands = new HashSet<>();
         supportedCommandMap.put(GpNetworkType.WIFI, supportedWifiCommands);
      }

      supportedWifiCommands.add("GPCAMERA_GENERIC");
      supportedWifiCommands.add("LOCAL_INIT_CAMERA");
      supportedWifiCommands.add("GPCAMERA_CHANGE_SETTING");
      supportedWifiCommands.add("GPCAMERA_INFO");
      supportedWifiCommands.add("GPCAMERA_INFO_NAME_ID");
      supportedWifiCommands.add("GPCAMERA_SET_WIFI_CONFIG");
      supportedWifiCommands.add("GPCAMERA_WIFI_RESET_MODULE");
      supportedWifiCommands.add("GPCAMERA_PREVIEW_ENABLED");

      if (cameraServices.containsKey("live_stream_stop_v2"))
      {
         supportedWifiCommands.add("GPCAMERA_PREVIEW_V2");
      }
      if (cameraServices.containsKey("live_stream_start"))
      {
         supportedWifiCommands.add("GPCAMERA_PREVIEW");
      }
      if (cameraServices.containsKey("analytics_file_clear"))
      {
         supportedWifiCommands.add("GPCAMERA_ANALYTICS_FILE_CLEAR");
      }
      if (cameraServices.containsKey("analytics_file_get"))
      {
         supportedWifiCommands.add("GPCAMERA_ANALYTICS_FILE_GET");
      }
      if (cameraServices.containsKey("media_list"))
      {
         supportedWifiCommands.add("GPCAMERA_MEDIA_LIST");
      }
      if (cameraServices.containsKey("media_metadata"))
      {
         supportedWifiCommands.add("GPCAMERA_MEDIA_METADATA");
      }
   }
}
