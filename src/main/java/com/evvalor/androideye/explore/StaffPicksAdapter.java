/*
 * Adapter for staff picks. Every item is shown at 16:9. When an item carries extra information,
 * its featured title and description are used as the toolbar title and subtitle.
 */
package com.evvalor.androideye.explore;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.gallery.GalleryItemBaseHolder;

import java.util.Map;

public class StaffPicksAdapter extends ExploreAdapter
{
  public StaffPicksAdapter(int columnCount)
  {
    super("Staff Picks", columnCount);
  }

  @Override
  public GalleryItemBaseHolder createItemViewHolder(
      ViewGroup parent,
      int viewType)
  {
    GalleryItemBaseHolder holder = super.createItemViewHolder(parent, viewType);
    // The ratio is fixed when the holder is created, so binding never changes it.
    holder.setAspectRatio(16f, 9f);
    return holder;
  }

  @Override
  public void bindFeaturedItem(GalleryItemBaseHolder holder, int position)
  {
    super.bindFeaturedItem(holder, position);

    // Positions at or past items.size() get only the base binding.
    if (position < items.size())
    {
      VideoItem item = getItem(position);
      Map<?, ?> additionalInformationMap = item.getAdditionalInformationMap();
      // With an empty map, the toolbar keeps whatever the base binding set. A missing key gives
      // null, which sets an empty title or subtitle.
      if (!additionalInformationMap.isEmpty())
      {
        holder.toolbar.setTitle((CharSequence) additionalInformationMap
            .get("featured_title"));
        holder.toolbar.setSubtitle((CharSequence) additionalInformationMap
            .get("featured_description"));
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindFeaturedItem((GalleryItemBaseHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createItemViewHolder(parent, viewType);
  }
}
