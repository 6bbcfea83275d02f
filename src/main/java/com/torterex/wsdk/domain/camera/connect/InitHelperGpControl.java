/*
 * Builds a CameraDefinition over gpControl HTTP. fetchCameraDefinition first asks the camera for
 * its info, whose firmware version keys a cached settings proto. If no usable cache entry exists,
 * fetchRetryHelper downloads the settings JSON, with up to three attempts one second apart. After
 * a successful download, the JSON is stored as a proto under the firmware version found in it. The
 * public method returns null instead of throwing when all attempts fail.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.response.CameraHttpResponse;
import com.torterex.wsdk.domain.camera.setting.GsonCameraInfoResponse;
import com.torterex.wsdk.domain.camera.setting.GsonSettingModels;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class InitHelperGpControl {
    private static final String TAG = InitHelperGpControl.class.getSimpleName();

    /**
     * Pause between settings download attempts in fetchRetryHelper; getCameraInfo retries without
     * any pause.
     */
    private static final int RETRY_WAIT_TIME_MS = 1000; // in msec
    /**
     * Limit shared by the info request loop and the settings download recursion, so each makes at
     * most three attempts.
     */
    private final static int MAX_CAMERA_DEFINITION_ATTEMPTS = 3;
    private final Context mContext;
    private final ILabelLookup mLabelLookup;
    private final CameraDefinitionHelper mDefinitionHelper;

    public InitHelperGpControl(Context context, ILabelLookup labelLookup) {
        mContext = context;
        // A null label lookup is replaced with ILabelLookup.EMPTY, so the definition helper never
        // receives null.
        mLabelLookup = labelLookup == null ? ILabelLookup.EMPTY : labelLookup;
        mDefinitionHelper = new CameraDefinitionHelper();
    }

    /**
     * Returns a definition from the cache when possible, otherwise from a fresh download; the
     * result is null when info, cache and all download attempts fail, or when the thread is
     * interrupted.
     */
    public CameraDefinition fetchCameraDefinition(GpControlHttpCommandSender sender) {
        // First try and load the camera definition from cached data.
        GsonSettingModels.CameraInfo cameraInfo = getCameraInfo(sender);
        if (cameraInfo == null) {
            Log.w(TAG, "fetchCameraDefinition: unable to get camera info from camera. Camera may not support this.");
        } else {
            String settingsVer = cameraInfo.firmware_version;
            // An empty array means there is no cached proto for this firmware version, so the code
            // goes straight to the download.
            byte[] cachedSettings = mDefinitionHelper.getCachedSettingsProto(mContext, settingsVer);

            if (cachedSettings.length != 0) {
                ByteArrayInputStream cachedSettingsStream = new ByteArrayInputStream(cachedSettings);
                try {
                    // Try and load from the cached proto.
                    Settings settings = Settings.ADAPTER.decode(cachedSettingsStream);
                    return mDefinitionHelper.createCameraDefinition(mContext, settings, mLabelLookup, cameraInfo);
                } catch (CameraDefinitionHelper.NeedsRetryException | IOException e) {
                    // Couldn't load from cache.
                    Log.w(TAG, "fetchCameraDefinition: unable to create camera definition from cache", e);
                } finally {
                    GPStreamUtil.closeQuietly(cachedSettingsStream);
                }
            }
        }
        // Reached when info is missing, the cache is empty, or building from the cache threw one
        // of the caught exceptions.
        CameraDefinition def = null;
        try {
            // The attempt count starts at 1, so with a limit of 3 the recursion makes attempts 1,
            // 2 and 3 and stops when it is called with 4.
            def = fetchRetryHelper(sender, 1);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see the
            // interruption; null is returned.
            Thread.currentThread().interrupt();
        } catch (IOException ignored) {
            // Assume the caller will check this camera definition object is not valid.
        }
        return def;
    }

    /**
     * Retries by recursion rather than a loop. A non-2xx status, a failed parse, a socket timeout
     * or a refused connection each sleeps one second and calls again with attempt + 1. Other
     * IOExceptions propagate at once to the caller.
     */
    private CameraDefinition fetchRetryHelper(GpControlHttpCommandSender sender, int attempt) throws IOException, InterruptedException {
        CameraDefinition cameraDefinition = null;
        // Past the limit, the method returns null instead of throwing, and that null passes back
        // up through every recursive call.
        if (attempt > MAX_CAMERA_DEFINITION_ATTEMPTS) {
            Log.w(TAG, "fetchRetryHelper: max attempts exceeded");
        } else {
            try {
                HttpResponse response = sender.fetchSettings();
                // Integer division keeps only the hundreds digit: 204 / 100 is 2 and passes, while
                // 404 / 100 is 4 and triggers a retry.
                if (!(response.getResponseCode() / 100 == 2)) {
                    Log.w(TAG, "fetchRetryHelper: fetch error: " + response.getResponseCode());
                    throw new CameraDefinitionHelper.NeedsRetryException();
                }
                byte[] settingsJsonBytes = (byte[])response.getBody();
                // The definition is built from the raw JSON bytes; createGpControlCameraDefinition
                // may throw NeedsRetryException, which the catch below treats as another retry.
                cameraDefinition = createGpControlCameraDefinition(settingsJsonBytes);
                if (cameraDefinition == null) {
                    Log.w(TAG, "fetchRetryHelper: error parsing settings.json into a Camera Definition. "
                            + "Settings json content length="
                            + (settingsJsonBytes == null ? 0 : settingsJsonBytes.length));
                    throw new CameraDefinitionHelper.NeedsRetryException();
                } else {
                    // Save as encoded binary.
                    GsonSettingModels.GsonSettingResponse gsonSettingResponse = null;
                    // The cache key is read from the settings JSON's own info block. A null
                    // response or a JsonParseException leaves it empty, so caching is skipped but
                    // the definition is still returned.
                    String firmwareVersion = "";
                    try {
                        ByteArrayInputStream settingsJsonStream = new ByteArrayInputStream(settingsJsonBytes);
                        gsonSettingResponse = GsonSettingModels.GsonSettingResponse.newInstance(settingsJsonStream);
                        if (gsonSettingResponse != null) {
                            firmwareVersion = gsonSettingResponse.info.firmware_version;
                        }
                    } catch (JsonParseException e) {
                        Log.w(TAG, "fetchRetryHelper, saveCachedSettingsProto: error parsing settings.json content", e);
                    }

                    if (!TextUtils.isEmpty(firmwareVersion)) {
                        Settings settings = gsonSettingResponse.toProto();
                        mDefinitionHelper.saveCachedSettingsProto(mContext, firmwareVersion, settings.encode(), 0, false);
                    }
                }
            } catch (CameraDefinitionHelper.NeedsRetryException | SocketTimeoutException | ConnectException e) {
                // Reached for bad status, unparseable settings, timeouts and refused connections
                // alike, even though the log message mentions only a timeout.
                Log.w(TAG, "gpControl fetch settings attenpt #" + attempt + " - timeout exception. Is camera off?", e);
                // Wait before the next attempt.
                Thread.sleep(RETRY_WAIT_TIME_MS);
                return fetchRetryHelper(sender, attempt + 1);
            }
        }
        return cameraDefinition;
    }

    /**
     * Sends the "info" command up to three times back to back and returns the info object from the
     * first reply that is successful and parses; null if none does.
     */
    private GsonSettingModels.CameraInfo getCameraInfo(GpControlHttpCommandSender sender) {
        int attemptCounter = 1;
        GsonSettingModels.CameraInfo info = null;
        do {
            CameraHttpResponse response = sender.sendCommandWithResponse("info");
            if (response.isSuccess()) {
                InputStreamReader infoReader = null;
                try {
                    // Any Throwable from reading or parsing the body is caught and counted as a
                    // failed attempt, leaving info null so the loop goes again.
                    infoReader = new InputStreamReader(new ByteArrayInputStream(response.getResponse()));
                    GsonCameraInfoResponse cameraInfo = new Gson().fromJson(infoReader,
                            GsonCameraInfoResponse.class);
                    if (cameraInfo != null) {
                        info = cameraInfo.info;
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "getCameraInfo: error, unable to get camera info", t);
                } finally {
                    GPStreamUtil.closeQuietly(infoReader);
                }
            }
            attemptCounter++;
        } while (info == null && attemptCounter <= MAX_CAMERA_DEFINITION_ATTEMPTS);
        return info;
    }

    private CameraDefinition createGpControlCameraDefinition(byte[] settingsJsonBytes)
            throws CameraDefinitionHelper.NeedsRetryException {
        CameraDefinition def;
        // This path parses JSON directly, unlike the cached-proto path, and is built without
        // camera info.
        ByteArrayInputStream settingsJsonStream = new ByteArrayInputStream(settingsJsonBytes);
        def = mDefinitionHelper.createCameraDefinition(mContext, settingsJsonStream, mLabelLookup);
        return def;
    }
}
