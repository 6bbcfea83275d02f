/*
 * Lists the videos a user has shared in a grid whose column count comes from resources, with tag
 * bubbles that mirror the adapter's selected tags. onCreateView builds the adapter, restores any
 * saved filter, and sets the tag container's visibility from the current tags. loadVideos fetches
 * 30 items at a time through SharedVideosTask for the owner id in the arguments. A TOP load runs
 * ascending from the first item into RefreshResultCallback; any other type runs descending from
 * the last item into PagedResultCallback.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvalor.androideye.cloud.user.SharedVideosTask;
import com.evvalor.androideye.cloud.user.SharedVideosRequest;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;

public class ViewUserFragment extends TagBubbleExploreFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        int colCount = getResources().getInteger(R.integer.explore_cols);
        ExploreAdapter adapter = new ExploreAdapter("Shared", colCount);
        // Every change to the selected tags is pushed to the bubbles, which keeps them in step
        // with the adapter's filter.
        adapter.getSelectedTagsObservable()
               .subscribe(getTagBubbles()::setTags);
        if (savedInstanceState != null)
        {
            // The filter saved under adapterFilter is restored before visibility is computed
            // below, so restored tags leave the container visible.
            Bundle adapterFilter = savedInstanceState.getBundle("adapterFilter");
            adapter.restoreFilter(adapterFilter);
        }

        getRecyclerView().setAdapter(adapter);

        getTagsContainer().setVisibility(adapter.getTags().isEmpty()
                                         ? View.GONE : View.VISIBLE);
        // The grid uses the same column count that was given to the adapter.
        getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), colCount));

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getChannelName());
    }

    @Override
    protected CharSequence getTitle()
    {
        ExploreAdapter adapter = getAdapter();
        // Until the adapter reports that it has loaded, the title shows user_videos_empty_text in
        // place of the base title.
        if (adapter != null && !adapter.isLoaded())
        {
            return getString(R.string.user_videos_empty_text);
        }
        else
        {
            return super.getTitle();
        }
    }

    @Override
    protected void loadVideos(LoaderType type)
    {
        ExploreAdapter adapter = getAdapter();
        if (adapter != null)
        {
            if (type == LoaderType.TOP)
            {
                // The TOP request runs ascending, anchored at the first item's VideoId. With an
                // empty list no "from" is sent.
                Bundle args = BundleUtils.bundleOf("take", 30,
                                                 "direction", SharedVideosRequest.Direction.ASCENDING);
                if (!adapter.getItems().isEmpty())
                {
                    args.putString("from", adapter.getItem(0).VideoId);
                }
                SharedVideosTask loader = new SharedVideosTask(getActivity(), args);
                loader.setOwnerId(getTechsmithId());
                loader.addListener(new RefreshResultCallback());
                // this.loader is the fragment's executor field, separate from the local task that
                // shares its name.
                this.loader.execute(loader);
            }
            else
            {
                if (!getPages().hasMore())
                {
                    adapter.setLoadingMore(true);
                }
                Bundle args = BundleUtils.bundleOf("take", 30,
                                                 "direction", SharedVideosRequest.Direction.DESCENDING);
                if (!adapter.getItems().isEmpty())
                {
                    // The bottom page is anchored at the last item's VideoId; for example, 30
                    // items give index 29.
                    args.putString("from", adapter.getItem(adapter.getItems().size() - 1).VideoId);
                }
                SharedVideosTask loader = new SharedVideosTask(getActivity(), args);
                loader.setOwnerId(getTechsmithId());
                loader.addListener(new PagedResultCallback());
                this.loader.execute(loader);
            }
        }
    }

    /**
     * Falls back to profile_default_name when the channel name extra is missing.
     */
    protected String getChannelName()
    {
        return BundleUtils.getString(getArguments(), "com.evvalor.androideye.extra.EXTRA_CHANNEL_NAME",
                                     getString(R.string.profile_default_name));
    }

    /**
     * The owner id comes from the arguments and is set on every shared-videos task.
     */
    protected String getTechsmithId()
    {
        return BundleUtils.getString(getArguments(), "com.evvalor.androideye.extra.EXTRA_TECHSMITH_ID");
    }

    /**
     * Nothing to do when the tag picker closes: each tag was applied as it was picked.
     */
    @Override
    public void onTagPickerDismissed()
    {
    }
}
