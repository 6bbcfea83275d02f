/*
 * Shows a grid of recordings for an optional locker, filtered by a search query and a set of
 * selected tags, and fed by cursor loader id 0. Any change to the query or tag set restarts that
 * loader, and onCreateLoader reads both fields at that moment. Results flow through onLoadFinished
 * and onDataLoaded into the adapter and then the empty-state check. The grouping choice is
 * persisted, sets the grid span count and the adapter's grouping, and hides its own item in the
 * options menu. Pull to refresh requests a full locker sync and stops the spinner when the backup
 * subject reports that locker or the request fails.
 */
package com.evvalor.androideye.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.Optional;
import com.melnykov.fab.FloatingActionButton;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.RxFunctions;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.SyncTask;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.user.StorageFragment;
import com.evvalor.androideye.config.features.FeatureFlag;
import com.evvalor.androideye.data.AwaitingPermissionQueue;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.importer.ImporterActivity;
import com.evvalor.androideye.fragments.BaseFragment;
import com.evvalor.androideye.footage.RecordingLauncherActivity;
import com.evvalor.androideye.gopro.GoProActivity;
import com.evvalor.androideye.onboarding.OnboardingDialogFragment;
import com.evvalor.androideye.pickers.TagPicker;
import com.evvalor.androideye.pickers.TagPickerDialog;
import com.evvalor.androideye.views.GestureDetectorView;
import com.evvalor.androideye.views.TagBubbles;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.CastUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.IntentUtils;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.preferences.GroupingPreferences;
import com.evvalor.utilities.preferences.OnboardingPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This fragment displays cards for all local videos.
 */
public class LocalVideosFragment extends BaseFragment implements
  SearchView.OnQueryTextListener,
  LoaderManager.LoaderCallbacks,
  SwipeRefreshLayout.OnRefreshListener,
  TagPicker.TagPickerListener,
  TagBubbles.TagBubblesListener {

  /**
   * Preference key for the grouping; applyGrouping stores the Grouping enum name here, and
   * onCreate reports a missing value as "List".
   */
  public static String GROUPING_PREF_KEY = "com.evvalor.androideye.gallery.grouping";
  public static String HAS_VIEWED_GROUPING_ONBOARDING_KEY = "com.evvalor.androideye.gallery.LocalVideosFragment.KEY_HAS_VIEWED_GROUPING_ONBOARDING";
  /**
   * The grouping onboarding is considered only once the locker has at least this many completed
   * imports.
   */
  public static int MIN_RECORDINGS_FOR_ONBOARDING = 8;

  /**
   * Assigned in onViewCreated; until then it is null and updateEmptyState returns early.
   */
  private RecordingAdapter adapter;

  private RecyclerView recyclerView;

  /** If we're filtering on a search term, this will be non-null */
  private String searchQuery = null;

  /** The floating action button */
  private FloatingActionButton fab;

  /** Shown when the gallery is empty */
  private TextView emptyView;

  private GroupingPreferences groupingPreferences;
  private SwipeRefreshLayout swipeRefreshLayout;
  private View overlayRoot;
  private View tagsContainer;
  private TagBubbles tagBubbles;
  /**
   * Insertion order is kept, so the saved tag list and its restored bubbles come back in the order
   * they were picked; the set drops repeated names.
   */
  private final Set<String> selectedTags = new LinkedHashSet<>();
  /**
   * Kept so onPause can detach the query listener from the same SearchView.
   */
  private MenuItem searchMenuItem;
  /** Listener for the pending locker sync started by pull to refresh, if any. */
  private volatile rx.Subscription syncSubscription;

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // Loader 0 is the only loader this fragment starts, and it yields a Cursor.
    onDataLoaded(loader, (Cursor) data);
  }

  private void launchRecorder() {
    // After the fragment detaches there is no activity, and the tap does nothing.
    if (getActivity() != null) {
      Intent recordIntent = new Intent(getContext(), RecordingLauncherActivity.class);
      // The current locker is passed along and may be null outside a locker.
      recordIntent.putExtra("com.evvalor.androideye.extra.LOCKER", getLocker());
      startActivity(recordIntent);
    }
  }

  /**
   * Show the action drawer
   */
  private void showActionDrawer() {
    // Added to the back stack, so Back removes the drawer again.
    this.getChildFragmentManager().beginTransaction().add(
      R.id.actionDrawerContainer, new ActionDrawerFragment()).addToBackStack(null).commit();
  }

  private boolean hasActiveFilter() {
    // A filter is active if at least one tag is selected or the search text is non-empty.
    return !selectedTags.isEmpty() || !TextUtils.isEmpty(searchQuery);
  }

  /**
   * Update empty state display. Decide whether to show the empty state or not - based on the
   * recording count and whether a filter is active.
   */
  public void updateEmptyState(boolean evenIfEmpty) {
    if (adapter == null) {
      return;
    }
    boolean empty = adapter.getItemCount() == 0;
    // Passing true forces the list to show. The empty view appears only for a visible, resumed
    // fragment with no items. With a tag or search active it explains that nothing matched;
    // otherwise it shows the getting-started help.
    if (!evenIfEmpty && empty && getUserVisibleHint() && isResumed()) {
      if (hasActiveFilter()) {
        emptyView.setText(R.string.gallery_help_no_tags);
      } else {
        emptyView.setText(R.string.gallery_help_get_started);
      }
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugLogger.logDebugIfEnabled(this, "onCreate");
    // Must exist before onViewCreated, which reads it to restore the grouping.
    groupingPreferences = new GroupingPreferences(getActivity(), GROUPING_PREF_KEY);
    Analytics.track(Events.GalleryGrouping.LOADED, "Grouping", StringUtils.defaultIfNull(groupingPreferences.getValue(), "List"));
    this.setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.gallery, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    DebugLogger.logDebugIfEnabled(this, "onViewCreated: %s", savedInstanceState);
    emptyView = (TextView) view.findViewById(R.id.empty);
    recyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler_view);
    swipeRefreshLayout = (SwipeRefreshLayout) ViewUtils2.findChildView(view, R.id.refreshLayout);
    swipeRefreshLayout.setOnRefreshListener(this);
    overlayRoot = ViewUtils2.findChildView(view, R.id.gallery_overlay_root);
    fab = (FloatingActionButton) ViewUtils2.findChildView(view, R.id.floating_plus_button);

    // Inside a locker in manage-storage mode, the add button is hidden.
    if (getLocker() != null && RecordingIntents.isManageStorageRequested(getActivity())) {
      fab.setVisibility(View.GONE);
    } else {
      fab.setVisibility(View.VISIBLE);
    }

    // A single tap opens the action drawer, and a double tap goes straight to the recorder.
    fab.setOnTouchListener(new GestureDetectorView(getActivity()) {

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        showActionDrawer();
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        launchRecorder();
        return true;
      }
    });

    tagBubbles = (TagBubbles) view.findViewById(R.id.tags);
    tagBubbles.setListener(this);
    tagsContainer = view.findViewById(R.id.tagsContainer);

    int spanCount = getResources().getInteger(R.integer.gallery_grid_columns);
    final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
    recyclerView.setLayoutManager(layoutManager);
    // The cast below assumes the host activity is an AppCompatActivity.
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnScrollListener(
      new FabScrollListener(fab, getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold)));

    RecordingAdapter newAdapter = new RecordingAdapter((AppCompatActivity) getActivity(), getLockerId());
    // This span lookup is replaced by applyGrouping shortly after, once the grouping's span count
    // is known.
    layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(layoutManager, newAdapter));
    adapter = newAdapter;
    recyclerView.setAdapter(newAdapter);

    // A stored value that is missing or names no Grouping constant falls back to NONE.
    applyGrouping(CastUtils.enumValueOfOrDefault(Grouping.class, groupingPreferences.getValue(), Grouping.NONE));

    adapter.getSelection().attachTouchHandling(recyclerView);

    // Fetch (or restore) the search term.
    DebugLogger.logDebugIfEnabled(
      this, "Search Term: %s", getArguments() == null
        ? "null arguments"
        : getArguments().getString("search_term", null));
    // The argument search term is read first; saved state then overrides it, keeping the argument
    // value as the default.
    if (getArguments() != null && getArguments().containsKey("search_term")) {
      searchQuery = getArguments().getString("search_term");
    }
    if (savedInstanceState != null) {
      searchQuery = BundleUtils.get(savedInstanceState, "searchString", searchQuery);
      DebugLogger.logDebugIfEnabled(this, "Restored Search String: %s", searchQuery);
      // Each addTag also restarts loader 0. The initLoader call below then keeps that existing
      // loader instead of creating another.
      if (savedInstanceState.containsKey("tags")) {
        ArrayList<String> tags = savedInstanceState.getStringArrayList("tags");
        DebugLogger.logDebugIfEnabled(this, "Restored Tags: (%s)", TextUtils.join(",", tags));
        if (tags != null) {
          for (String tag : tags) {
            addTag(tag);
          }
        }
      }
    }

    // Must run after the query and tags are restored, because the loader is built from them.
    this.getLoaderManager().initLoader(0, // loader id
                                       null, // arguments bundle
                                       this);

    final OnboardingPreferences onboardingPreferences =
      new OnboardingPreferences(getActivity(), HAS_VIEWED_GROUPING_ONBOARDING_KEY);

    // The import count is checked only while the onboarding flag is still unset.
    final boolean shouldShowOnboarding =
      !onboardingPreferences.getBoolean() &&
        RecordingStore.countCompletedImports(getLockerId()) >= MIN_RECORDINGS_FOR_ONBOARDING;

    if (shouldShowOnboarding) {
      // The flag is set before showing, so the onboarding appears at most once.
      onboardingPreferences.setValue(true);

      Analytics.track(Events.GroupingOnboarding.SHOWN);
      new OnboardingDialogFragment.Builder()
        .addStep(R.string.grouping_onboarding_one,   R.drawable.grouping_onboarding_menu)
        .addStep(R.string.grouping_onboarding_two,   R.drawable.grouping_onboarding_menu_options)
        .addStep(R.string.grouping_onboarding_three, R.drawable.grouping_onboarding_month)
        .addStep(R.string.grouping_onboarding_four,  R.drawable.grouping_onboarding_day)
        .build()
        .show(getChildFragmentManager(), null);
    }
  }

  /**
   * Handle option item selections.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.drawer_camera) {
      launchRecorder();
      return true;
    } else if (item.getItemId() == R.id.drawer_import) {
      Intent importIntent = IntentUtils.createPickVideoIntent(this.getString(R.string.import_video_title), true);
      // Request code 1003 is matched in onActivityResult to hand the picked videos to the
      // importer.
      startActivityForResult(importIntent, 1003);
      return true;
    } else if (item.getItemId() == R.id.drawer_gopro) {
      Intent goProIntent = GoProActivity.createIntent(getActivity(), "Local Videos Drawer");

      // With a locker selected, GoPro imports are directed to it by passing both the locker and
      // its id.
      Locker maybeCurrentlySelectedLocker = getLocker();
      if (maybeCurrentlySelectedLocker != null) {
        goProIntent.putExtra("com.evvalor.androideye.extra.LOCKER", maybeCurrentlySelectedLocker);
        goProIntent.putExtra("com.evvalor.androideye.extra.LOCKER_IDS", new String[]{maybeCurrentlySelectedLocker.lockerId});
      }

      startActivity(goProIntent);
      return true;
    } else if (item.getItemId() == R.id.action_search) {
      return true;
    } else if (item.getItemId() == R.id.filter_by_tag) {
      // The picker is offered the recordings currently in the adapter, which are already filtered,
      // along with the current selection.
      TagPickerDialog.newInstance(adapter.getRecordings()
                                         .transform(RecordingContainer::getRecording)
                                         .toList(), selectedTags)
                     .show(this.getChildFragmentManager(), null);
      return true;
    } else if (item.getItemId() == R.id.view_classic) {
      applyGrouping(Grouping.NONE);
      Analytics.track(Events.GalleryGrouping.CHANGED, "Grouping", "List");
      return true;
    } else if (item.getItemId() == R.id.view_day) {
      applyGrouping(Grouping.BY_DAY);
      Analytics.track(Events.GalleryGrouping.CHANGED, "Grouping", "Day");
      return true;
    } else if (item.getItemId() == R.id.view_month) {
      applyGrouping(Grouping.BY_MONTH);
      Analytics.track(Events.GalleryGrouping.CHANGED, "Grouping", "Month");
      return true;
    } else if (item.getItemId() == R.id.view_tags) {
      applyGrouping(Grouping.BY_TAG);
      Analytics.track(Events.GalleryGrouping.CHANGED, "Grouping", "Tag");
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void applyGrouping(Grouping grouping) {
    // Persisted first, so the next onViewCreated restores the same grouping.
    groupingPreferences.setValue(grouping.name());

    // For example, with a columns resource of 2, BY_DAY uses 4 spans and BY_MONTH or BY_TAG use 6.
    // With 8 columns, every grouping keeps 8.
    final int gridSpanByPref = this.getResources().getInteger(R.integer.gallery_grid_columns);
    final int spanCount;
    if (grouping == Grouping.BY_DAY) {
      spanCount = Math.max(gridSpanByPref, 4);
    } else if (grouping == Grouping.BY_MONTH || grouping == Grouping.BY_TAG) {
      spanCount = Math.max(gridSpanByPref, 6);
    } else {
      spanCount = gridSpanByPref;
    }

    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    gridLayoutManager.setSpanCount(spanCount);
    // The span lookup is rebuilt so it matches the new span count.
    gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(gridLayoutManager, adapter));
    RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
    // The pool keeps about four rows of item views; for example, 6 spans allow 24 recycled views.
    recycledViewPool.setMaxRecycledViews(R.id.adapter_item, spanCount * 4);
    adapter.setGrouping(grouping);
    // The menu is rebuilt so the item for the grouping now in use is hidden.
    this.getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    DebugLogger.logDebugIfEnabled(
      this, "onCreateOptionsMenu: search: %s tags: (%s)", searchQuery, TextUtils.join(",", selectedTags));
    inflater.inflate(R.menu.local_videos_fragment, menu);

    // Only the item for the active grouping is hidden; NONE hides the classic-list item.
    if (adapter.getGrouping() == Grouping.BY_DAY) {
      MenuUtils.hideItem(menu, R.id.view_day);
    } else if (adapter.getGrouping() == Grouping.BY_MONTH) {
      MenuUtils.hideItem(menu, R.id.view_month);
    } else if (adapter.getGrouping() == Grouping.BY_TAG) {
      MenuUtils.hideItem(menu, R.id.view_tags);
    } else {
      MenuUtils.hideItem(menu, R.id.view_classic);
    }

    if (!FeatureFlag.ENABLE_TAG_GROUPING.isEnabled()) {
      MenuUtils.hideItem(menu, R.id.view_tags);
    }

    boolean isCloudGallery = getLocker() != null;
    // In manage-storage mode inside a locker, the whole filter submenu is hidden.
    if (isCloudGallery && RecordingIntents.isManageStorageRequested(this.getActivity())) {
      MenuUtils.hideItem(menu, R.id.filter_submenu);
    }

    searchMenuItem = menu.findItem(R.id.action_search);
    if (searchMenuItem != null) {
      SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
      // Restores the saved text into the expanded search view without submitting it.
      if (!StringUtils.isBlank(searchQuery)) {
        searchMenuItem.expandActionView();
        // do not mark as submitted
        searchView.setQuery(searchQuery, false);
      }
      // Attached after the query is restored, so restoring does not reach onQueryTextChange and
      // restart the loader.
      searchView.setOnQueryTextListener(this);
    }

    FragmentActivity activity = getActivity();
    if (activity != null) {
      MenuUtils.tintIcons(menu, ThemeUtils.getThemeInt(activity, android.R.attr.textColorPrimary));
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    DebugLogger.logDebugIfEnabled(this, "onQueryTextSubmit: %s", query);
    // Submitting and every text change both restart loader 0, which rebuilds the cursor from the
    // current query.
    searchQuery = query;
    this.getLoaderManager().restartLoader(0, null, this);
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    DebugLogger.logDebugIfEnabled(this, "onQueryTextChange: '%s'", newText);
    searchQuery = newText;
    this.getLoaderManager().restartLoader(0, null, this);
    return true;
  }

  @Override
  public void onResume() {
    // Runs before the rest of resume so that tags whose labels no longer exist are dropped; each
    // removal restarts the loader.
    pruneUnavailableTags();
    DebugLogger.logDebugIfEnabled(
      this, "onResume: search: %s tags: (%s)", searchQuery, TextUtils.join(",", selectedTags));
    super.onResume();
    // Refresh is enabled only for a synced locker, which lets onRefresh assume a non-null locker.
    swipeRefreshLayout.setEnabled(getLocker() != null && getLocker().isSynced);
    this.getActivity().invalidateOptionsMenu();

    boolean isOwner = AccountInfo.isOwner(AccountSession.getInstance().getAccountInfo(), getLocker());
    // The findFragmentById check keeps repeated resumes from stacking another storage meter.
    if (isOwner && getChildFragmentManager().findFragmentById(R.id.storage_meter) == null) {
      getChildFragmentManager().beginTransaction()
        .add(R.id.storage_meter, StorageFragment.newInstance(false))
        .commit();
    }

    AwaitingPermissionQueue.getInstance().processPending(getActivity());
  }

  @Override
  public void onDestroyView() {
    // The adapter is detached from the RecyclerView before the view is torn down; the adapter
    // field is replaced on the next onViewCreated.
    recyclerView.setAdapter(null);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Stops waiting for a sync started by pull to refresh.
    if (syncSubscription != null) {
      syncSubscription.unsubscribe();
      syncSubscription = null;
    }
    super.onDestroy();
    DebugLogger.logDebugIfEnabled(this, "onDestroy");
  }

  @Override
  public void onPause() {
    if (searchMenuItem != null) {
      SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
      // The listener is detached while paused; onResume invalidates the menu, and
      // onCreateOptionsMenu attaches it again.
      searchView.setOnQueryTextListener(null);
    }
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The keys match the ones read back in onViewCreated.
    outState.putString("searchString", searchQuery);
    outState.putStringArrayList("tags", new ArrayList<>(selectedTags));
    DebugLogger.logDebugIfEnabled(this, "Saving State: %s", outState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    DebugLogger.logDebugIfEnabled(this, "onActivityResult: %d %d", requestCode, resultCode);
    // If the picker is cancelled, data is null and nothing happens. Otherwise the picked videos go
    // to the importer, tagged with the locker id when one is set.
    if (requestCode == 1003) {
      if (data != null) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
          String lockerId = getLockerId();
          if (lockerId != null) {
            data.putExtra("com.evvalor.androideye.extra.LOCKER_IDS", new String[]{lockerId});
          }
          startActivity(ImporterActivity.createIntent(activity, data));
        }
      }
    }
  }

  public void pruneUnavailableTags() {
    // Works on a copy of the selection with every label still in the store removed, leaving only
    // the tags that no longer exist.
    List<String> unavailableTags = new LinkedList<>(selectedTags);
    unavailableTags.removeAll(RecordingStore.getLabels().toList());
    RxFunctions.forEachItem(unavailableTags, this::removeTag);
  }

  public void addTag(String labelName) {
    DebugLogger.logDebugIfEnabled(this, "Add Tag: %s", labelName);
    selectedTags.add(labelName);
    tagBubbles.addBubble(labelName);
    // Any selected tag makes the bubble row visible.
    tagsContainer.setVisibility(View.VISIBLE);
    this.getLoaderManager().restartLoader(0, null, this);
  }

  public void removeTag(String labelName) {
    DebugLogger.logDebugIfEnabled(this, "Remove Tag: %s", labelName);
    tagBubbles.removeBubble(labelName);
    selectedTags.remove(labelName);
    // The bubble row is hidden once the last tag is removed.
    if (selectedTags.isEmpty()) {
      tagsContainer.setVisibility(View.GONE);
    }
    this.getLoaderManager().restartLoader(0, null, this);
  }

  @Override
  public void onTagAdded(String labelName) {
    addTag(labelName);
  }

  @Override
  public void onTagRemoved(String labelName) {
    removeTag(labelName);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    DebugLogger.logDebugIfEnabled(
      this, "Creating Loader: search: %s tags: (%s)", searchQuery, TextUtils.join(",", selectedTags));
    // The locker id is null when the fragment is not showing a locker.
    return RecordingStore.createRecordingLoader(getActivity(), getLockerId(), searchQuery, selectedTags);
  }

  private String getLockerId() {
    // A missing locker maps to a null id.
    return Optional.fromNullable(getLocker()).transform(LocalVideosFragment::lockerToId).orNull();
  }

  private static String lockerToId(Locker locker) { return locker.lockerId; }

  private Locker getLocker() {
    // The locker comes from the fragment arguments, or null if none was given.
    return (Locker) BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null);
  }

  public void onDataLoaded(Loader<Cursor> loader, Cursor data) {
    DebugLogger.logDebugIfEnabled(this, "Load Finished");
    adapter.setCursor(data);
    // Called with false, so the empty view may appear if the new cursor has no rows.
    updateEmptyState(false);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    DebugLogger.logDebugIfEnabled(this, "Loader Reset");
    // Drops the adapter's reference to the cursor that is being reset.
    adapter.setCursor(null);
  }

  @Override
  public void onTagPickerDismissed() {
    // Nothing to do here.
  }

  @Override
  public void onRefresh() {
    final Locker locker = getLocker();
    // Relies on refresh being enabled only for a synced, non-null locker, as set in onResume.
    final String lockerId = locker.lockerId;

    new SyncTask(80) {
      @Override
      public void perform() {
        // Any earlier sync listener is dropped, so only one is pending at a time.
        if (LocalVideosFragment.this.syncSubscription != null) {
          LocalVideosFragment.this.syncSubscription.unsubscribe();
        }
        // Completes on the first emission of this locker's id; elements are ignored, so only
        // completion matters, and the spinner then stops on the main thread.
        LocalVideosFragment.this.syncSubscription = BackupAdapter.lockerSyncedSubject
          .asObservable()
          .filter(localLockerId -> lockerId.equals(localLockerId))
          .take(1)
          .ignoreElements()
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
          .doOnCompleted(() -> this.onSyncFinished())
          .subscribe();

        /* request the sync, on failure clear the spinner */
        boolean ok = BackupAdapter.requestSync(LocalVideosFragment.this.getContext(), SyncType.FULL, lockerId);
        // If the request is refused, no completion will come, so the listener is dropped and the
        // spinner stops right away.
        if (!ok) {
          if (LocalVideosFragment.this.syncSubscription != null) {
            LocalVideosFragment.this.syncSubscription.unsubscribe();
            LocalVideosFragment.this.syncSubscription = null;
          }
          swipeRefreshLayout.setRefreshing(false);
        }
      }

      private void onSyncFinished() {
        // callback after the backup adapter reports the sync as done.
        swipeRefreshLayout.setRefreshing(false);
      }

      @Override
      public void onFailure() {
        // A failure of the task itself also stops the spinner.
        swipeRefreshLayout.setRefreshing(false);
      }
    }.start(getActivity());
  }

  /**
   * Utility class for toggling the FAB when an item's in recycler view
   * is scrolled.
   */
  public static class FabScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Minimum vertical scroll in pixels, per callback, before the button reacts.
     */
    private int threshold;
    private FloatingActionButton fab;

    public FabScrollListener(FloatingActionButton fab, int threshold) {
      this.threshold = threshold;
      this.fab = fab;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // Scrolls at or below the threshold are ignored. For example, with a threshold of 10, dy 12
      // hides the button, dy -12 shows it, and dy 5 does nothing.
      if (fab != null && Math.abs(dy) > threshold) {
        if (dy > 0) {
          fab.hide();
        } else {
          fab.show();
        }
      }
    }
  }
}
