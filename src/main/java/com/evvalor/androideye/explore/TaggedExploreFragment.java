/*
 * Base for explore lists that can be filtered by one tag. The tag is added to every request in
 * buildArgs. It is kept across recreation through the saved state and the "search_term" argument.
 * It is selected in the TagsMenu when the options menu is built or prepared. setTag clears the
 * current results and loads again from the start whenever the tag changes.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Objects;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.analytics.Analytics;

public abstract class TaggedExploreFragment extends ExploreFragment implements
    TagsMenu.TagSelectionListener
{
  private TagsMenu   tagsMenu;

  /**
   * The tag that the user is searching for.
   */
  protected String   tag;

  public TaggedExploreFragment()
  {
    // Sets an empty bundle, so getArguments() returns a bundle even when the creator sets none.
    setArguments(new Bundle());
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {

    View v = super.onCreateView(inflater, container, savedInstanceState);

    if (savedInstanceState != null)
    {
      // Copies the saved tag back into "search_term", so setupSearchTerm selects it again when the
      // menu is rebuilt.
      tag = savedInstanceState.getString("tag");
      getArguments().putString("search_term", tag);
    }

    setHasOptionsMenu(true);

    return v;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // This key is read back in onCreateView.
    outState.putString("tag", tag);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    // Restore the search term if we have one.
    if (!StringUtils.isBlank(tag))
    {
      // tagsMenu is created in onCreateOptionsMenu, which runs before this.
      tagsMenu.selectTag(tag, true);
    }
  }

  @Override
  protected CharSequence getTitle()
  {
    if (!StringUtils.isBlank(tag))
    {
      return getString(
          R.string.explore_videos_unavailable_for_tag,
          tag,
          getString(R.string.channel_latest));
    }

    return super.getTitle();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);

    tagsMenu = new TagsMenu(getActivity(), menu, inflater, this);
    setupSearchTerm(tagsMenu);

    FragmentActivity activity = getActivity();
    if (activity != null)
    {
      int color = ThemeUtils.getThemeInt(activity, android.R.attr.textColorPrimary);
      // Tints the icons after TagsMenu has added its items.
      MenuUtils.tintIcons(menu, color);
    }
  }

  private void setupSearchTerm(TagsMenu tagMenu)
  {
    String path = BundleUtils.getString(getArguments(), "search_term");
    if (path != null)
    {
      // The argument is removed after use, so it is applied once; later menu rebuilds select the
      // tag from the field in onPrepareOptionsMenu.
      tagMenu.selectTag(path, true);
      getArguments().remove("search_term");
    }
  }

  @Override
  protected Bundle buildArgs(String category, Object... data)
  {
    Bundle bundle = super.buildArgs(category, data);
    if (!StringUtils.isBlank(tag))
    {
      // A blank tag leaves out the "tag" key, so the request is unfiltered.
      bundle.putString("tag", tag);
    }
    return bundle;
  }

  @Override
  public void setTag(String newTag)
  {
    // Objects.equal treats two nulls as equal, so setting the same tag again changes nothing and
    // logs no analytics.
    if (!Objects.equal(tag, newTag))
    {
      tag = newTag;

      // Reset the results.
      resetResults();

      Analytics.track(
          Events.Explore.TAG_SEARCH,
          "name", tag,
          "source", getSourceName());

      ExploreAdapter adapter = getAdapter();
      if (adapter != null)
      {
        adapter.clear();
      }
      // Pages are reset and the adapter is cleared before loading, so for LatestFragment the
      // BOTTOM load has no items and sends no older_than bound.
      getPages().reset(true, false);
      loadVideos(LoaderType.BOTTOM);
    }
  }

  /**
   * Names the list in the tag-search analytics event.
   */
  public abstract String getSourceName();

}
