/*
 * Turns a list of VideoItem into RecyclerView rows. Every position inflates gallery_item and is
 * bound through RemoteVideoViewHolder, so there is only one row type and viewType is ignored.
 */
package com.evvalor.androideye.remote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.gallery.RemoteVideoViewHolder;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoAdapter extends RecyclerView.Adapter {

	private final List<VideoItem> videos;

	/**
	 * The caller's list is kept by reference, so changes the caller makes to it appear only after
	 * the adapter is notified.
	 */
	public RemoteVideoAdapter(ArrayList<VideoItem> videos) {
		this.videos = videos;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// This cast holds because onCreateViewHolder only ever returns RemoteVideoViewHolder.
		bindItemViewHolder((RemoteVideoViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public RemoteVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.gallery_item, parent, false);
		return new RemoteVideoViewHolder(v);
	}

	public void bindItemViewHolder(RemoteVideoViewHolder holder, int position) {
		VideoItem video = videos.get(position);
		holder.bind(video, "Map");
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}
}
