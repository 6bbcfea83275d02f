/*
 * Built-in channel whose preview comes from the "mostviewed" video list and whose tap is handed to
 * MissionControl.showLeaderboard. Its title comes from a string resource and its placeholder from
 * the drawable named in the constructor.
 */
package com.evvalor.androideye.channels;

import android.content.Context;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.channels.Channel;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;

public class LeaderboardChannel extends Channel
{
	public LeaderboardChannel(Context context)
	{
		super(context.getString(R.string.channel_leaderboard),
				"leaderboard"/*channelIdentifier*/,
				"channels_leaderboard_thumbnail" /*Drawable name*/);
	}

	@Override
	public VideoListResult getVideoList(Context context)
	{
		// Passes 1 under the "top" key. ChannelViewHolder shows only the first item of whatever
		// list comes back, and a failed fetch reaches its onError.
		return VideoListService.fetchList("mostviewed", BundleUtils.bundleOf("top", 1));
	}

	@Override
	public void launch(Context context)
	{
		MissionControl.showLeaderboard(context);
	}
}
