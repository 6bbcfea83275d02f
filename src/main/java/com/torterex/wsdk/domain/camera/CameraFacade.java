package com.torterex.wsdk.domain.camera;

import android.content.Context;
import android.text.TextUtils;

import com.torterex.common.GPTextUtil;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;

import java.util.EnumSet;
import java.util.Locale;

/**
 * A helper facade that retrieves GoProCamera information in an expected format.
 */
public class CameraFacade {
    public static final String TAG = CameraFacade.class.getSimpleName();
    /**
     * %% prints a literal percent sign, so 55 formats as "Charging (55%)".
     */
    static final String FORMAT_CAM_BATTERY_CHARGING = "Charging (%d%%)";
    static final String FORMAT_CAM_BATTERY = "%d%%";

    private static final String FORMAT_SELF_TIMER_DYNAMIC = "%02d | %02d";
    private static final String FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE = "%s | %02d";
    private static final String FORMAT_SELF_TIMER_STATIC = "%s | %02d";
    private static final String FORMAT_VIDEO_REMAINING_DETAIL = "%02d:%02d";
    private static final String FORMAT_VIDEO_REMAINING = "%dH %02d";
    /**
     * Sentinel compared against the secondary camera's available photo count to detect a missing
     * card.
     */
    private static final long SD_MISSING = 65535;
    private final String mFull;
    private final String mSdError, mNoCard;
    private Context mContext;

    private GoProCamera mCamera;

    public CameraFacade(Context context, GoProCamera camera) {
        this.mCamera = camera;
        this.mContext = context;
        // Messages are resolved once, with the locale in effect at construction, and are not
        // refreshed afterwards. The context must be non-null here.
        mFull = mContext.getString(R.string.sd_card_full);
        mSdError = mContext.getString(R.string.sd_card_error);
        mNoCard = mContext.getString(R.string.no_sd_card);
    }

    /**
     * Get Bac Pac version object suitable for version number comparisons.
     *
     * @return bacpacVersion
     */
    public GpVersion getDualHeroBacPacVersion() {
        return mCamera.getDualHeroBacPacVersion();
    }

    /**
     * Is shutter on?
     *
     * @return true if shutter is on
     */
    public boolean isShutterOn() {
        return mCamera.isShutterOn();
    }

    /**
     * Get camera name.
     *
     * @return camera name.
     */
    @Deprecated
    public String getCameraName() {
        return mCamera.getName();
    }

    /**
     * Get bacpac SSID.
     *
     * @return bacpac SSID.
     */
    public String getBacPacSSID() {
        return mCamera.getBacPacSSID();
    }

    /**
     * Gets the current mode/submode
     *
     * @return cameraMode
     */
    public CameraModes getMode() {
        return mCamera.getMode();
    }

    /**
     * Is the wifi signal of the camera low?
     *
     * @return true if signal is low
     */
    public boolean isWifiSignalLow() {
        // A level of 1 or lower, including 0 and negative values, counts as low.
        return mCamera.getWifiLevel() <= 1;
    }

    /**
     * Is the camera battery low?
     *
     * @return true if battery is low, otherwise false.
     */
    public boolean isBatteryLow() {
        return isBatteryLow(getCameraBatteryLevel());
    }

    /**
     * Is the secondary camera battery low?
     *
     * @return true if secondary camera battery is low.
     */
    @Deprecated
    public boolean isSecondaryCameraBatteryLow() {
        return isBatteryLow(mCamera.getSecondaryCameraBatteryLevel());
    }

    /**
     * Is the camera ready to stream?
     *
     * @return true if camera is ready to stream, false otherwise.
     */
    public boolean isCameraReadyForPreview() {
        // Every condition must hold. Evaluation stops at the first false one, so later camera
        // queries are skipped.
        return mCamera.isCommandAvailable("GPCAMERA_PREVIEW_ENABLED")
                && mCamera.isCameraAttached()
                && mCamera.isCameraReady()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn();
    }

    /**
     * Is the camera battery too low for ota update
     *
     * @return true if camera battery is too low for ota update, false otherwise.
     */
    public boolean isCameraBatteryLowOta() {
        // The OTA threshold of 1 or lower is stricter than isBatteryLow, which only treats 0 or
        // lower as low.
        return getCameraBatteryLevel() <= 1;
    }

    /**
     * Is the shutter available?
     *
     * If camera is busy for Time Lapse, Night Lapse or SelfTimer,
     * the shutter button is still active so the user can cancel the operation.
     *
     * @return true if shutter command should be active, false otherwise.
     */
    public boolean isShutterAvailable() {
        // mCamera is null-checked first so the && chain short-circuits before any dereference. The
        // busy flag is ignored for the listed modes because the shutter must stay usable to cancel
        // an ongoing capture. A full or missing card always disables the shutter, even in those
        // modes.
        return mCamera != null
                && mCamera.isCommandAvailable("GPCAMERA_SHUTTER")
                && mCamera.isCameraAttached()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn()
                && !isSDFull() && !isSDMissing()
                && (!isCameraBusy()
                || mCamera.getMode() == CameraModes.SelfTimer
                || mCamera.getMode() == CameraModes.TimeLapse
                || mCamera.getMode() == CameraModes.NightLapse
                || mCamera.getMode() == CameraModes.VideoTimeLapse
                || mCamera.getMode() == CameraModes.ContinuousShot
                || mCamera.getMode() == CameraModes.VideoPlusPhoto);
    }

    /**
     * @return true if camera is busy taking photos, otherwise false.
     */
    public boolean isCameraBusy() {
        CameraModes mode = mCamera.getMode();
        CameraModes.ModeGroup modeGroup = mCamera.getModeGroup(mode);
        // The camera's busy flag only counts in the Multishot and Photo mode groups. In any other
        // group this method returns false even while the camera reports busy.
        boolean modeGroupAllowsBusy = (modeGroup == CameraModes.ModeGroup.Multishot
                || modeGroup == CameraModes.ModeGroup.Photo);
        return mCamera.isCameraBusy() && modeGroupAllowsBusy;
    }

    /**
     * Checks if it is ok to send an app command, settings or take a photo/video by querying
     * the camera for a few important status.
     *
     * @return true if OK to send command or not busy.
     */
    public boolean isControlsAvailable() {
        // This uses the camera's raw busy flag, not the mode-filtered isCameraBusy() of this
        // class, so a busy camera blocks controls in every mode. Every condition must hold, and an
        // active shutter also blocks controls.
        return (mCamera.isCameraAttached()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn()
                && !mCamera.isShutterOn()
                && !mCamera.isCameraBusy()
                && !mCamera.is3dCamerasIncompatible());

    }

    /**
     * Checks if it is ok to query for the media list.
     *
     * @return true if OK to query media list.
     */
    public boolean isMediaAvailable() {
        return isControlsAvailable() && !isSDMissing()
                && mCamera.isCommandAvailable("GPCAMERA_MEDIA_LIST");
    }

    /**
     * Checks if it is ok to send highlight command.
     *
     * @return true if OK to send highlight command.
     */
    public boolean isHiLightAvailable() {
        // Requires the shutter to be on. isHiLightDuringPlaybackAvailable requires it off, so the
        // two are never both true.
        return mCamera.isShutterOn() && mCamera.isCommandAvailable("GPCAMERA_TAG_MOMENT");
    }

    /**
     * @return true if command to create highlight in video during playback is available.
     */
    public boolean isHiLightDuringPlaybackAvailable() {
        return (!mCamera.isShutterOn() && mCamera.isCommandAvailable("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT"));
    }

    /**
     * Are all fields that have changed only battery/time related fields?
     *
     * @return true if the only status changes are time and battery related.
     */
    public boolean isOnlyBatteryOrTimeChanged(EnumSet<CameraFields> cameraFields) {
        // True only when the set holds exactly BatteryLevelsAndTime. An empty set gives false, and
        // a null set throws NullPointerException.
        return cameraFields.contains(CameraFields.BatteryLevelsAndTime) && cameraFields.size() == 1;
    }

    /**
     * Get the text of the video whitebalance.
     *
     * @return whitebalance text.
     */
    public String getVideoWhiteBalanceText() {
        return mCamera.getSettingSelectedText("11");
    }

    /**
     * Get the text of the photo whitebalance.
     *
     * @return whitebalance text.
     */
    public String getPhotoWhiteBalanceText() {
        return mCamera.getSettingSelectedText("22");
    }

    /**
     * Get the text of the multi shot whitebalance.
     *
     * @return whitebalance text.
     */
    public String getMultiShotWhiteBalanceText() {
        return mCamera.getSettingSelectedText("35");
    }

    /**
     * Get the major version of the camera.
     *
     * @return major version of camera, or 0 if unknown.
     */
    public int getCameraMajorVersion() {
        if (mCamera.getCameraVersionObj() == null) {
            return 0;
        }
        return mCamera.getCameraVersionObj().getMajorVersion();
    }

    /**
     * Get the minor version of the camera.
     *
     * @return minor version of camera, or 0 if unknown.
     */
    public int getCameraMinorVersion() {
        if (mCamera.getCameraVersionObj() == null) {
            return 0;
        }
        return mCamera.getCameraVersionObj().getMinorVersion();
    }

    /**
     * Get the version of the camera.
     *
     * @return firmware version of camera
     */
    public String getCameraVersion() {
        return mCamera.getCameraVersion();
    }

    /**
     * Get the version of the wi-fi bacpac.
     *
     * @return firmware version of wi-fi bacpac.
     */
    public String getBacPacVersion() {
        return mCamera.getWiFiFwVersion();
    }

    /**
     * Get the FOV value.
     *
     * @param shortName <code>true</code> to return only the first letter of the FOV name, otherwise false.
     * @return current setting of FOV.
     */
    public String getFieldOfViewText(boolean shortName) {
        GoProSetting setting = mCamera.findSetting("4");
        if (setting == null) {
            return "";
        }
        String selectedName = setting.getSelectedName();
        // Only a non-null, non-empty name is cut to its first character. A null or empty name is
        // returned unchanged, so this can return null.
        if (shortName && !TextUtils.isEmpty(selectedName)) {
            selectedName = selectedName.substring(0, 1);
        }
        return selectedName;
    }

    /**
     * Get the Burst Rate.
     *
     * @return burst rate.
     */
    public String getBurstRateText() {
        // Model 1 always returns this fixed text and never reads the setting.
        if (mCamera.getModel() == 1) {
            return "10/1";
        } else {
            return mCamera.getSettingSelectedText("29");
        }
    }

    /**
     * Get the text for the framerate setting.
     *
     * @return framerate setting.
     */
    public String getFrameRateText() {
        return mCamera.getSettingSelectedText("3");
    }

    /**
     * Get the text for the video plus photo rate
     *
     * @return video plus photo rate.
     */
    public String getVideoPlusPhotoRateText() {
        return mCamera.getSettingSelectedText("7");
    }

    /**
     * Get the text for the video timelapse rate
     *
     * @return video timelapse rate.
     */
    public String getVideoTimelapseRateText() {
        return mCamera.getSettingSelectedText("5");
    }

    /**
     * Get the video looping string.
     *
     * @return video looping string.
     */
    public String getVideoLoopingText() {
        return mCamera.getSettingSelectedText("6");
    }

    /**
     * Get the photo resolution.
     *
     * @return photo resolution.
     */
    public String getPhotoResolutionText() {
        return mCamera.getSettingSelectedText("17");
    }

    /**
     * Get the continuous rate.
     *
     * @return continuous rate.
     */
    public String getContinuousRateText() {
        return mCamera.getSettingSelectedText("18");
    }

    /**
     * Get the upper limit of shutter exposure.
     *
     * @return upper limit of shutter exposure.
     */
    public String getShutterExposureText() {
        return mCamera.getSettingSelectedText("19");
    }

    /**
     * Get the video resolution.
     *
     * @return video resolution.
     */
    public String getVideoResolutionText() {

        // Model 1 reads the setting under this path-style key instead of the numeric id.
        if (mCamera.getModel() == 1) {
            return mCamera.getSettingSelectedText("camera/VR");
        } else {
            return mCamera.getSettingSelectedText("2");
        }
    }

    /**
     * Get the multi shot resolution.
     *
     * @return multi shot resolution.
     */
    public String getMultiShotResolutionText() {
        // Falls back to the photo resolution when the camera has no multi-shot resolution setting.
        if (mCamera.findSetting("28") != null) {
            return mCamera.getSettingSelectedText("28");
        } else {
            return getPhotoResolutionText();
        }
    }

    /**
     * Get the multi shot shutter exposure.
     *
     * @return multi shot shutter exposure.
     */
    public String getMultiShotShutterExposureText() {
        return mCamera.getSettingSelectedText("31");
    }

    /**
     * Get the frequency for time lapse.
     *
     * @return frequency time lapse.
     */
    public String getTimeLapseSeconds() {
        int selectedValue = mCamera.getSettingSelectedValue("30");
        // A selected value of 0 is shown as "0.5". Every other value is shown as its integer text,
        // so this must stay in step with the "0.5" used by the static time-lapse format.
        return (selectedValue == 0) ? "0.5" : String.valueOf(selectedValue);
    }

    /**
     * Get the time lapse text.
     *
     * @return time lapse text description.
     */
    public String getTimeLapseText() {
        return mCamera.getSettingSelectedText("30");
    }

    /**
     * Get the night lapse text.
     *
     * @return night lapse text description.
     */
    public String getNightLapseText() {
        return mCamera.getSettingSelectedText("32");
    }

    /**
     * Returns the SD error message if the SD card has an error, the no card message if it is
     * missing, otherwise the remaining video time formatted as hours and minutes.
     *
     * @return remaining video time or an SD card message.
     */
    public String getVideosAvailable() {
        String videoAvailable;

        // The error check runs before the missing check, so the error text is shown when both
        // flags are set. The same order is used in getPhotosAvailable and onSDCard.
        if (mCamera.isSdError()) {
            videoAvailable = mSdError;
        } else if (mCamera.isSdMissing()) {
            videoAvailable = mNoCard;
        } else {
            videoAvailable = conversionVideo(mCamera.getVideoAvailable(), FORMAT_VIDEO_REMAINING);
        }

        return videoAvailable;
    }

    /**
     * Gets the playback position followed by the remaining video time.
     * Returns an empty string if the SD card is missing or has an error.
     *
     * @return playback position and remaining video time.
     */
    public String getVideoDetailsExpanded() {
        String remainingResult = "";
        // Returns an empty string, not a message, when the card is missing or has an error.
        // Otherwise the result is the expanded timer, then " / ", then the remaining time.
        if (!mCamera.isSdMissing() && !mCamera.isSdError()) {
            remainingResult = getCountDownTimerAsString(true)
                    + " / " + getVideosAvailableDetail();
        }
        return remainingResult;
    }

    /**
     * Get available videos detail.
     *
     * @return videos available.
     */
    public String getVideosAvailableDetail() {
        long numImages = mCamera.getPhotosAvailable();
        long numVideosMinutes = mCamera.getVideoAvailable();

        return getVideosAvailableDetail(numImages, numVideosMinutes);
    }

    /**
     * Get available videos detail for secondary camera.
     *
     * @return videos available.
     */
    @Deprecated
    public String getSecondaryVideosAvailableDetail() {
        long numImages = mCamera.getSecondaryCameraAvailablePhotoCount();
        long numVideosMinutes = mCamera.getSecondaryCameraAvailableVideoMinutes();

        return getVideosAvailableDetail(numImages, numVideosMinutes);
    }

    private String getVideosAvailableDetail(long numImages, long numVideoMinutes) {
        // A full card, meaning both remaining counts are zero, shows "00:00" directly.
        if (isSDFull(numImages, numVideoMinutes)) {
            return "00:00";
        }
        return conversionVideo(numVideoMinutes, FORMAT_VIDEO_REMAINING_DETAIL);
    }

    /**
     * Gets the amount of photos available to take.
     *
     * @return returns how many photos are left based on remaining space on the GoPro
     * or an SD card error / no card message.
     */
    public String getPhotosAvailable() {
        String photoAvailable;

        if (mCamera.isSdError()) {
            photoAvailable = mSdError;
        } else if (mCamera.isSdMissing()) {
            photoAvailable = mNoCard;
        } else {
            photoAvailable = String.valueOf(mCamera.getPhotosAvailable());
        }

        return photoAvailable;
    }

    /**
     * Gets the amount of photos available to take.
     *
     * @return Returns how many photos are left based on remaining space
     * on the GoPro
     */
    public String getPhotosAvailableDetail() {
        long numImages = mCamera.getPhotosAvailable();
        long numVideosMinutes = mCamera.getVideoAvailable();

        return getPhotosAvailableDetail(numImages, numVideosMinutes);
    }

    private String getPhotosAvailableDetail(long numImages, long numVideosMinutes) {
        String result;

        // A missing card is not checked here. isSDFull is false in that case, so the raw count is
        // returned. The SD error check runs first and wins over full.
        if (mCamera.isSdError()) {
            result = mSdError;
        } else if (isSDFull(numImages, numVideosMinutes)) {
            result = mFull;
        } else {
            result = String.valueOf(numImages);
        }

        return result;
    }

    /**
     * Get the number of photos on the SD card.
     *
     * @return Returns the number of photos on the SD card.
     */
    public String getPhotosOnCard() {
        return getPhotosOnCard(mCamera.getPhotosOnCard());
    }

    /**
     * Get the given number of photos on card as text.
     *
     * @return Returns the number of photos or an SD card message.
     */
    private String getPhotosOnCard(long numPhotos) {
        return onSDCard(numPhotos);
    }

    /**
     * Get the number of videos on the SD card.
     *
     * @return Returns the number of videos on the SD card.
     */
    public String getVideosOnCard() {
        return getVideosOnCard(mCamera.getVideoOnCard());
    }

    /**
     * Get the given number of videos on card as text.
     *
     * @return Returns the number of videos or an SD card message.
     */
    private String getVideosOnCard(long numVideos) {
        return onSDCard(numVideos);
    }

    private String onSDCard(long count) {
        String result;

        if (mCamera.isSdError()) {
            result = mSdError;
        } else if (mCamera.isSdMissing()) {
            result = mNoCard;
        } else {
            result = String.valueOf(count);
        }

        return result;
    }

    /**
     * Is the SD card missing?
     *
     * @return Boolean true if there is no SD card detected.
     */
    public boolean isSDMissing() {
        return mCamera.isSdMissing();
    }

    /**
     * @return true if secondary camera sd is missing, otherwise false.
     */
    @Deprecated
    public boolean isSecondarySDMissing() {
        // The secondary card counts as missing only when its available photo count equals the
        // SD_MISSING sentinel. Any other value, including 0, means a card is present.
        return mCamera.getSecondaryCameraAvailablePhotoCount() == SD_MISSING;
    }

    /**
     * Is the camera on?
     *
     * @return true if on, otherwise false.
     */
    public boolean isCameraOn() {
        return mCamera.isCameraOn();
    }

    /**
     * Is SD card full?
     *
     * @return true if card is full.
     */
    public boolean isSDFull() {
        return mCamera.isSdFull();
    }

    /**
     * Is sd card of secondary camera full? (dual hero only)
     *
     * @return true if sd card of secondary camera is full.
     */
    @Deprecated
    public boolean isSecondarySdFull() {
        return isSDFull(mCamera.getSecondaryCameraAvailablePhotoCount(),
                mCamera.getSecondaryCameraAvailableVideoMinutes());
    }

    private boolean isSDFull(long numImages, long numVideosMinutes) {

        // Full requires a card to be present and both remaining counts to be exactly zero. A
        // missing card is therefore never reported as full by this check, and a single non-zero
        // count keeps it from being full.
        return (!mCamera.isSdMissing()) && (numImages == 0)
                && (numVideosMinutes == 0);
    }

    /**
     * Checks if the shutter button should be enabled on UI in 3D mode; this applies to
     * dual-hero camera only.
     *
     * @return true if 3D is ready.
     */
    @Deprecated
    public boolean is3dReady() {
        return mCamera.is3dReady();
    }

    /**
     * Gets content on the SD card and displays relevant info based on camera
     * mode and whether the shutter is on.
     *
     * @return an SD card message or values such as 100.
     */
    public String getContentOnCard() {
        String result;

        // Only the SD error is handled here. A missing card falls through to the count helpers,
        // which return the no-card text themselves.
        if (mCamera.isSdError()) {
            result = mSdError;
        } else {
            result = getContentOnCard(mCamera.getMode(),
                    mCamera.getVideoOnCard(), mCamera.getPhotosOnCard(),
                    mCamera.getPhotosAvailable(),
                    mCamera.getVideoAvailable());
        }

        return result;
    }

    /**
     * Same as getContentOnCard method but uses secondary camera's state.
     * Gets content on the secondary SD card and displays relevant info based on
     * camera mode and whether the shutter is on. For dual hero only.
     *
     * @return the string.
     */
    @Deprecated
    public String getContentOnCardSecondary() {
        // In the secondary view, DualHero is shown as Photo, so that branch displays photo counts
        // instead of video counts.
        CameraModes mode = (mCamera.getMode() == CameraModes.DualHero) ? CameraModes.Photo
                : mCamera.getMode();
        // This overload takes the video count before the photo count, the reverse of
        // getContentOnCardDetail, so arguments must be passed in this order.
        return getContentOnCard(mode, mCamera.getSecondaryCameraStoredVideoCount(),
                mCamera.getSecondaryCameraStoredPhotoCount(),
                mCamera.getSecondaryCameraAvailablePhotoCount(),
                mCamera.getSecondaryCameraAvailableVideoMinutes());
    }

    private String getContentOnCard(CameraModes mode, long numVideosOnCard,
                                    long numPhotosOnCard,
                                    long numImagesAvailable, long numVideosMinutesAvailable) {
        String result,
                fullOrPhotos;

        // This is computed once before the switch so that all photo-like branches, and idle timer
        // modes, share the same full-or-count text.
        if (isSDFull(numImagesAvailable, numVideosMinutesAvailable)) {
            fullOrPhotos = mFull;
        } else {
            fullOrPhotos = getPhotosOnCard(numPhotosOnCard);
        }

        long selfTimerCount;
        switch (mode) {
            case Photo:
            case ContinuousShot:
            case Night:
            case Burst:
                result = fullOrPhotos;
                break;
            case Video:
            case DualHero:
            case VideoPlusPhoto:
            case VideoTimeLapse:
            case Looping:
                // While recording in a video mode, the playback timer replaces the card counts.
                // When idle, a full card takes priority over the video count.
                if (mCamera.isShutterOn()) {
                    result = getCountDownTimerAsString();
                } else {
                    if (isSDFull(numImagesAvailable, numVideosMinutesAvailable)) {
                        result = mFull;
                    } else {
                        result = getVideosOnCard(numVideosOnCard);
                    }
                }
                break;
            case Settings:
                result = "";
                break;
            case SelfTimer:
                if (mCamera.isShutterOn()) {
                    // While the self timer runs, only the multi-shot countdown is shown, without
                    // the photo count.
                    selfTimerCount = getCountDownTimer();
                    result = String.valueOf(selfTimerCount);
                } else {
                    result = fullOrPhotos;
                }
                break;
            case TimeLapse:
                if (mCamera.isShutterOn()) {
                    int selectedValue = mCamera.getSettingSelectedValue("30");
                    // A selected time-lapse value above 2 shows the live countdown next to the
                    // photo count. For example, a countdown of 7 and 12 photos gives "07 | 12".
                    // Values of 2 or less show the interval instead, e.g. "0.5 | 12" when the
                    // value is 0.
                    if (selectedValue > 2) {
                        selfTimerCount = getCountDownTimer();
                        result = String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC, selfTimerCount, numPhotosOnCard);
                    } else {
                        result = String.format(Locale.US, FORMAT_SELF_TIMER_STATIC, getTimeLapseSeconds(), numPhotosOnCard);
                    }
                } else {
                    result = fullOrPhotos;
                }
                break;
            case NightLapse:
                if (mCamera.isShutterOn()) {
                    // Night lapse always formats the countdown as a duration with minutes,
                    // followed by the photo count two digits wide.
                    String countDownTimer = GPTextUtil.getDurationString(getCountDownTimer(), GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES);
                    result = String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE, countDownTimer, numPhotosOnCard);
                } else {
                    result = fullOrPhotos;
                }
                break;
            default:
                result = fullOrPhotos;
        }

        return result;
    }

    /**
     * Similar to the getContentOnCard() method but provides more detailed information
     * about content on the SD card.
     */
    public String getContentOnCardExpanded() {
        return getContentOnCardDetail(mCamera.getMode(),
                mCamera.getPhotosOnCard(),
                mCamera.getVideoOnCard(), mCamera.getPhotosAvailable(),
                mCamera.getVideoAvailable());
    }

    /**
     * Similar to the getContentOnCard() method but provides more detailed information
     * about content on the SD card with status from secondary camera.
     */
    @Deprecated
    public String getSecondaryContentOnCardExpanded() {
        CameraModes mode = (mCamera.getMode() == CameraModes.DualHero) ? CameraModes.Photo
                : mCamera.getMode();
        // getContentOnCardDetail takes the photo count first, unlike getContentOnCard.
        return getContentOnCardDetail(mode,
                mCamera.getSecondaryCameraStoredPhotoCount(),
                mCamera.getSecondaryCameraStoredVideoCount(),
                mCamera.getSecondaryCameraAvailablePhotoCount(),
                mCamera.getSecondaryCameraAvailableVideoMinutes());
    }

    private String getContentOnCardDetail(CameraModes mode,
                                          long numPhotosOnCard, long numVideosOnCard, long numImagesAvailable,
                                          long numVideosMinutesAvailable) {
        String result;
        String photoString;
        String videoString;
        long secondsTimer;

        // SD error, then missing card, then full card take precedence over the mode, so none of
        // the mode-specific text appears in those states. The photo-count helpers below can then
        // assume a present, non-full card.
        if (mCamera.isSdError()) {
            result = mSdError;
        } else if (isSDMissing()) {
            result = mNoCard;
        } else if (isSDFull(numImagesAvailable, numVideosMinutesAvailable)) {
            result = mFull;
        } else {
            // photos on card / photos available
            photoString = getPhotosOnCard(numPhotosOnCard) + " / " + getPhotosAvailableDetail(
                    numImagesAvailable, numVideosMinutesAvailable);
            // The empty case labels fall through, so all four photo-like modes share the
            // photoString result. The five video-like modes below share the video count in the
            // same way.
            switch (mode) {
                case Burst:

                case Photo:

                case ContinuousShot:

                case Night:
                    result = photoString;
                    break;
                case Video:

                case DualHero:

                case VideoPlusPhoto:

                case VideoTimeLapse:

                case Looping:
                    videoString = getVideosOnCard(numVideosOnCard);
                    result = videoString;
                    break;
                case SelfTimer:
                    if (mCamera.isShutterOn()) {
                        secondsTimer = getCountDownTimer();
                        result = String.valueOf(secondsTimer);
                    } else {
                        result = photoString;
                    }
                    break;
                case TimeLapse:
                    if (mCamera.isShutterOn()) {
                        int selectedValue = mCamera.getSettingSelectedValue("30");
                        if (selectedValue > 2) {
                            secondsTimer = getCountDownTimer();
                            result = String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC, secondsTimer, numPhotosOnCard);
                        } else {
                            result = String.format(Locale.US, FORMAT_SELF_TIMER_STATIC, getTimeLapseSeconds(), numPhotosOnCard);
                        }
                    } else {
                        result = photoString;
                    }
                    break;
                case NightLapse:
                    if (mCamera.isShutterOn()) {
                        String countDownTimer = GPTextUtil.getDurationString(getCountDownTimer(),
                                GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES);
                        result = String.format(Locale.US, FORMAT_SELF_TIMER_DYNAMIC_NIGHT_LAPSE,
                                countDownTimer, numPhotosOnCard);
                    } else {
                        result = photoString;
                    }
                    break;
                case Settings:
                    result = "";
                    break;
                default:
                    // Modes not listed show the countdown while the shutter is on and the photo
                    // summary otherwise, the same as SelfTimer.
                    if (mCamera.isShutterOn()) {
                        secondsTimer = getCountDownTimer();
                        result = String.valueOf(secondsTimer);
                    } else {
                        result = photoString;
                    }
            }

        }
        return result;
    }


    /**
     * Returns the camera battery level.
     *
     * @return int value used with battery image.
     */
    public int getCameraBatteryLevel() {
        return mCamera.getCameraBatteryLevel();
    }

    /**
     * Return battery text based on model.
     *
     * @return battery text.
     */
    public String getCameraBatteryText() {
        if (mCamera.getModel() == 1) {
            return getCameraBatteryTextHero2();
        } else {
            return getCameraBatteryTextMavericks();
        }
    }

    private String getCameraBatteryTextMavericks() {
        String batteryText;
        // Raw levels 0 to 3 are coarse steps shown as 10, 40, 70 and 100 percent. Level 4 shows
        // the charging text, and any other value, including negatives, shows the unknown text.
        switch (mCamera.getCameraBatteryLevelRaw()) {
            case 0:
                batteryText = String.format(Locale.US, FORMAT_CAM_BATTERY, 10);
                break;
            case 1:
                batteryText = String.format(Locale.US, FORMAT_CAM_BATTERY, 40);
                break;
            case 2:
                batteryText = String.format(Locale.US, FORMAT_CAM_BATTERY, 70);
                break;
            case 3:
                batteryText = String.format(Locale.US, FORMAT_CAM_BATTERY, 100);
                break;
            case 4:
                batteryText = mContext.getString(R.string.charging);
                break;
            default:
                batteryText = mContext.getString(R.string.unknown);
                break;
        }
        return batteryText;
    }

    private String getCameraBatteryTextHero2() {
        int percent = mCamera.getCameraBatteryLevelRaw();
        // Bit 7 of the raw level is the charging flag and the low seven bits are the percentage.
        // For example, 0xC2 (194) is charging with 194 & 0x7f = 66, which shows as "Charging
        // (66%)". When bit 7 is clear, the raw value is printed unmasked.
        boolean charging = (percent & 0x80) != 0;
        if (charging) {
            return String.format(Locale.US, FORMAT_CAM_BATTERY_CHARGING, percent & 0x7f);
        } else {
            return String.format(Locale.US, FORMAT_CAM_BATTERY, percent);
        }
    }

    /**
     * Gets the bac pac battery text.
     *
     * @return battery text.
     */
    public String getBacPacBatteryText() {
        int batteryLevelRaw = mCamera.getBacPacBatteryLevel();
        String batteryText = "";
        // 0xFF and 0xFD both mean charging and 0xFE means running on camera power. Every other
        // value is printed as a percentage without range checking, so 0xFC would show as "252%".
        if (batteryLevelRaw == 0xFF || batteryLevelRaw == 0xFD) {
            batteryText = mContext.getString(R.string.charging);
        } else if (batteryLevelRaw == 0xFE) {
            batteryText = "Using Camera Power";
        } else {
            batteryText = batteryLevelRaw + "%";
        }
        return batteryText;
    }

    private int getCountDownTimer() {
        return mCamera.getMultiShotCountdown();
    }

    /**
     * @return string format of the countdown timer based on the hours, minutes, seconds.
     */
    public String getCountDownTimerAsString() {
        return getCountDownTimerAsString(false);
    }

    /**
     * Get the count down timer as a string.
     *
     * @param viewExpanded is view expanded.
     * @return countdown timer as a string
     */
    public String getCountDownTimerAsString(boolean viewExpanded) {
        String result;
        int countDownTimer = mCamera.getPlayBackPosition();

        // The compact view uses the minutes-only format only for values below 3600. The expanded
        // view, or any value of 3600 or more, always includes hours, so 3600 itself switches
        // format.
        if ((countDownTimer < 3600) && !viewExpanded) {
            result = GPTextUtil.getDurationString(countDownTimer,
                    GPTextUtil.TimeFormat.ALWAYS_INCLUDE_MINUTES);
        } else {
            result = GPTextUtil.getDurationString(countDownTimer,
                    GPTextUtil.TimeFormat.ALWAYS_INCLUDE_HOURS);
        }
        return result;
    }

    /**
     * Splits the given value into units of 60 and the remainder and formats both.
     *
     * @param totalMinutes value to split, in minutes.
     * @param format       the formatting that should be applied to the two values
     * @return formatted value, or an empty string on error.
     */
    private String conversionVideo(long totalMinutes, String format) {
        // The value is narrowed to int before splitting, so anything outside int range wraps
        // first. It is then split into a quotient and a remainder by 60. For example, 125 gives 2
        // and 5, which formats as "2H 05" with FORMAT_VIDEO_REMAINING or "02:05" with
        // FORMAT_VIDEO_REMAINING_DETAIL.
        int minutes = (int) totalMinutes;
        int hours;
        int minutesInHour;
        String formatted = "";
        // Any exception from the arithmetic or from formatting is printed and swallowed, so the
        // caller gets an empty string rather than an exception.
        try {
            hours = minutes / 60;
            minutesInHour = minutes % 60;
            formatted = String.format(Locale.US, format, hours, minutesInHour);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Get the amount of free space in bytes on the sd card.
     *
     * @return free space on sdcard.
     */
    public long getFreeSpaceBytes() {
        // Converts a kilobyte count to bytes with long arithmetic. For example, 2048 becomes
        // 2,097,152.
        return mCamera.getRemainingSpace() * 1024L;
    }

    private boolean isBatteryLow(int batteryLevel) {
        // Any level of 0 or below counts as low.
        return batteryLevel <= 0;
    }
}
