package com.evvalor.androideye.explore;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.StringUtils;

/**
 * The search item of an explore list's menu: the user types a tag and the list shows only videos
 * with that tag; closing the search clears it.
 */
public class TagsMenu implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

  /**
   * Told of the tag chosen, or null when the search is closed.
   */
  public interface TagSelectionListener {
    void setTag(String tag);
  }

  private final MenuItem searchItem;
  private final SearchView searchView;
  private final TagSelectionListener listener;

  public TagsMenu(Context context, Menu menu, MenuInflater inflater, TagSelectionListener listener) {
    this.listener = listener;
    inflater.inflate(R.menu.explore_tags, menu);
    searchItem = menu.findItem(R.id.explore_search);
    SearchView view = (SearchView) searchItem.getActionView();
    if (view == null) {
      view = new SearchView(context);
      searchItem.setActionView(view);
    }
    searchView = view;
    searchView.setQueryHint(context.getString(R.string.explore_search_hint));
    searchView.setOnQueryTextListener(this);
    searchItem.setOnActionExpandListener(this);
  }

  /**
   * Shows the tag in the search field; with submit, the list is filtered by it too.
   */
  public void selectTag(String tag, boolean submit) {
    if (!searchItem.isActionViewExpanded()) {
      searchItem.expandActionView();
    }
    searchView.setQuery(tag, false);
    searchView.clearFocus();
    if (submit) {
      listener.setTag(StringUtils.isBlank(tag) ? null : tag.trim());
    }
  }

  public MenuItem getSearchItem() {
    return searchItem;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    searchView.clearFocus();
    listener.setTag(StringUtils.isBlank(query) ? null : query.trim());
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return false;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    listener.setTag(null);
    return true;
  }
}
