/*
 * Built-in channel whose preview comes from the "featured_content" video list and whose tap is
 * handed to MissionControl.showStaffPicks. Its title comes from a string resource and its
 * placeholder from the drawable named in the constructor.
 */
package com.evvalor.androideye.channels;

import android.content.Context;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.channels.Channel;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;

public class StaffPicksChannel extends Channel
{

	public StaffPicksChannel(Context context)
	{
		super(context.getString(R.string.channel_staffpicks),
				"staffpicks"/*channelIdentifier*/,
				"channels_staffpicks_thumbnail" /*Drawable name*/);
	}

	@Override
	public VideoListResult getVideoList(Context context)
	{
		// Passes 1 under the "top" key. ChannelViewHolder shows only the first item of whatever
		// list comes back, and a failed fetch reaches its onError.
		return VideoListService.fetchList("featured_content", BundleUtils.bundleOf("top", 1));
	}

	@Override
	public void launch(Context context)
	{
		MissionControl.showStaffPicks(context);
	}
}
