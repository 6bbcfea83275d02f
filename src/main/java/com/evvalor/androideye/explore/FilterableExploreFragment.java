/*
 * Adds tag filtering to the explore list. The base view gets a tag container, picked tags become
 * filters on the adapter, and the bubble strip shows them. setHasOptionsMenu in onCreate makes the
 * framework call onCreateOptionsMenu, where the adapter adds its filter menu and receives this
 * fragment as the picker listener. onTagAdded and onTagRemoved update the adapter's filter. The
 * container is shown while tags remain and is hidden once the adapter reports that none are
 * selected.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvalor.androideye.pickers.TagPickerListener;
import com.evvalor.androideye.views.TagBubbles;
import com.evvalor.androideye.views.TagBubblesListener;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ViewFinder;

public abstract class FilterableExploreFragment extends ExploreFragment implements
        TagPickerListener, TagBubblesListener
{
    protected ViewGroup tagsContainer;
    protected TagBubbles tagBubbles;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout list = ViewFinder.find(v, R.id.explore_header_list);
        // The container is inflated straight into the header list with attachToRoot true, so the
        // lookups below go through the root v. They must run after this line.
        inflater.inflate(R.layout.tags_container, list, true);
        tagsContainer = ViewFinder.find(v, R.id.tagsContainer);
        tagBubbles = ViewFinder.find(v, R.id.tags);
        tagBubbles.setListener(this);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        ExploreAdapter adapter = getAdapter();
        // The adapter may still be null at this point, and then no filter menu is added.
        if (adapter != null) {
            adapter.addFilterMenu(this, menu, inflater);
        }
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            MenuUtils.tint(menu, ThemeUtils.getColor(activity, android.R.attr.textColorPrimary));
        }
    }

    public TagBubbles getTagBubbles()
    {
        return tagBubbles;
    }

    public ViewGroup getTagsContainer()
    {
        return tagsContainer;
    }

    @Override
    public void onTagAdded(String tag)
    {
        ExploreAdapter adapter = getAdapter();
        if (adapter != null)
        {
            adapter.addFilter(tag);
        }
        // The container is shown even when there is no adapter to take the filter.
        tagsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTagRemoved(String tag)
    {
        ExploreAdapter adapter = getAdapter();
        if (adapter != null)
        {
            adapter.removeFilter(tag);

            // The container hides only when the last selected tag is removed and an adapter
            // exists. With a null adapter its visibility is left as it was.
            if (adapter.getSelectedTags()
                       .isEmpty())
            {
                tagsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTagsCleared()
    {
    }
}
