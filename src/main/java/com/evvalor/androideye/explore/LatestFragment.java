/*
 * Lists public videos in a grid, newest first. It loads newer items on a top refresh and older
 * items when paging at the bottom. Each request is bounded by the upload time of the first or last
 * item already shown. Each callback removes returned items that would overlap that bound and only
 * then passes the result to its base callback. The tag filter comes from
 * TaggedExploreFragment.buildArgs.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.task.Outcome;

import java.util.Iterator;

public class LatestFragment extends TaggedExploreFragment implements
    TagsMenu.TagSelectionListener
{

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    View result = super.onCreateView(inflater, container, savedState);
    int columnCount = getResources().getInteger(R.integer.explore_cols);
    ExploreAdapter adapter = new ExploreAdapter("Latest", columnCount);
    getRecyclerView().setAdapter(adapter);
    // Uses the same column count as the adapter so the adapter's layout and the grid agree.
    getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
    return result;
  }

  @Override
  protected void loadVideos(LoaderType orientation)
  {
    ExploreAdapter ea = getAdapter();

    if (ea == null)
    {
      // With no adapter there is nowhere to put results, so nothing is requested.
      return;
    }

    if (orientation == LoaderType.TOP)
    {
      Bundle args = buildArgs("public");
      if (!ea.getItems().isEmpty())
      {
        // Item 0 is the newest shown, so only videos uploaded after it are requested; with an
        // empty list the refresh is unbounded.
        args.putLong("newer_than", ea.getItem(0).getUploadDateAsUnixTimestamp());
      }
      LoadTask loadTask = new LoadTask(args);
      loadTask.setCallback(new NewerVideosCallback());
      loader.execute(loadTask);
    }
    else
    {
      Bundle args = buildArgs("public");
      if (!ea.getItems().isEmpty())
      {
        // The last item is the oldest shown, so the next page starts before its upload time.
        args.putLong("older_than", ea.getItem(ea.getItems().size() - 1)
            .getUploadDateAsUnixTimestamp());
      }

      if (!getPages().hasMore())
      {
        ea.setLoadingMore(true);
      }

      LoadTask loadTask = new LoadTask(args);
      loadTask.setCallback(new OlderVideosCallback());
      loader.execute(loadTask);
    }

  }

  /**
   * Drops returned items uploaded at or before the current first item. For example, with the first
   * item at 1000 and results at 1200, 1000 and 900, only 1200 is kept. The result list is edited
   * in place before super applies it.
   */
  private class NewerVideosCallback extends RefreshResultCallback
  {
    @Override
    public void onResult(Outcome<VideoListResult> result)
    {
      ExploreAdapter ea = getAdapter();

      // On failure or with an empty adapter, the result goes to super unfiltered.
      if (result.isSuccess() && ea != null && !ea.getItems().isEmpty())
      {
        VideoItem item = ea.getItem(0);
        Iterator<VideoItem> iterator = result.value.items.iterator();
        while (iterator.hasNext())
        {
          VideoItem videoItem = iterator.next();
          if (videoItem.getUploadDateAsUnixTimestamp() <= item.getUploadDateAsUnixTimestamp())
          {
            iterator.remove();
          }
        }
      }

      super.onResult(result);
    }
  }

  /**
   * Drops returned items uploaded at or after the current last item. For example, with the last
   * item at 500 and results at 500 and 450, only 450 is kept.
   */
  private class OlderVideosCallback extends PagedResultCallback
  {
    @Override
    public void onResult(Outcome<VideoListResult> result)
    {
      ExploreAdapter ea = getAdapter();

      if (result.isSuccess() && ea != null && !ea.getItems().isEmpty())
      {
        VideoItem item = ea.getItem(ea.getItems().size() - 1);
        Iterator<VideoItem> iterator = result.value.items.iterator();
        while (iterator.hasNext())
        {
          VideoItem videoItem = iterator.next();
          if (videoItem.getUploadDateAsUnixTimestamp() >= item.getUploadDateAsUnixTimestamp())
          {
            iterator.remove();
          }
        }
      }

      super.onResult(result);
    }
  }

  @Override
  public String getSourceName()
  {
    // Reported as the source with tag-search analytics in TaggedExploreFragment.setTag.
    return "latest";
  }

}
