/*
 * Builds and handles the action menu for one or more selected recording containers. populateMenu
 * picks one of three paths. In manage-storage mode it inflates the locker storage menu. With
 * exactly one container, that container's own menu controller fills the menu. Otherwise it
 * inflates the list menu and removes items that isActionAvailable rejects for the containers' menu
 * controllers. Clicks on both inflated menus go through handleMenuItem, which dispatches on the
 * item id to dialogs, tasks or activities.
 */
package com.evvalor.androideye.data;

import android.Manifest;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;
import com.evvalor.androideye.Holders;
import com.evvalor.androideye.LogHelper;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.cloud.SyncTask;
import com.evvalor.androideye.cloud.device.DeleteRecordingsConfirmDialog;
import com.evvalor.androideye.cloud.locker.DeleteRecordingsDialog;
import com.evvalor.androideye.cloud.locker.MobileDataImportDialog;
import com.evvalor.androideye.cloud.locker.RemoveFromLockerDialog;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.remote.VideoCacheDialog;
import com.evvalor.androideye.tags.MoveProgressDialog;
import com.evvalor.androideye.tags.TagDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.MenuUtils;

import java.util.Collection;
import java.util.List;

/**
 * Populates menu items for recordings. Actions will be available for the
 * specific types of containers or recordings provided.
 *
 */
public class RecordingMenuHelper {

    /**
     * Returns true for the ids it knows and false for any other id. Both callers ignore the
     * result.
     */
    private static boolean handleMenuItem(MenuItem item, final FluentIterable<RecordingContainer> items,
                                          final FragmentActivity activity) {
        if (item.getItemId() == R.id.analyze) {
            analyzeRecordings(items, activity);
            return true;
        }
        else if (item.getItemId() == R.id.delete) {
            DeleteRecordingsConfirmDialog.newInstance(items).show(activity.getSupportFragmentManager(), null);
            return true;
        }
        else if (item.getItemId() == R.id.add_tag) {
            // The add_tag id launches MissionControl with the recordings, while the move id opens
            // the tag dialog.
            openInMissionControl(getRecordings(items), activity);
            return true;
        }
        else if (item.getItemId() == R.id.move) {
            showTagDialog(getRecordings(items), activity);
            return true;
        }
        else if (item.getItemId() == R.id.sendToLocker) {
            // The removal dialog is shown only once onReady fires, for the recordings selected
            // now: the selection is cleared when the action mode ends.
            final List<Recording> recordings = items.transform(RecordingContainer::getRecording).toList();
            new SyncTask(465) {
                @Override
                public void onReady() {
                    LockerRemovalDialog.newInstance(recordings).show(activity.getSupportFragmentManager(), null);
                }
            }.start(activity);
            return true;
        }
        else if (item.getItemId() == R.id.offline_download) {
            // Only LockerRecording items contribute videos; other containers are dropped, so the
            // collection can be empty.
            final Collection<VideoItem> videos = items.filter(LockerRecording.class)
                                                      .transform(LockerRecording::getVideoItem)
                                                      .toList();
            // When BackupAdapter disallows the current network, the dialog receives the videos;
            // otherwise every video starts importing immediately.
            if (!BackupAdapter.isNetworkAllowed(activity)) {
                MobileDataImportDialog.newInstance(videos).show(
                        activity.getSupportFragmentManager(), null);
            } else {
                for (VideoItem video : videos) {
                    video.importVideo(activity);
                }
            }
            return true;
        }
        else if (item.getItemId() == R.id.offline_undownload) {
            DeleteRecordingsDialog.newInstance(getRecordings(items))
                                  .show(activity.getSupportFragmentManager(), null);
            return true;
        }
        else if (item.getItemId() == R.id.remove_from_locker) {
            // Non-locker containers are filtered out before the dialog sees them.
            RemoveFromLockerDialog.newInstance(FluentIterable.from(items).filter(LockerRecording.class)).show(
                    activity.getSupportFragmentManager(), "dialog");
            return true;
        }
        return false;
    }

    /**
     * toList copies the recordings into an ImmutableList in selection order, so later changes to
     * the selection do not affect it.
     */
    private static ImmutableList<Recording> getRecordings(final FluentIterable<RecordingContainer> items) {
        return items.transform(RecordingContainer::getRecording).toList();
    }

    /**
     * Get the specified recordings from CoachsEye.
     *
     * @param ids - The ids to retrieve.
     * @return The recordings corresponding to the given Ids.
     */
    public static FluentIterable<Recording> recordingsFromIds(Iterable<Long> ids) {
        // Guava's transform is lazy, so getRecordingById runs again every time the result is
        // iterated rather than once here.
        return FluentIterable.from(ids)
                                            .transform(RecordingStore::getRecordingById);
    }

    /**
     * Get the specified recordings from CoachsEye.
     *
     * @param ids - The ids to retrieve.
     * @return The recordings corresponding to the given Ids.
     */
    public static FluentIterable<Recording> recordingsFromLongs(long... ids) {
        return recordingsFromIds(Longs.asList(ids));
    }

    /**
     * Output order matches input order; an empty argument yields an empty array.
     */
    public static long[] toIds(Recording... recordings) {
        long[] ids = new long[recordings.length];
        for (int i = 0; i < recordings.length; i++) {
            ids[i] = recordings[i].getId();
        }
        return ids;
    }

    public static void moveRecordings(Iterable<Recording> recordings,
                                      final FragmentActivity activity, final RecordingFilter filter) {
        // The picker is created even when nothing is moved, and it is then never passed to a task.
        final MoveProgressDialog picker = MoveProgressDialog.newInstance(filter);
        // The filtered view is lazy, so isNotInFolder is evaluated for each pass: once for isEmpty
        // and again for toArray.
        final FluentIterable<Recording> notInFolder = FluentIterable.from(recordings).filter(r -> isNotInFolder(filter, r));
        if (!notInFolder.isEmpty()) {
            new MoveRecordingsTask(activity,
                    picker, "moveProgress", filter.getValue())
                    .execute(notInFolder.toArray(Recording.class));
        }
    }

    private static boolean isNotInFolder(RecordingFilter filter, Recording recording) {
        // This is a substring test on the path: with filter value "Golf", a recording at
        // "/videos/Golf/a.eye" counts as already in the folder and is not moved.
        return !recording.getPath().contains(filter.getValue());
    }

    public static void showTagDialog(Collection<Recording> recordings, FragmentActivity activity) {
        TagDialog dialog = TagDialog.newInstance(recordings);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    public static void analyzeRecordings(Iterable<RecordingContainer> recordingIterator,
                                         final FragmentActivity activity) {
        // Iterables.get with a default returns null instead of throwing, so fewer than two
        // containers ends in the return below, and any beyond the second are ignored for analysis.
        final RecordingContainer container1 = com.google.common.collect.Iterables.get(recordingIterator, 0, null);
        final RecordingContainer container2 = com.google.common.collect.Iterables.get(recordingIterator, 1, null);

        if (container1 == null || container2 == null) {
            return;
        }

        // Every locker video in the selection is checked for caching, not only the first two.
        final ImmutableList<VideoItem> videos = FluentIterable.from(recordingIterator)
                                                 .filter(LockerRecording.class)
                                                 .transform(LockerRecording::getVideoItem)
                                                 .toList();
        // If caching is needed only the cache dialog is shown, and analysis does not start from
        // this call.
        if (VideoCacheDialog.needsCaching(videos)) {
            VideoCacheDialog.newInstance(videos).show(activity.getSupportFragmentManager(), null);
        } else {
            // The analyze intent is wrapped in a PermissionsActivity intent that first requests
            // storage permission for both recordings and RECORD_AUDIO with a rationale string.
            activity.startActivity(PermissionsActivity.createIntent(activity,
                    AnalyzeActivity.createIntent(activity, container1, container2),
                    new PermissionsActivity.RecordingStoragePermission(container1.getRecording()),
                    new PermissionsActivity.RecordingStoragePermission(container2.getRecording()),
                    new PermissionsActivity.RequestedPermission(Manifest.permission.RECORD_AUDIO,
                            false,
                            activity.getString(R.string.analyze_audio_rationale))));
            LogHelper.logError(new Holders.EmptyHolder());
        }
    }

    private static void openInMissionControl(Collection<Recording> recordings,
                                             FragmentActivity activity) {
        Recording[] array = FluentIterable.from(recordings).toArray(Recording.class);
        MissionControl.launch(activity, array);
    }

    /**
     * Returns whether the specified action is available for the given
     * recordings or containers.
     *
     * @param actionId    the action id
     * @param controllers recordings or containers
     * @return whether the action is available
     */
    public static boolean isActionAvailable(int actionId,
                                            FluentIterable<RecordingMenuController> controllers) {
        // Each case tests the controllers against the action id. Because allMatch is true on an
        // empty iterable, with no controllers every all-based case returns true.
        switch (actionId) {
            case R.id.analyze:
                // At most two recordings can be analyzed together
                return !(controllers.size() > 2
                        || !controllers.allMatch(
                        input -> hasAction(actionId, input)
                ));
            case R.id.delete:
                return controllers.allMatch(
                        RecordingMenuHelper::canDelete
                );
            case R.id.remove_from_locker:
                return controllers.allMatch(RecordingMenuHelper::canRemoveFromLocker);
            // Unlike the other cases, one matching controller is enough.
            case R.id.offline_download:
                return controllers.anyMatch(
                        RecordingMenuHelper::isDownloadable
                );
            case R.id.offline_undownload:
                // True only when download is unavailable and every controller shows offline. For
                // two CloudRecordingMenu controllers that both show offline, download is true, so
                // this is false.
                return !(isActionAvailable(R.id.offline_download, controllers)
                        || !controllers.allMatch(
                        RecordingMenuHelper::isOfflineAvailable
                ));
            default:
                return controllers.allMatch(
                        input -> supportsAction(actionId, input)
                );
        }
    }

    private static boolean isDownloadable(RecordingMenuController input) {
        // Requires both conditions, so a non-cloud controller showing offline counts for
        // undownload but not for download.
        return (input instanceof CloudRecordingMenu)
                && input.shouldShowItem(R.id.offline);
    }

    private static boolean isOfflineAvailable(RecordingMenuController input) {
        return input.shouldShowItem(R.id.offline);
    }

    private static boolean hasAction(int actionId, RecordingMenuController input) {
        return input.shouldShowItem(actionId);
    }

    private static boolean canDelete(RecordingMenuController input) {
        return input.shouldShowItem(R.id.delete);

    }

    private static boolean canRemoveFromLocker(RecordingMenuController input) {
        return input.shouldShowItem(R.id.remove_from_locker);
    }

    /**
     * Returns true if the recording or container supports the action.
     *
     * @param actionId id of the action
     * @param input    menu controller of a recording or container
     * @return true if the action is available
     */
    private static boolean supportsAction(int actionId,
                                          RecordingMenuController input) {
        return input.shouldShowItem(actionId);
    }

    /*
     * Filters the menu and removes unavailable actions.
     */
    private static void filterMenu(FluentIterable<RecordingMenuController> recordingMenus, Menu menu) {
            // Iterating from the end keeps the indexes of items not yet visited valid after
            // removeItem. Submenus are filtered only for items that were kept.
            for (int i = menu.size() - 1; i >= 0; i--) {
                MenuItem menuItem = menu.getItem(i);
                // The controllers iterable is a lazy transform, so each check calls
                // getMenuController again for every container.
                if (!isActionAvailable(menuItem.getItemId(), recordingMenus)) {
                    menu.removeItem(menuItem.getItemId());
                }
                else if (menuItem.hasSubMenu()) {
                    filterMenu(recordingMenus, menuItem.getSubMenu());
                }
            }
        }

    /*
     * Handles a click on an item of the recording list menu.
     */
    private static boolean handleListItem(final FluentIterable<RecordingContainer> items,
                                          final FragmentActivity activity, MenuItem menuItem) {
        // Returning false tells the menu system that the click is not consumed, so default
        // handling still runs after the dispatch.
        handleMenuItem(menuItem, items, activity);
        return false;
    }

    private static boolean handleManageItem(final FluentIterable<RecordingContainer> items,
                                            final FragmentActivity activity, MenuItem menuItem) {
        handleMenuItem(menuItem, items, activity);
        return false;
    }

    private static RecordingMenuController asMenuEntry(FragmentActivity activity, RecordingContainer container) {
        return container.getMenuController(activity);
    }

    /**
     * Goes through the list of the recordings in recordingIds and removes the menu items
     * that are not supported by them.
     *
     * @param recordingIds   list of recordings that correspond to list of containers
     * @param activity       the activity for progress bars, etc...
     * @param menu           the menu to change
     */
    public static void populateMenu(final List<RecordingContainer> recordingIds,
                                    final FragmentActivity activity, final Menu menu) {

        // Manage-storage mode takes precedence over selection size. The menu is cleared so that
        // only the storage menu items remain, and no availability filtering is applied here.
        if (RecordingIntents.isManageStorageRequested(activity)) {
            menu.clear();
            final MenuInflater inflater = new MenuInflater(activity);
            inflater.inflate(R.menu.locker_manage_storage, menu);
            final FluentIterable<RecordingContainer> items = FluentIterable.from(recordingIds);
            MenuUtils.setClickListenerRecursive(menu,
                    item -> handleManageItem(items, activity, item));
        } else if (recordingIds.size() == 1) {
            // With a single container, that container's controller populates the menu itself, and
            // no click listener is attached here.
            final RecordingContainer container = recordingIds.get(0);
            container.getMenuController(activity).populateMenu(menu);
        } else {
            // This branch also runs for an empty list. In that case every allMatch-based action
            // stays, and only download and undownload are removed.
            final MenuInflater inflater = new MenuInflater(activity);
            inflater.inflate(R.menu.recording_list, menu);
            final FluentIterable<RecordingContainer> items = FluentIterable.from(recordingIds);
            RecordingMenuHelper.filterMenu(items.transform(container -> asMenuEntry(activity, container)),
                    menu);
            MenuUtils.setClickListenerRecursive(menu,
                    item -> handleListItem(items, activity, item));
        }
    }
}
