/*
 * A camera media item with three sets of optional per-item values: booleans, integers and integer
 * arrays, each keyed by its own field type. The constructors either start from default core fields
 * or copy an existing GpCameraMedia, then copy the given maps in. The getField overloads read the
 * values back and return null for absent keys.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaBooleanField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerArrayField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerField;

public class GpCameraMediaWithFields extends GpCameraMedia {
	private final ArrayMap<CameraMediaBooleanField, Boolean> mOptionalBooleans = new ArrayMap<>();
	private final ArrayMap<CameraMediaIntegerField, Integer> mOptionalIntegers = new ArrayMap<>();
    private final ArrayMap<CameraMediaIntegerArrayField, Integer[]> mOptionalIntegerArrays = new ArrayMap<>();

    public GpCameraMediaWithFields(SimpleArrayMap<CameraMediaBooleanField, Boolean> booleanFields,
                                   SimpleArrayMap<CameraMediaIntegerField, Integer> integerFields,
                                   SimpleArrayMap<CameraMediaIntegerArrayField, Integer[]> integerArrayFields) {
		// Core fields stay at their defaults, such as an unset creation time and hasLrv true.
		init(booleanFields, integerFields, integerArrayFields);
	}

    public GpCameraMediaWithFields(GpCameraMedia core, SimpleArrayMap<CameraMediaBooleanField, Boolean> booleanFields,
            SimpleArrayMap<CameraMediaIntegerField, Integer> integerFields,
            SimpleArrayMap<CameraMediaIntegerArrayField, Integer[]> integerArrayFields) {
        super(core);
		init(booleanFields, integerFields, integerArrayFields);
	}

    private void init(SimpleArrayMap<CameraMediaBooleanField, Boolean> booleanFields,
            SimpleArrayMap<CameraMediaIntegerField, Integer> integerFields,
            SimpleArrayMap<CameraMediaIntegerArrayField, Integer[]> integerArrayFields) {
        // putAll copies the entries, so later changes to the caller's maps do not show here, but
        // each Integer[] value is the same array object the caller passed.
        mOptionalBooleans.putAll(booleanFields);
        mOptionalIntegers.putAll(integerFields);
        mOptionalIntegerArrays.putAll(integerArrayFields);
	}

	/**
	 * A key stored with a null value also yields null, so callers cannot tell it apart from an
	 * absent key.
	 */
	public Boolean getField(CameraMediaBooleanField field) {
		if (mOptionalBooleans.containsKey(field)) {
            return mOptionalBooleans.get(field);
        }

		return null;
	}

    public Integer getField(CameraMediaIntegerField field) {
        if (mOptionalIntegers.containsKey(field)) {
            return mOptionalIntegers.get(field);
        }

        return null;
    }

    public Integer[] getField(CameraMediaIntegerArrayField field) {
        if (mOptionalIntegerArrays.containsKey(field)) {
            return mOptionalIntegerArrays.get(field);
        }

        return null;
    }
}
