/*
 * Counterpart to ICameraMediaFactory whose implementations also receive the optional field maps
 * that GpCameraMediaWithFields stores.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

import androidx.collection.ArrayMap;

import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaBooleanField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerArrayField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerField;

/**
 * Creates camera media from a base media item plus optional boolean, integer and integer array fields.
 */
public interface ICameraMediaWithFieldsFactory<TCameraMedia> {
	/**
	 * The maps are ArrayMap, a subclass of SimpleArrayMap, so an implementation can pass them
	 * straight to a GpCameraMediaWithFields constructor.
	 */
	TCameraMedia createCameraMedia(GpCameraMedia media, ArrayMap<CameraMediaBooleanField, Boolean> optionalBooleans,
                                   ArrayMap<CameraMediaIntegerField, Integer> optionalIntegers,
                                   ArrayMap<CameraMediaIntegerArrayField, Integer[]> optionalIntegerArrays);
}
