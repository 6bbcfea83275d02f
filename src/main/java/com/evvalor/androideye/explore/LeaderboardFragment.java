/*
 * Shows the most-viewed videos, filtered by the tag when one is set. On phones in portrait, the
 * top three rows span the whole grid width. A top refresh removes any returned videos the adapter
 * already holds. Paging asks the server to skip as many items as are already loaded.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.task.Outcome;

public class LeaderboardFragment extends TaggedExploreFragment {

  @Override
  public void onViewCreated(View view, Bundle savedState) {
    super.onViewCreated(view, savedState);
    int columnCount = getResources().getInteger(R.integer.explore_cols);
    ExploreAdapter adapter = new LeaderboardAdapter(columnCount);
    getRecyclerView().setAdapter(adapter);
    GridLayoutManager layout = new GridLayoutManager(getActivity(), columnCount);
    // Tablets and landscape phones keep a uniform grid with no full-width leaders.
    if (!DeviceUtils.isTablet()
        && !DeviceUtils.isLandscape(getActivity()))
    {
      TopThreeSpanLookup spanLookup = new TopThreeSpanLookup(columnCount);
      layout.setSpanSizeLookup(spanLookup);
      adapter.setTopSpan(3);
    }
    getRecyclerView().setLayoutManager(layout);
  }

  @Override
  protected CharSequence getTitle()
  {
    // Same tag title format as TaggedExploreFragment, but labelled with channel_leaderboard
    // instead of channel_latest.
    if (!StringUtils.isBlank(tag))
    {
      return getString(
          R.string.explore_videos_unavailable_for_tag,
          tag,
          getString(R.string.channel_leaderboard));
    }

    return super.getTitle();
  }

  @Override
  protected void loadVideos(LoaderType type)
  {
    if (type == LoaderType.TOP)
    {
      LoadTask loadTask = new LoadTask(buildArgs("mostviewed"));
      loadTask.setCallback(new RemoveExistingLeaderboardCallback());
      loader.execute(loadTask);
    }
    else
    {
      ExploreAdapter adapter = getAdapter();
      if (adapter != null)
      {
        adapter.setLoadingMore(true);

        // Passes the number of items already held as the skip value, e.g. 30 items loaded means
        // the next page skips 30.
        Bundle args = buildArgs("mostviewed",
            "skip", adapter.getItems().size());
        LoadTask loadTask = new LoadTask(args);
        loadTask.setCallback(new PagedResultCallback());
        loader.execute(loadTask);
      }
    }
  }

  private class RemoveExistingLeaderboardCallback extends RefreshResultCallback
  {
    @Override
    public void onResult(Outcome<VideoListResult> result)
    {
      if (result.isSuccess())
      {
        ExploreAdapter adapter = getAdapter();
        if (adapter != null)
        {
          // List.removeAll matches by VideoItem.equals, so a refresh adds only videos not already
          // shown.
          result.value.items.removeAll(adapter.getItems());
        }
      }
      super.onResult(result);
    }
  }

  private static class TopThreeSpanLookup extends GridLayoutManager.SpanSizeLookup
  {
    private final int spanCount;

    public TopThreeSpanLookup(int spanCount)
    {
      this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position)
    {
      // Positions 0 to 2 take every span, so each sits alone on its row; with 2 columns they take
      // 2 spans and the rest take 1.
      if (position < 3)
      {
        return spanCount;
      }
      return 1;
    }
  }

  @Override
  public String getSourceName()
  {
    // Reported as the source with tag-search analytics.
    return "leaderboard";
  }

}
