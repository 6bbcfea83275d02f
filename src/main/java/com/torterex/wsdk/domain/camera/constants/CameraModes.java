package com.torterex.wsdk.domain.camera.constants;

/**
 * Represents the Modes of the Camera the Service can operate on.
 */
public enum CameraModes {
    /**
     * CameraFields.Mode carries this enum as an integer value, so reordering or inserting
     * constants may change what existing values mean.
     */
    Unknown,

    // Video Modes
    Video,
    VideoPlusPhoto,
    VideoTimeLapse,
    Looping,

    // Photo Mode
    Photo,

    // Multishot Modes
    ContinuousShot,
    Night,
    Burst,
    TimeLapse,
    NightLapse,
    SelfTimer,

    @Deprecated
    DualHero,

    // Other Modes
    Settings,
    Playback;

    /**
     * Some modes share {@link ScDataSource#VIDEOS_PHOTO_MODE} so to make things easier define a higher level grouping.
     */
    public enum ModeGroup {
        None,
        Video,
        Photo,
        Multishot,
        Broadcast,
        Playback,
        Setup
    }
}
