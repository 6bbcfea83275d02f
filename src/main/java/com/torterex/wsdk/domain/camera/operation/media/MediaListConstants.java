package com.torterex.wsdk.domain.camera.operation.media;

/**
 * Constants used to construct URLs, query key/values or path prefixes.
 */
class MediaListConstants {

    /**
     * %1$s is a positional format argument for the camera address, and the port is fixed at 8080.
     */
    static final String MEDIA_METADATA = "http://%1$s:8080/gp/gpMediaMetadata";

    static final String MEDIA_DCIM_ROOT = "http://%1$s:8080/videos/DCIM";

    /**
     * These are relative command paths with no host part.
     */
    static final String GPCONTROL_HILIGHT_VIDEO_BASE = "/command/storage/tag_moment/playback";
    static final String GPCONTROL_HILIGHT_PHOTO_BASE = "/command/storage/tag_moment/playback/photo";
}
