/*
 * Base fragment that adds a row of tag bubbles to the explore header list. Added and removed tags
 * are passed to the adapter. The bubble container is shown when a tag is added and hidden when the
 * adapter has no tags left. The adapter adds its own items to the options menu, and the fragment
 * then tints all menu icons.
 */
package com.evvalor.androideye.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.pickers.TagPicker;
import com.evvalor.androideye.views.TagBubbles;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ViewUtils2;

public abstract class TagBubbleExploreFragment extends ExploreFragment implements TagPicker.TagPickerListener, TagBubbles.TagBubblesListener
{

  protected TagBubbles      tagBubbles;

  protected ViewGroup tagsContainer;

  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    // Without this, onCreateOptionsMenu below is never called.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedState)
  {
    View result = super.onCreateView(inflater, container, savedState);

    LinearLayout explore_header_list = (LinearLayout) ViewUtils2.findChildView(
        result,
        R.id.explore_header_list);
    // With attachToRoot true the layout is added directly to the header list, so its views are
    // found below by searching the whole result.
    inflater.inflate(R.layout.tags_container, explore_header_list, true);

    tagsContainer = (ViewGroup) ViewUtils2.findChildView(result, R.id.tagsContainer);
    tagBubbles = (TagBubbles) ViewUtils2.findChildView(result, R.id.tags);
    // From here on, bubble changes call onTagAdded, onTagRemoved and onBubblesCleared on this
    // fragment.
    tagBubbles.setListener(this);
    return result;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    ExploreAdapter adapter = getAdapter();
    if (adapter != null)
    {
      // Skipped when no adapter is set yet.
      adapter.populateMenu(this, menu, inflater);
    }
    FragmentActivity activity = getActivity();
    if (activity != null)
    {
      int color = ThemeUtils.getThemeInt(activity, android.R.attr.textColorPrimary);
      // Icons are tinted after the adapter adds its items, so those items are tinted as well.
      MenuUtils.tintIcons(menu, color);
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

  /**
   * Clearing the bubbles changes neither the adapter nor the container.
   */
  @Override
  public void onBubblesCleared()
  {
  }

  @Override
  public void onTagAdded(String tag)
  {
    ExploreAdapter adapter = getAdapter();
    if (adapter != null)
    {
      adapter.addTag(tag);
    }
    // The container is shown even when there is no adapter.
    tagsContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void onTagRemoved(String tag)
  {
    ExploreAdapter adapter = getAdapter();
    if (adapter != null)
    {
      adapter.removeTag(tag);
      // The container is hidden only when an adapter exists and reports no tags.
      if (adapter.getTags().isEmpty())
      {
        // The user just removed the last tag, hide the bubbles.
        tagsContainer.setVisibility(View.GONE);
      }
    }
  }

}
