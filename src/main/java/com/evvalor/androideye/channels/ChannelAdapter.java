/*
 * Feeds the channels RecyclerView with section headers handled by SectionAdapter and with channel
 * rows. Only the R.id.adapter_item view type gets a ChannelViewHolder; the base class creates and
 * binds every other type, headers included.
 */
package com.evvalor.androideye.channels;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.adapters.SectionAdapter;
import com.evvalor.androideye.cloud.channels.Channel;
import com.evvalor.apps.coachseye.free.R;

class ChannelAdapter extends SectionAdapter<Channel>
{

	private final FragmentActivity activity;

	public ChannelAdapter(FragmentActivity activity)
	{
		super(R.layout.channel_header);
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
		case R.id.adapter_item:
			return new ChannelViewHolder(activity,
					LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false));

		default:
			return super.onCreateViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		if (holder instanceof ChannelViewHolder)
		{
			ChannelViewHolder mcHolder = (ChannelViewHolder)holder;
			Channel item = getTypedItem(position);
			mcHolder.bind(item);
		}
		else
		{
			super.onBindViewHolder(holder, position);
		}
	}

	/** Update visible items. */
	public void refresh()
	{
		// Rebinding every visible row lets each ChannelViewHolder reload its thumbnail once its
		// cache time has run out.
		notifyDataSetChanged();
	}

}
