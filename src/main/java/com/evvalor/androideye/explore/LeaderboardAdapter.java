/*
 * Shows the leaderboard with its first three positions as the leader view type. Those positions
 * get a first, second or third rank badge, and the rest get none. Every position is bound through
 * bindFeaturedItem, which also picks a wide or square aspect ratio.
 */
package com.evvalor.androideye.explore;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.gallery.GalleryItemBaseHolder;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DeviceUtils;

public class LeaderboardAdapter extends ExploreAdapter
{

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindFeaturedItem((GalleryItemBaseHolder) holder, position);
  }

  public LeaderboardAdapter(int columnCount)
  {
    super("Leaderboard", columnCount);
  }

  @Override
  public int getItemViewType(int position)
  {
    // Only a non-empty list gets leader rows; an empty list falls back to the base view type.
    if (!getItems().isEmpty() && position < 3)
    {
      return R.id.leader;
    }

    return super.getItemViewType(position);
  }

  @Override
  public void bindFeaturedItem(GalleryItemBaseHolder holder, int position)
  {
    super.bindFeaturedItem(holder, position);

    int labelId = getRankLabelResource(position);
    holder.positionBadge.setImageResource(labelId);
    // A 0 label, used for every position past the third, hides the badge.
    holder.positionBadge.setVisibility(labelId > 0 ? View.VISIBLE : View.GONE);

    // Leaders are 16:9 on phones; every other item, and every item on tablets, is square.
    if (getItemViewType(position) == R.id.leader && !DeviceUtils.isTablet())
    {
      holder.setAspectRatio(16f, 9f);
    }
    else
    {
      holder.setAspectRatio(1f, 1f);
    }
  }

  /**
   * Gets the resource id of the leaderboard label image for an item. The result
   * will be 0 if no image is available.
   */
  private int getRankLabelResource(int position)
  {
    // Maps positions 0, 1 and 2 to the three rank labels.
    if (position == 0)
    {
      return R.drawable.leaderboard_first_label;
    }
    if (position == 1)
    {
      return R.drawable.leaderboard_second_label;
    }
    if (position == 2)
    {
      return R.drawable.leaderboard_third_label;
    }

    return 0;
  }

}
