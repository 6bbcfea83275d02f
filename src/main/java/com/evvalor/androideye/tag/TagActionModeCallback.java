/*
 * Drives the contextual action bar for a multi-select ListView of tags. The menu is inflated when
 * the mode starts, and the title shows how many rows are checked. An action click gathers the
 * labels of the checked rows and hands them, with the menu item's id, to the TagActionListener.
 * Ending the mode clears the list's checks, so each new action mode starts with no selection.
 */
package com.evvalor.androideye.tag;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;

public class TagActionModeCallback implements AbsListView.MultiChoiceModeListener {

  private TagActionListener listener;
  private ListView listView;

  public TagActionModeCallback(ListView listView, TagActionListener listener) {
    this.listView = listView;
    this.listener = listener;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    listView.clearChoices();
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflator = mode.getMenuInflater();
    inflator.inflate(R.menu.tags_action_mode, menu);
    return true;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
    // Only positions 0 to getCount()-1 are read, and an unchecked or absent position counts as
    // false; each checked row is turned into its item's toString(). With no listener, nothing is
    // collected and nothing is delivered.
    SparseBooleanArray selectedItemPos = listView.getCheckedItemPositions();
    ArrayList<String> tagsSelected = new ArrayList<String>();

    for (int i = 0; i < listView.getCount(); i++) {
      if (selectedItemPos.get(i, false)) {
        if (listener != null) {
          Object item = listView.getItemAtPosition(i);
          tagsSelected.add(item.toString());
        }
      }
    }

    if (listener != null) {
      listener.onTagAction(menuItem.getItemId(), tagsSelected);
    }
    // Finishing here ends the mode after every action, which leads to onDestroyActionMode and
    // clears the checks.
    mode.finish();
    return true;
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    String titleFormat = getString(R.string.number_selected_format);
    // The format string receives the current checked count, so the title is recomputed on each
    // check or uncheck rather than tracked incrementally.
    mode.setTitle(String.format(titleFormat, listView.getCheckedItemCount()));
  }

  private String getString(int stringKey) {
    return listView.getContext().getString(stringKey);
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return true;
  }

  public interface TagActionListener {

    void onTagAction(int actionId, ArrayList<String> selected);

  }
}
