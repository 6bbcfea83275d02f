/*
 * Adds a search menu to the explore list; its current tag, searchTag, narrows what the loaders
 * fetch. The tag comes from one of two places. One is the search_term argument, applied to the
 * menu once and then removed. The other is saved state, copied back into search_term so the next
 * menu creation applies it again. Picking a different tag resets results, logs a search event and
 * starts a fresh BOTTOM load, and createBundle then adds the tag to each loader's arguments.
 * Subclasses supply getSource for the analytics event.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Objects;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.androideye.analytics.AnalyticsEvent;

public abstract class SearchableExploreFragment extends ExploreFragment implements
                                                                                           SearchTagListener
{
    protected String searchTag;
    private SearchMenu searchMenu;

    public SearchableExploreFragment()
    {
        // An arguments bundle exists from construction, so the later put and remove calls on
        // getArguments need no null check.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null)
        {
            searchTag = savedInstanceState.getString("tag");
            getArguments().putString("search_term", searchTag);
        }
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("tag", searchTag);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Each time the menu is prepared, a non-empty tag is written back into the search query.
        if (!StringUtils.isEmpty(searchTag))
        {
            searchMenu.setQuery(searchTag, true);
        }
    }

    @Override
    protected CharSequence getEmptyText()
    {
        if (!StringUtils.isEmpty(searchTag))
        {
            // The empty-list text names the tag together with the latest channel label.
            return getString(R.string.explore_videos_unavailable_for_tag,
                             searchTag,
                             getString(R.string.channel_latest));
        }
        else
        {
            return super.getEmptyText();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // A new SearchMenu is built each time the menu is created, with this fragment as its tag
        // listener.
        searchMenu = new SearchMenu(getActivity(), menu, inflater, this);
        applySearchTermArgument(searchMenu);
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            MenuUtils.tint(menu, ThemeUtils.getColor(activity, android.R.attr.textColorPrimary));
        }
    }

    private void applySearchTermArgument(SearchMenu menu)
    {
        String search = BundleUtils.getString(getArguments(), "search_term");
        if (search != null)
        {
            menu.setQuery(search, true);
            // Removing the argument keeps a later menu rebuild from setting this query again.
            getArguments().remove("search_term");
        }
    }

    @Override
    protected Bundle createBundle(String endpoint, Object... params)
    {
        Bundle loaderArgs = super.createBundle(endpoint, params);
        // Loads without a tag get no "tag" key and stay unfiltered.
        if (!StringUtils.isEmpty(searchTag))
        {
            loaderArgs.putString("tag", searchTag);
        }
        return loaderArgs;
    }

    @Override
    public void onTagSelected(String tag)
    {
        // Objects.equal handles null, so choosing the current tag again, or null twice, does
        // nothing.
        if (!Objects.equal(searchTag, tag))
        {
            searchTag = tag;
            resetResults();
            Analytics.logEvent(AnalyticsEvent.SEARCH,
                        "name", tag, "source", getSource());
            ExploreAdapter adapter = getAdapter();
            if (adapter != null)
            {
                // Old items are cleared before the spinner starts and the BOTTOM load runs, so the
                // first page for the new tag is not appended to the old results.
                adapter.clearItems();
            }
            getRefresher().setRefreshing(true, false);
            loadPage(LoaderType.BOTTOM);
        }
    }

    public abstract String getSource();
}
