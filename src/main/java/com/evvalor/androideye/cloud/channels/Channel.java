package com.evvalor.androideye.cloud.channels;

import android.content.Context;
import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Strings;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.androideye.cloud.user.SharedVideosRequest;
import com.evvalor.cloudsdk.NotAuthorizedException;

import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel {

	public String name;
	public String identifier;
	public String tag;
	public String techsmithID;
	public String placeHolderThumbnailName;
	public String placeHolderThumbnailURL;
	/**
	 * -1 means the length has not been worked out yet. getCacheLength sets it once, so later
	 * changes to techsmithID, identifier or tag do not change it.
	 */
	private long cacheLengthMillis = -1;
	public boolean useStaticThumbnail;
	public String categoryGlyphName;
	public String categoryGlyphURL;

	// No-arg constructor for Jackson
	public Channel() {}

	public Channel(String name, String identifier, String placeHolderThumbnailName) {
		this.name = name;
		this.identifier = identifier;
		this.placeHolderThumbnailName = placeHolderThumbnailName;
	}

	/**
	 * Combines the channel's identifier, tag and techsmithID into one key,
	 * with spaces and line breaks removed.
	 * 
	 * @return a key used to identify the channel
	 */
	public String getVideoItemCacheKey() {
		// Null parts add nothing, and no separator is inserted. For example, identifier "my tag"
		// with null tag and techsmithID gives "mytag".
		String rawKey = Strings.nullToEmpty(identifier) + Strings.nullToEmpty(tag) + Strings.nullToEmpty(techsmithID);
		String cacheKey = rawKey.replace(" ", "").replace("\n", "").replace("\r", "");
		return cacheKey;
	}

	/**
	 * Length is in milliseconds: 30 seconds for user, "latest" and tag
	 * channels, 30 minutes otherwise.
	 * 
	 * @return cache length in milliseconds
	 */
	public long getCacheLength() {
		// The first call fixes the value for the life of this object.
		if (cacheLengthMillis == -1) {
			cacheLengthMillis = TimeUnit.MINUTES.toMillis(30);
			// The order matches getVideoList and launch: a techsmithID wins over identifier and
			// tag.
			if (!Strings.isNullOrEmpty(techsmithID)) {
				cacheLengthMillis = TimeUnit.SECONDS.toMillis(30);
			} else if ("latest".equals(identifier)) {
				cacheLengthMillis = TimeUnit.SECONDS.toMillis(30);
			} else if (!Strings.isNullOrEmpty(tag)) {
				cacheLengthMillis = TimeUnit.SECONDS.toMillis(30);
			}
		}
		return cacheLengthMillis;
	}

	/**
	 * A non-empty techsmithID takes priority over identifier. When both are null or empty there is
	 * nothing to fetch, and this throws IllegalStateException.
	 */
	public VideoListResult getVideoList(Context context) throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
		Bundle queryParams = new Bundle();
		queryParams.putInt("top", 1);
		if (!Strings.isNullOrEmpty(techsmithID)) {
			// A user's shared videos
			return new SharedVideosRequest()
				.fetchSharedVideos(AndroidEyeApplication.getAuthAccount(), techsmithID, queryParams);
		} else if (!Strings.isNullOrEmpty(identifier)) {
			// This is a public channel
			queryParams.putString("tag", identifier);
			return VideoListService.fetchList("public", queryParams);
		}
		throw new IllegalStateException("!");
	}

	/**
	 * Uses the same precedence as getVideoList. Throws IllegalArgumentException when both
	 * techsmithID and identifier are null or empty.
	 */
	public void launch(Context context) {
		if (!Strings.isNullOrEmpty(techsmithID)) {
			// A user's shared videos
			MissionControl.launchUserVideos(context, techsmithID, name);
		} else if (!Strings.isNullOrEmpty(identifier)) {
			// This is a public channel
			MissionControl.launchTaggedVideos(context, identifier, name);
		} else {
			throw new IllegalArgumentException("Couldn't launch channel!");
		}
	}

}
