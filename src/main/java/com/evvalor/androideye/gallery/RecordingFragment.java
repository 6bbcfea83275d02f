/*
 * Shows a locker's recordings, or those with no locker, in a grid whose rows come from a cursor
 * loader filtered by search text and selected tags. Any change to searchString or selectedTags
 * restarts loader 0, and onCreateLoader reads both fields again, so the cursor that reaches
 * RecordingAdapter through onCursorLoaded always matches the current filter. The options menu
 * changes the grouping, which is saved as a preference and also changes the grid's column count.
 * The locker parcelable in the fragment arguments scopes the loader, camera launch, import, sync
 * and storage meter. onViewCreated creates the adapter and views that the menu, loader and
 * lifecycle callbacks rely on.
 */
package com.evvalor.androideye.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.melnykov.fab.FloatingActionButton;
import com.evvalor.androideye.CollectionUtils;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.analytics.GroupingEvent;
import com.evvalor.androideye.analytics.OnboardingEvent;
import com.evvalor.androideye.cloud.CloudAction;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountManager;
import com.evvalor.androideye.cloud.user.StorageMeterFragment;
import com.evvalor.androideye.config.AdSettings;
import com.evvalor.androideye.config.features.FeatureFlag;
import com.evvalor.androideye.data.AwaitingPermissionQueue;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.SideBySideLauncher;
import com.evvalor.androideye.encoder.importer.ImporterActivity;
import com.evvalor.androideye.footage.RecordingLauncherActivity;
import com.evvalor.androideye.fragments.VisibilityAwareFragment;
import com.evvalor.androideye.gopro.GoProActivity;
import com.evvalor.androideye.onboarding.OnboardingDialogBuilder;
import com.evvalor.androideye.pickers.RecordingGroupPicker;
import com.evvalor.androideye.pickers.TagPickerListener;
import com.evvalor.androideye.store.Purchases;
import com.evvalor.androideye.views.CloseableAdView;
import com.evvalor.androideye.views.GestureTouchListener;
import com.evvalor.androideye.views.TagBubbles;
import com.evvalor.androideye.views.TagBubblesListener;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.EnumUtils;
import com.evvalor.utilities.IntentFactory;
import com.evvalor.utilities.LifecycleLog;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ViewFinder;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.preferences.BooleanPreference;
import com.evvalor.utilities.preferences.StringPreference;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as its own listener for loader results, pull-to-refresh, search text and tag picking, so
 * each of these callbacks ends up changing the same filter fields or the refresh indicator.
 */
public class RecordingFragment
        extends VisibilityAwareFragment
        implements
        LoaderManager.LoaderCallbacks,
        SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener,
        TagPickerListener,
        TagBubblesListener {
    /**
     * Stores the name of a Grouping constant; onViewCreated reads it back and falls back to NONE
     * if the value is missing or unknown.
     */
    public static String groupingPreferenceKey =
            "com.evvalor.androideye.gallery.grouping";
    /**
     * Preference flag that setGrouping never touches; it only ensures the grouping onboarding
     * dialog is shown at most once.
     */
    public static String hasViewedGroupingOnboardingKey =
            "com.evvalor.androideye.gallery.LocalVideosFragment.KEY_HAS_VIEWED_GROUPING_ONBOARDING";
    /**
     * The onboarding dialog appears only when the locker holds at least this many recordings, e.g.
     * 8 or more.
     */
    public static int minRecordingsForOnboarding = 8;
    /**
     * Pull-to-refresh is enabled in onResume only for a synced locker.
     */
    SwipeRefreshLayout refreshLayout;
    private RecordingAdapter adapter;
    /**
     * Null or empty both mean no text filter, because hasActiveFilter uses TextUtils.isEmpty.
     */
    private String searchString = null;
    private MenuItem searchMenuItem;
    /**
     * A LinkedHashSet drops duplicate tags and keeps insertion order, and onSaveInstanceState
     * copies it into a list in that same order.
     */
    private final Set<String> selectedTags = new LinkedHashSet<String>();
    private StringPreference groupingPreferences;
    private FloatingActionButton floatingPlusButton;
    private View tagsContainer;
    private TagBubbles tagBubbles;
    private CloseableAdView bannerAd;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Gets a bottom padding when the banner ad is enabled so content is not covered by it.
     */
    private View overlayRoot;

    /**
     * The callbacks are declared with a raw type, so data arrives as Object; onCreateLoader always
     * builds a Loader<Cursor>, which makes the cast hold.
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    final void launchRecordingActivity() {
        // getContext would be null once detached, so the launch is skipped rather than building an
        // intent without a context.
        if (getActivity() != null) {
            Intent intent = new Intent(getContext(), RecordingLauncherActivity.class);
            // The locker may be null here, in which case the extra is stored as null.
            intent.putExtra("com.evvalor.androideye.extra.LOCKER", getLocker());
            startActivity(intent);
        }
    }

    /**
     * Adding to the back stack lets the Back button remove the drawer again.
     */
    final void showActionDrawer() {
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.actionDrawerContainer, new ActionDrawerFragment())
                .addToBackStack(null)
                .commit();
    }

    private boolean hasActiveFilter() {
        return !selectedTags.isEmpty() || !TextUtils.isEmpty(searchString);
    }

    /**
     * Passing includeLoading as true always shows the list and hides the empty view. The empty
     * text is shown only when the adapter has zero items and the fragment is both user-visible and
     * resumed. Example: one tag selected and no matches gives the no-tags help; no filter and no
     * recordings gives the get-started help.
     */
    public void updateEmptyState(boolean includeLoading) {
        if (adapter == null) {
            return;
        }

        if (!includeLoading && adapter.getItemCount() == 0 && getUserVisibleHint() && isResumed()) {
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
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleLog.log(this, "onCreate");
        // Read here, before any view exists, so that the viewed event can report the stored
        // grouping; an empty value is reported as "List".
        groupingPreferences =
                new StringPreference(getActivity(), groupingPreferenceKey);
        Analytics.track(GroupingEvent.VIEWED,
                "Grouping",
                StringUtils.defaultIfEmpty(groupingPreferences.get(), "List"));
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would never be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.d(this, "onViewCreated: %s", savedInstanceState);

        this.emptyView = (TextView) view.findViewById(R.id.empty);
        this.recyclerView =
                (RecyclerView) view.findViewById(R.id.gallery_recycler_view);
        this.refreshLayout = ViewFinder.find(view, R.id.refreshLayout);
        this.refreshLayout.setOnRefreshListener(this);

        bannerAd = ViewFinder.find(view, R.id.gallery_banner_ad);

        overlayRoot = ViewFinder.find(view, R.id.gallery_overlay_root);

        // Show the backup dialog once, then clear the trial extra so it is not shown again
        Object trialName = BundleUtils.get(getArguments(),
                "com.evvalor.androideye.extra.EXTRA_TRIAL_NAME");
        if (trialName != null) {
            BundleUtils.remove(getArguments(),
                    "com.evvalor.androideye.extra.EXTRA_TRIAL_NAME");
            new AutomaticCloudBackupDialog().show(getFragmentManager(), null);
        }

        floatingPlusButton =
                (FloatingActionButton) ViewFinder.find(view, R.id.floating_plus_button);
        // Hidden only when a locker is present and the activity marks it read-only; with no locker
        // the button always shows.
        floatingPlusButton.setVisibility(getLocker() != null &&
                RecordingArguments.isReadOnly(getActivity()) ? View.GONE : View.VISIBLE);
        // A single tap opens the action drawer, while a double tap goes straight to the camera.
        floatingPlusButton.setOnTouchListener(new GestureTouchListener(getActivity()) {
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                showActionDrawer();
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                launchRecordingActivity();
                return true;
            }
        });

        this.tagBubbles = (TagBubbles) view.findViewById(R.id.tags);
        this.tagBubbles.setListener(this);
        this.tagsContainer = view.findViewById(R.id.tagsContainer);

        // Base column count from resources; setGrouping may raise it for day, month or tag
        // grouping.
        int gridColumns = getResources().getInteger(R.integer.gallery_grid_columns);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), gridColumns);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.a(
                new FabScrollHider(
                        floatingPlusButton,
                        getResources()
                                .getDimensionPixelOffset(R.dimen.fab_scroll_threshold)));

        // A null locker id is passed through when the fragment has no locker.
        adapter = new RecordingAdapter((AppCompatActivity) getActivity(), getLockerId());
        // The lookup is built from the adapter so each row's span can depend on its item;
        // setGrouping replaces it when the span count changes.
        manager.setSpanSizeLookup(new GallerySpanSizeLookup(manager, adapter));
        recyclerView.setAdapter(adapter);

        // Must run after the layout manager and adapter are set, because setGrouping casts the
        // recycler's layout manager and calls adapter.setGrouping. It also writes the resolved
        // name back to the preference.
        setGrouping(EnumUtils.valueOf(Grouping.class, groupingPreferences.get(), Grouping.NONE));

        this.adapter.getRecyclerViewHelper().attach(this.recyclerView);

        Logger.d(this,
                "Search Term: %s",
                getArguments() == null
                        ? "null arguments"
                        : getArguments().getString("search_term", null));
        // A search term in the arguments seeds the filter; saved state below overrides it after
        // recreation.
        if (getArguments() != null && getArguments().containsKey("search_term")) {
            this.searchString = getArguments().getString("search_term");
        }

        if (savedInstanceState != null) {
            // If the key is absent, the argument-supplied value is kept as the default.
            this.searchString =
                    BundleUtils.getString(savedInstanceState, "searchString", this.searchString);
            Logger.d(this, "Restored Search String: %s", this.searchString);

            if (savedInstanceState.containsKey("tags")) {
                ArrayList<String> tags = savedInstanceState.getStringArrayList("tags");
                Logger.d(this, "Restored Tags: (%s)", TextUtils.join(",", tags));
                if (tags != null) {
                    for (String tag : tags) {
                        // Each addTag restarts loader 0, so the initLoader call below reuses that
                        // loader instead of creating another with a stale filter.
                        addTag(tag);
                    }
                }
            }
        }

        // Zero is the only loader id used; searchString and selectedTags must already be restored
        // because onCreateLoader reads them.
        getLoaderManager().initLoader(0, null, this);

        BooleanPreference onboardingPreferences =
                new BooleanPreference(getActivity(), hasViewedGroupingOnboardingKey);

        // The flag is set before the dialog is shown, so dismissing or recreating the fragment
        // does not show it again.
        if (!onboardingPreferences.get() &&
                RecordingStore.countRecordings(getLockerId()) >= minRecordingsForOnboarding) {
            onboardingPreferences.set(true);
            Analytics.track(OnboardingEvent.GROUPING_ONBOARDING_SHOWN);
            new OnboardingDialogBuilder()
                    .addPage(R.string.grouping_onboarding_one, R.drawable.grouping_onboarding_menu)
                    .addPage(R.string.grouping_onboarding_two,
                            R.drawable.grouping_onboarding_menu_options)
                    .addPage(R.string.grouping_onboarding_three,
                            R.drawable.grouping_onboarding_month)
                    .addPage(
                            R.string.grouping_onboarding_four,
                            R.drawable.grouping_onboarding_day)
                    .build()
                    .show(getChildFragmentManager(), null);
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any item matched below counts as handled; only unmatched items fall through to super.
        boolean handled = true;
        if (item.getItemId() == R.id.drawer_camera) {
            launchRecordingActivity();

        } else if (item.getItemId() == R.id.drawer_import) {
            Intent importIntent =
                    IntentFactory.createVideoPicker(getString(R.string.import_video_title), true);

            // Request code 1003 is matched in onActivityResult, which hands the picked video to
            // the importer.
            startActivityForResult(importIntent, 1003);
        } else if (item.getItemId() == R.id.drawer_gopro) {
            Intent intent = GoProActivity.createIntent(getActivity(), "Local Videos Drawer");

            // The locker is passed both as a parcelable and as a one-element id array when one
            // exists.
            Locker locker = getLocker();
            if (locker != null) {
                intent.putExtra("com.evvalor.androideye.extra.LOCKER", locker);
                intent.putExtra("com.evvalor.androideye.extra.LOCKER_IDS",
                        new String[]{locker.lockerId});
            }
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_search) {
            // The SearchView is attached to this, but we don't need
            // to do anything here
        } else if (item.getItemId() == R.id.filter_by_tag) {
            // Tag filtering is gated on the tagging purchase; without it the purchase screen opens
            // with "gallery" as the source.
            if (!Purchases.isPurchased("com.evvalor.coachseye.tagging")) {
                PurchaseHandlerActivity.start(
                        getActivity(),
                        Purchases.getProduct("com.evvalor.coachseye.tagging"),
                        "gallery");
            } else {
                // The picker gets the recordings from the adapter's current containers plus the
                // tags already selected. Because this fragment is a TagPickerListener, onTagAdded
                // and onTagRemoved route to addTag and removeTag.
                RecordingGroupPicker
                        .newInstance(adapter.getContainers().a((Function<RecordingContainer, Recording>) RecordingContainer::getRecording).e(),
                                selectedTags)
                        .show(getChildFragmentManager(), null);
            }

        } else if (item.getItemId() == R.id.view_classic) {
            // Each grouping switch also records a CHANGED event whose label matches the value
            // reported in onCreate.
            setGrouping(Grouping.NONE);
            Analytics.track(GroupingEvent.CHANGED, "Grouping", "List");
        } else if (item.getItemId() == R.id.view_day) {
            setGrouping(Grouping.BY_DAY);
            Analytics.track(GroupingEvent.CHANGED, "Grouping", "Day");
        } else if (item.getItemId() == R.id.view_month) {
            setGrouping(Grouping.BY_MONTH);
            Analytics.track(GroupingEvent.CHANGED, "Grouping", "Month");
        } else if (item.getItemId() == R.id.view_tags) {
            setGrouping(Grouping.BY_TAG);
            Analytics.track(GroupingEvent.CHANGED, "Grouping", "Tag");
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Columns are raised to a minimum per grouping: with a base of 3, BY_DAY gives 4 and BY_MONTH
     * or BY_TAG gives 6; with a base of 8, all stay 8. NONE keeps the base.
     */
    private void setGrouping(final Grouping grouping) {
        groupingPreferences.set(grouping.name());
        int gridColumns = getResources().getInteger(R.integer.gallery_grid_columns);
        if (grouping == Grouping.BY_DAY) {
            gridColumns = Math.max(gridColumns, 4);
        } else if (grouping == Grouping.BY_MONTH || grouping == Grouping.BY_TAG) {
            gridColumns = Math.max(gridColumns, 6);
        }
        GridLayoutManager poop = (GridLayoutManager) recyclerView.getLayoutManager();
        poop.setSpanCount(gridColumns);
        // A fresh span lookup is set together with the new span count so that row spans are
        // recomputed for it.
        poop.setSpanSizeLookup(new GallerySpanSizeLookup(poop, adapter));
        // The pool keeps four rows' worth of item views, e.g. 24 for 6 columns.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(R.id.adapter_item, 4 * gridColumns);

        adapter.setGrouping(grouping);
        // Rebuilding the menu hides the item for the grouping now in use.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Logger.d(this,
                "onCreateOptionsMenu: search: %s tags: (%s)",
                this.searchString,
                TextUtils.join(",", this.selectedTags));
        inflater.inflate(R.menu.local_videos_fragment, menu);

        // Exactly one of the grouping items is hidden, the one already active, so the menu only
        // offers switches.
        if (adapter.getGrouping() == Grouping.BY_DAY) {
            MenuUtils.hideItem(menu, R.id.view_day);
        } else if (adapter.getGrouping() == Grouping.BY_MONTH) {
            MenuUtils.hideItem(menu, R.id.view_month);
        } else if (adapter.getGrouping() == Grouping.BY_TAG) {
            MenuUtils.hideItem(menu, R.id.view_tags);
        } else {
            MenuUtils.hideItem(menu, R.id.view_classic);
        }

        // Tag grouping is offered only when both the feature flag is on and tagging is purchased;
        // otherwise it is hidden even if another branch did not hide it.
        if (!FeatureFlag.ENABLE_TAG_GROUPING.isEnabled() ||
                !Purchases.isPurchased("com.evvalor.coachseye.tagging")) {
            MenuUtils.hideItem(menu, R.id.view_tags);
        }


        // Same read-only condition that hides the plus button.
        if (getLocker() != null && RecordingArguments.isReadOnly(getActivity())) {
            MenuUtils.hideItem(menu, R.id.filter_submenu);
        }

        searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // The search box is restored before the listener is attached, so setQuery here does
            // not re-enter onQueryTextChange and restart the loader.
            if (!StringUtils.isNullOrEmpty(this.searchString)) {
                searchMenuItem.expandActionView();
                searchView.setQuery(this.searchString, false);
            }
            searchView.setOnQueryTextListener(this);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            MenuUtils.tintIcons(menu,
                    ThemeUtils.resolveColor(activity, android.R.attr.textColorPrimary));
        }
    }

    /**
     * @see SearchView.OnQueryTextListener#onQueryTextSubmit(String)
     */
    @Override
    public boolean onQueryTextSubmit(final String newText) {
        Logger.d(this, "onQueryTextSubmit: %s", newText);
        // Submit and change act the same way, so each keystroke restarts the loader with the new
        // text.
        this.searchString = newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    /**
     * @see SearchView.OnQueryTextListener#onQueryTextChange(String)
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        Logger.d(this, "onQueryTextChange: '%s'", newText);
        this.searchString = newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        Logger.d(this, "onViewStateRestored: %s", savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
        // The ad layout is chosen once the view state is restored, using the current ad setting.
        updateAdLayout(AdSettings.areAdsEnabled(getActivity()));
    }

    @Override
    public void onResume() {
        // Runs before super.onResume so tags deleted elsewhere are dropped; each removal restarts
        // the loader.
        removeStaleTags();
        Logger.d(this,
                "onResume: search: %s tags: (%s)",
                searchString,
                TextUtils.join(",", selectedTags));
        if (bannerAd != null) {
            bannerAd.resume();
        }
        super.onResume();
        // Pull-to-refresh needs a synced locker, which also keeps onRefresh from running with no
        // locker.
        refreshLayout.setEnabled(getLocker() != null && getLocker().isSynced);
        getActivity().invalidateOptionsMenu();

        Locker locker = getLocker();

        // Only the locker owner sees the storage meter, and the lookup avoids adding a second one
        // when the child fragment already exists after recreation.
        if (AccountInfo.isOwner(AccountManager.getInstance().getCurrentUser(), locker) &&
                getChildFragmentManager().findFragmentById(R.id.storage_meter) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.storage_meter, StorageMeterFragment.newInstance(false))
                    .commit();
        }
        AwaitingPermissionQueue.getInstance()
                .process(getActivity());
    }

    /**
     * Enabling loads the banner and pads the overlay by 48dp so it sits above the ad; disabling
     * hides the banner and removes the padding. The button is laid out again so it moves with the
     * new padding.
     */
    private void updateAdLayout(boolean enabled) {
        if (enabled) {
            bannerAd.loadAd("ca-app-pub-0000000000000000/0000000000");
            overlayRoot.setPadding(0,
                    0,
                    0,
                    ScaleUnit.DP.toPixels(getActivity(), 48));
        } else {
            bannerAd.setVisibility(View.GONE);
            overlayRoot.setPadding(0, 0, 0, 0);
        }
        floatingPlusButton.requestLayout();
    }

    @Override
    public void onDestroyView() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Detaching the adapter lets the recycler release its item views before the view hierarchy
        // goes away.
        this.recyclerView.setAdapter(null);
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleLog.log(this, "onDestroy");
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        // The listener is cleared so query changes while paused do not restart the loader;
        // onCreateOptionsMenu attaches it again.
        if (searchMenuItem != null) {
            ((SearchView) MenuItemCompat.getActionView(searchMenuItem)).setOnQueryTextListener(null);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchString", searchString);
        // Copied into an ArrayList in selection order, which is the type onViewCreated restores
        // with getStringArrayList.
        outState.putStringArrayList("tags", new ArrayList<String>(selectedTags));
        Logger.d(this, "Saving State: %s", outState);
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.d(this, "onActivityResult: %d %d", requestCode, resultCode);
        // For request 3561, both a successful result and a non-null intent are needed. The ad
        // layout is refreshed, and side-by-side opens only when that product is purchased and the
        // further condition on the returned containers holds.
        if (requestCode == 3561 && resultCode == Activity.RESULT_OK &&
                intent != null) {
            updateAdLayout(AdSettings.areAdsEnabled(getActivity()));
            com.google.common.collect.ac<RecordingContainer> containers =
                    RecordingArguments.getRecordingContainers(
                            intent);
            if (Purchases.isPurchased(
                    "com.evvalor.coachseye.critique.sidebyside") &&
                    !containers.d()) {
                SideBySideLauncher.launch(
                        containers,
                        getActivity());
            }
        } else if (requestCode == 1003 &&
                intent != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String lockerId = getLockerId();
                if (lockerId != null) {
                    intent.putExtra("com.evvalor.androideye.extra.LOCKER_IDS",
                            new String[]{lockerId});
                }
                startActivity(ImporterActivity.createIntent(activity, intent));
            }
        }
    }

    /**
     * Example: selected {a, b} and stored tags {a, c} leaves b as stale, so only b is removed.
     */
    public void removeStaleTags() {
        // A copy is needed because removeTag mutates selectedTags, which would break iterating
        // over it directly.
        final List<String> transientTags = new LinkedList<String>(selectedTags);
        transientTags.removeAll(RecordingStore.getInstance().getAllTags());

        CollectionUtils.forEach(transientTags, this::removeTag);
    }

    public void addTag(String tag) {
        Logger.d(this, "Add Tag: %s", tag);
        // Adding an already selected tag leaves the set unchanged, but the loader is still
        // restarted.
        selectedTags.add(tag);
        tagBubbles.addBubble(tag);
        tagsContainer.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(0, null, this);
    }

    public void removeTag(String tag) {
        Logger.d(this, "Remove Tag: %s", tag);
        tagBubbles.removeBubble(tag);
        selectedTags.remove(tag);
        // The tag row is hidden once the last tag is gone and shown again by the next addTag.
        if (selectedTags.isEmpty()) {
            tagsContainer.setVisibility(View.GONE);
        }
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onTagAdded(final String tag) {
        addTag(tag);
    }

    @Override
    public void onTagRemoved(String tag) {
        removeTag(tag);
    }

    /**
     * Nothing to do here, since every add or remove has already restarted the loader.
     */
    @Override
    public void onTagSelectionFinished() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.d(this,
                "Creating Loader: search: %s tags: (%s)",
                this.searchString,
                TextUtils.join(",", selectedTags));
        // The filter is read from the fields at creation time, which is why every filter change
        // restarts the loader instead of reusing it.
        return RecordingStore.createLoader(getActivity(),
                getLockerId(),
                this.searchString,
                this.selectedTags);
    }

    private String getLockerId() {
        // Yields null when no locker is present in the arguments.
        return Optional.fromNullable(getLocker())
                .transform((Locker locker) -> locker.lockerId)
                .orNull();
    }

    private Locker getLocker() {
        // Null is returned when there are no arguments or the locker extra is absent.
        return (Locker) BundleUtils.getParcelable(getArguments(),
                "com.evvalor.androideye.extra.LOCKER",
                null);
    }

    public void onCursorLoaded(Loader loader, Cursor newCursor) {
        Logger.d(this, "Load Finished");
        // Empty state is computed only after the cursor is in place, so the item count reflects
        // the new results.
        this.adapter.setCursor(newCursor);
        updateEmptyState(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Logger.d(this, "Loader Reset");
        // The adapter drops its cursor; the empty view is left as it was until the next load
        // finishes.
        this.adapter.setCursor(null);
    }

    @Override
    public void onRefresh() {
        // Safe to dereference only because onResume enables refreshing solely when a locker
        // exists.
        final String lockerId = getLocker().lockerId;
        new CloudAction(80) {
            @Override
            public void perform() {
                // Stop the refresh indicator once the sync for this locker has finished
                BackupAdapter.syncFinished.c()
                        .c(lockerId::equals)
                        .a(1)
                        .f()
                        .a(AndroidSchedulers.mainThread())
                        .d(() -> {
                            // Runs on the main thread because it touches the refresh view.
                            refreshLayout.setRefreshing(false);
                        })
                        .k();

                // If the sync request is not accepted, no finish event for this locker is
                // expected, so the indicator is stopped right away.
                if (!BackupAdapter.requestSync(getContext(),
                        SyncType.FULL,
                        lockerId)) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure() {
                // Any failure of the cloud action also stops the spinner, so it never stays
                // spinning.
                refreshLayout.setRefreshing(false);
            }
        }.execute(getActivity());
    }
}
