/*
 * Names the media fields whose values are single integers.
 */
package com.torterex.wsdk.domain.camera.operation.media.model.mediaFields;

public enum CameraMediaIntegerField implements ICameraMediaFieldEnum {
    HiLightCount,
    Duration,
}
