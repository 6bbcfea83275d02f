/*
 * Names the media fields whose values are booleans, each usable as an ICameraMediaFieldEnum key.
 */
package com.torterex.wsdk.domain.camera.operation.media.model.mediaFields;

public enum CameraMediaBooleanField implements ICameraMediaFieldEnum {
    Clip,
    WDR,
    HasProtuneAudio,
    HasRaw,
    HasMetadata,
    Uploaded,
    EIS,                                        // Electronic Image Stabilization
    Transcode,
}
