/*
 * Shows featured content in a grid sized by staff_picks_cols, with no tag filter since it extends
 * ExploreFragment directly. A top refresh removes videos already shown. Paging skips the adapter's
 * current item count.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.task.Outcome;

public class StaffPicksFragment extends ExploreFragment
{
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    View result = super.onCreateView(inflater, container, savedInstanceState);

    int columnCount = getResources().getInteger(R.integer.staff_picks_cols);

    StaffPicksAdapter adapter = new StaffPicksAdapter(columnCount);
    getRecyclerView().setAdapter(adapter);
    getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

    return result;
  }

  @Override
  protected void loadVideos(LoaderType type)
  {
    // A LoaderType other than TOP or BOTTOM loads nothing.
    if (type == LoaderType.TOP)
    {
      Bundle args = buildArgs("featured_content");
      LoadTask loadTask = new LoadTask(args);
      loadTask.setCallback(new RemoveExistingStaffPicksCallback());
      loader.execute(loadTask);
    }
    else if (type == LoaderType.BOTTOM)
    {
      ExploreAdapter adapter = getAdapter();
      if (adapter != null)
      {
        // Skips adapter.getItemCount(), unlike the leaderboard, which uses getItems().size().
        Bundle args = buildArgs("featured_content",
            "skip", adapter.getItemCount());

        adapter.setLoadingMore(true);
        LoadTask loadTask = new LoadTask(args);
        loadTask.setCallback(new PagedResultCallback());
        loader.execute(loadTask);
      }
    }
  }

  private class RemoveExistingStaffPicksCallback extends RefreshResultCallback
  {
    @Override
    public void onResult(Outcome<VideoListResult> result)
    {
      if (result.isSuccess())
      {
        ExploreAdapter adapter = getAdapter();
        if (adapter != null)
        {
          // removeAll matches by VideoItem.equals, so only new staff picks are added on refresh.
          result.value.items.removeAll(adapter.getItems());
        }
      }
      super.onResult(result);
    }
  }
}
