/*
 * Holds critique metadata as string properties, with typed readers and per-track keys for footage
 * path and video size. setVideoTrack writes a track's three keys. getVideoTrack reads them back
 * and falls back to the global VideoWidth and VideoHeight keys when a per-track size is missing or
 * not positive.
 */
package com.evvalor.androideye.critique;

import java.util.Locale;
import java.util.Properties;

public class CritiqueInfo extends Properties {

	private static final long serialVersionUID = -1882510656734223131L;

	/**
	 * A missing key reaches parseLong as null and throws NumberFormatException, as non-numeric
	 * text does.
	 */
	public long getLong(String key) {
		return Long.parseLong(getProperty(key));
	}

	public Integer getIntOrDefault(String key, Integer defaultValue) {
		try {
			String value = getProperty(key);
			return value != null ? Integer.parseInt(value) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

    /**
     * Unlike getIntOrDefault, a missing key also gives null, because parseInt(null) throws
     * NumberFormatException.
     */
    public Integer getInt(String key) {
        try {
            return Integer.parseInt(getProperty(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

	/**
	 * Appends the one-based index, so track 1 with key VideoWidth gives VideoWidth2.
	 */
	private String indexedKey(String key, int trackIndex) {
		return String.format(Locale.getDefault(), "%s%d", key, trackIndex + 1);
	}

	/**
	 * Only track 0 keeps the bare path key, while width and height keys always get a suffix, so
	 * track 0 uses OriginalFootagePath together with VideoWidth1.
	 */
	private String originalPathKey(int trackIndex) {
		return (trackIndex == 0) ? "OriginalFootagePath" : indexedKey("OriginalFootagePath", trackIndex);
	}

	private String widthKey(int trackIndex) {
		return indexedKey("VideoWidth", trackIndex);
	}

	private String heightKey(int trackIndex) {
		return indexedKey("VideoHeight", trackIndex);
	}

	public void setVideoTrack(String path, int trackIndex, int width, int height) {
		setProperty(originalPathKey(trackIndex), path);
		setProperty(widthKey(trackIndex), "" + width);
		setProperty(heightKey(trackIndex), "" + height);
	}

	public VideoTrack getVideoTrack(int trackIndex) {
		String path = getProperty(originalPathKey(trackIndex));
		Integer width = getIntOrDefault(widthKey(trackIndex), -1);
		Integer height = getIntOrDefault(heightKey(trackIndex), -1);

		if (width<=0) {
		    // the per-track values might not exist, so fall back to the global size values
            width = getInt("VideoWidth");
        }
        if (height<=0) {
            height = getInt("VideoHeight");
        }

		// Returns null when either size has no usable per-track value and no readable global
		// value; the path itself may still be null.
		if (width != null && height != null) {
					return new VideoTrack(path, width, height);

		}
		return null;
	}

	public class VideoTrack {

		public String path;
		public int width;
		public int height;

		VideoTrack(String path, int width, int height) {
			this.path = path;
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return String.format(Locale.getDefault(), "%s [%dx%d]", this.path, this.width, this.height);
		}

	}

}
