/*
 * Converts a GpCameraMedia into the caller's own media type.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

public interface ICameraMediaFactory<TCameraMedia> {
	TCameraMedia createCameraMedia(GpCameraMedia media);
}
