/*
 * Checks a camera command string against the camera's current state before it is sent, and either
 * lets it pass or returns a bounce with a readable reason. analyze picks one private check per
 * known command, and each check reads state from the CameraFacade. Any command not listed passes
 * unchecked. Results are immutable BouncerResult values, and every success returns the shared
 * PASS.
 */
package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.constants.CameraModes;

public class CommandBouncerDefault {
    /**
     * IsBounced true means the command should be withheld. The one-argument constructor always
     * builds a bounced result, and PASS is the only non-bounced value created in this class.
     */
    public static class BouncerResult {
        static final BouncerResult PASS = new BouncerResult(false, "");

        public final boolean IsBounced;
        public final String Message;

        public BouncerResult(final String message){
            this(true, message);
        }

        public BouncerResult(final boolean isBounced, final String message){
            IsBounced = isBounced;
            Message = message;
        }
    }

    /**
     * command must not be null, because a switch on a null String throws NullPointerException.
     * Matching is exact and case-sensitive, so "gpcamera_shutter" falls through to PASS.
     */
    public BouncerResult analyze(final String command, final CameraFacade camera){
        switch (command) {
            // media commands
            case "GPCAMERA_MEDIA_LIST":
            case "GPCAMERA_MEDIA_METADATA":
                return processMediaEnabled(camera);
            case "GPCAMERA_DELETE_ALL_FILES_ID":
            case "GPCAMERA_DELETE_FILE_ID":
            case "GPCAMERA_DELETE_LAST_FILE_ID":
                // Delete commands run both checks in order. A media bounce is returned first, so
                // unavailable media is reported even when the SD card is also missing.
                final BouncerResult mediaEnabledResult = processMediaEnabled(camera);
                if(mediaEnabledResult.IsBounced)
                    return mediaEnabledResult;
                return processDelete(camera);

            // shutter
            case "GPCAMERA_SHUTTER":
                return processShutterCommand(camera);
            // Hi-Light
            case "GPCAMERA_TAG_MOMENT":
                return processHiLightCommand(camera);
            case "GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT":
                return processHiLightDuringPlaybackCommand(camera);

            // change mode
            case "GPCAMERA_MODE":
            case "GPCAMERA_SUBMODE":
            case "GPCAMERA_CHANGE_SETTING": //This one is for settings
                return checkControlsEnabled(camera);

            case "GPCAMERA_PREVIEW_ENABLED":
                return processPreviewEnabled(camera);
        }
        return BouncerResult.PASS;
    }

    private BouncerResult processMediaEnabled(final CameraFacade camera){
        if(!camera.isMediaAvailable())
            return new BouncerResult("Cannot process Media commands right now.  Check CameraFacade#isMediaAvailable.");
        return BouncerResult.PASS;
    }

    private BouncerResult processPreviewEnabled(final CameraFacade camera){
        if(!camera.isCameraReadyForPreview())
            return new BouncerResult("Can't process Preview Enabled right now.  Check CameraFacade#isCameraReadyForPreview");
        return BouncerResult.PASS;
    }

    private BouncerResult processDelete(final CameraFacade camera){
        if(camera.isSDMissing())
            return new BouncerResult("Sd Card isn't currently inserted.  Camera must have an Sd Card in order to process delete commands");
        return BouncerResult.PASS;

    }

    /**
     * Tag-moment requires the shutter on, while the playback Hi-Light requires it off, so in any
     * given state at most one of the two Hi-Light commands passes.
     */
    private BouncerResult processHiLightCommand(final CameraFacade camera){
        if(!camera.isShutterOn())
            return new BouncerResult(true, "Camera must be recording in order to send Hi-Light the current moment.  For Hi-Lighting vidoes already on Sd Card, see GpMediaGateway#createHiLight");
        return BouncerResult.PASS;
    }

    private BouncerResult processHiLightDuringPlaybackCommand(final CameraFacade camera){
        if(camera.isShutterOn()){
            return new BouncerResult("Can't HiLight a file on the Sd Card while camera is recording.  To Hi-Light the current moment in the video that is being actively recorded, see GpControlGateway#hiLightMoment");
        }
        return BouncerResult.PASS;
    }

    private BouncerResult processShutterCommand(final CameraFacade camera){
        // Settings mode is tested first, so in that mode its message is returned even when the
        // shutter is also unavailable.
        if(camera.getMode() == CameraModes.Settings)
            return new BouncerResult(true, "Unable to send shutter command while camera is in Settings mode.");

        if(!camera.isShutterAvailable())
            return new BouncerResult(true, "Camera unable to process the shutter command. Check CameraFacade#isShutterAvailable before sending command.");

        return BouncerResult.PASS;
    }

    /**
     * Mode, submode and setting-change commands all share this check, so the message speaks of a
     * mode change even for GPCAMERA_CHANGE_SETTING.
     */
    private BouncerResult checkControlsEnabled(final CameraFacade camera){
        if(!camera.isControlsAvailable()){
            return new BouncerResult(true, "Camera unable to process the mode change command. Check CameraFacade#isControlsAvailable before sending command.");
        }
        return BouncerResult.PASS;
    }

}
