/*
 * Extends Asset with local cache bookkeeping and a reflective copy of public fields from a fetched
 * Asset.
 */
package com.evvalor.androideye.cloud.assets;

import com.evvalor.cloudsdk.assets.Asset;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class CachedAsset extends Asset {

	/**
	 * The value -1 marks an asset not yet inserted; CloudAssetManager's callback tests for it.
	 */
	public long rowId = -1;
	public long downloadId = -1;
	public String localPath;
	public long lastUpdated;

	/**
	 * Copies every public non-final field of other's runtime class, inherited ones included,
	 * except names in excludes; a field absent from this class makes set throw, which is rethrown
	 * unchecked.
	 */
	public void copyFieldsFrom(Asset other, String... excludes) {
		List<String> exclusions = Arrays.asList(excludes);
		try {
			Field[] copyableFields = other.getClass().getFields();
			for (Field field : copyableFields) {
				if (! exclusions.contains(field.getName())
					&& ! Modifier.isFinal(field.getModifiers())) {
					field.set(this, field.get(other));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
