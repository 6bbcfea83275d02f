/*
 * Names the one media field whose value is an integer array.
 */
package com.torterex.wsdk.domain.camera.operation.media.model.mediaFields;

public enum CameraMediaIntegerArrayField implements ICameraMediaFieldEnum {
    HiLights,
}
