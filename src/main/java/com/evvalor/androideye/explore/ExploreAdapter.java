package com.evvalor.androideye.explore;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.gallery.GalleryItemBaseHolder;
import com.evvalor.androideye.gallery.RemoteVideoViewHolder;
import com.evvalor.androideye.pickers.TagPicker;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The cards of an explore list: one per video loaded, in order, and a loading card at the end
 * while the next page loads. Tags can filter it: only videos carrying every selected tag are
 * shown. Each card opens the video's details; the source name tells the details where it came
 * from.
 */
public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String FILTER_TAGS = "tags";

  private final String sourceName;
  private final int columnCount;
  /** Every video loaded, in list order. */
  private final List<VideoItem> allItems = new ArrayList<>();
  /** The videos shown: those of allItems that pass the tag filter. */
  protected final List<VideoItem> items = new ArrayList<>();
  private final Set<String> selectedTags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
  private final BehaviorSubject<Collection<String>> selectedTagsSubject = BehaviorSubject.create();
  private boolean loadingMore;
  private boolean loaded;
  private int topSpan;

  public ExploreAdapter(String sourceName, int columnCount) {
    this.sourceName = sourceName;
    this.columnCount = columnCount;
    selectedTagsSubject.onNext(new ArrayList<String>());
  }

  public String getSourceName() {
    return sourceName;
  }

  public int getColumnCount() {
    return columnCount;
  }

  // region items

  /**
   * The videos shown.
   */
  public List<VideoItem> getItems() {
    return items;
  }

  /**
   * The video shown at the position, or null for the loading card.
   */
  public VideoItem getItem(int position) {
    return position >= 0 && position < items.size() ? items.get(position) : null;
  }

  /**
   * Adds a page at the end; videos already listed are not added again.
   */
  public void addItems(Collection<VideoItem> page) {
    allItems.addAll(newItems(page));
    applyFilter();
  }

  /**
   * Adds newer videos at the start; videos already listed are not added again.
   */
  public void addItemsAtTop(Collection<VideoItem> page) {
    allItems.addAll(0, newItems(page));
    applyFilter();
  }

  private List<VideoItem> newItems(Collection<VideoItem> page) {
    Set<String> known = new HashSet<>();
    for (VideoItem item : allItems) {
      known.add(item.Id);
    }
    List<VideoItem> added = new ArrayList<>();
    for (VideoItem item : page) {
      if (item != null && known.add(item.Id)) {
        added.add(item);
      }
    }
    return added;
  }

  public void clear() {
    allItems.clear();
    loaded = false;
    applyFilter();
  }

  /**
   * True once a page has been loaded (even an empty one) since the list was last cleared.
   */
  public boolean isLoaded() {
    return loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  /**
   * Shows or hides the loading card at the end of the list.
   */
  public void setLoadingMore(boolean loadingMore) {
    if (this.loadingMore != loadingMore) {
      this.loadingMore = loadingMore;
      if (loadingMore) {
        notifyItemInserted(items.size());
      } else {
        notifyItemRemoved(items.size());
      }
    }
  }

  public boolean isLoadingMore() {
    return loadingMore;
  }

  /**
   * The number of leading cards that take a whole row.
   */
  public void setTopSpan(int topSpan) {
    this.topSpan = topSpan;
  }

  public int getTopSpan() {
    return topSpan;
  }

  // endregion

  // region cards

  @Override
  public int getItemCount() {
    return items.size() + (loadingMore ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    return position < items.size() ? R.id.explore_item : R.id.explore_loading;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public GalleryItemBaseHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_item, parent, false);
    return new RemoteVideoViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindFeaturedItem((GalleryItemBaseHolder) holder, position);
  }

  /**
   * Shows the video of the position in the card (the loading state past the videos).
   */
  public void bindFeaturedItem(GalleryItemBaseHolder holder, int position) {
    if (holder.positionBadge != null) {
      holder.positionBadge.setVisibility(View.GONE);
    }
    if (holder instanceof RemoteVideoViewHolder) {
      ((RemoteVideoViewHolder) holder).bind(getItem(position), sourceName);
    }
  }

  // endregion

  // region tag filter

  /**
   * Adds the filter's menu item: it lets the user pick tags among those of the loaded videos.
   */
  public void populateMenu(final TagPicker.TagPickerListener listener, Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.explore_filter, menu);
    MenuItem filter = menu.findItem(R.id.explore_filter);
    filter.setOnMenuItemClickListener(item -> {
      showTagPicker(listener, item.getActionView() != null ? item.getActionView() : null);
      return true;
    });
  }

  private void showTagPicker(final TagPicker.TagPickerListener listener, View anchor) {
    if (!(listener instanceof androidx.fragment.app.Fragment)) {
      return;
    }
    androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) listener;
    final String[] tags = getAvailableTags().toArray(new String[0]);
    boolean[] checked = new boolean[tags.length];
    for (int i = 0; i < tags.length; i++) {
      checked[i] = selectedTags.contains(tags[i]);
    }
    new AlertDialog.Builder(fragment.requireContext())
        .setTitle(R.string.tag_picker_title)
        .setMultiChoiceItems(tags, checked, (dialog, which, isChecked) -> {
          if (isChecked) {
            listener.onTagAdded(tags[which]);
          } else {
            listener.onTagRemoved(tags[which]);
          }
        })
        .setPositiveButton(android.R.string.ok, null)
        .setOnDismissListener(dialog -> listener.onTagPickerDismissed())
        .show();
  }

  /**
   * The tags of the loaded videos, plus those selected, sorted ignoring case.
   */
  public Set<String> getAvailableTags() {
    Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    for (VideoItem item : allItems) {
      tags.addAll(item.getTags());
    }
    tags.addAll(selectedTags);
    return tags;
  }

  public void addTag(String tag) {
    if (selectedTags.add(tag)) {
      applyFilter();
    }
  }

  public void removeTag(String tag) {
    if (selectedTags.remove(tag)) {
      applyFilter();
    }
  }

  /**
   * The tags selected, sorted ignoring case.
   */
  public List<String> getTags() {
    return new ArrayList<>(selectedTags);
  }

  /**
   * The selected tags now and after each change.
   */
  public Observable<Collection<String>> getSelectedTagsObservable() {
    return selectedTagsSubject.asObservable();
  }

  public Bundle saveFilter() {
    Bundle filter = new Bundle();
    filter.putStringArrayList(FILTER_TAGS, new ArrayList<>(selectedTags));
    return filter;
  }

  /**
   * Selects the tags of a filter saved by saveFilter; null leaves the filter as it is.
   */
  public void restoreFilter(Bundle filter) {
    if (filter == null || filter.getStringArrayList(FILTER_TAGS) == null) {
      return;
    }
    selectedTags.clear();
    selectedTags.addAll(filter.getStringArrayList(FILTER_TAGS));
    applyFilter();
  }

  private boolean passesFilter(VideoItem item) {
    if (selectedTags.isEmpty()) {
      return true;
    }
    Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    tags.addAll(item.getTags());
    return tags.containsAll(selectedTags);
  }

  private void applyFilter() {
    items.clear();
    for (VideoItem item : allItems) {
      if (passesFilter(item)) {
        items.add(item);
      }
    }
    selectedTagsSubject.onNext(new ArrayList<>(selectedTags));
    notifyDataSetChanged();
  }

  // endregion
}
