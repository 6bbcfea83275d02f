/*
 * Displays one recording card in the gallery and keeps its cloud progress indicator up to date.
 * bind stores the container and fills the title, time, thumbnail, transition names and critique
 * badge, then subscribes to progress. Progress merges a backup stream with an import stream. One
 * serial subscription holds the current stream, so rebinding or onSelect replaces it and
 * onDeselect cancels it. The menu methods fill the toolbar from the container's menu controller.
 */
package com.evvalor.androideye.gallery;

import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.Caches;
import com.evvalor.androideye.adapters.SectionCallbacks;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.importer.InsufficientSpaceException;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.MenuUtils;

import java.io.IOException;

public class RecordingViewHolder extends GalleryItemBaseHolder implements SectionCallbacks {

  /**
   * Set by bind; every other method reads it, so bind must run first.
   */
  public RecordingContainer container;

  /**
   * Setting a new subscription unsubscribes the previous one, so at most one progress stream
   * drives this card.
   */
  private final rx.subscriptions.SerialSubscription subscriptions = new rx.subscriptions.SerialSubscription();

  public RecordingViewHolder(View itemView) {
    super(itemView);
  }

  private void loadThumbnail(Recording recording) {
    recording.createImageRequest(getContext()).into(thumbnail);
    thumbnail.setColorFilter(recording.getColorFilter());
  }

  /**
   * Update the contents of this view holder to display new data.
   * NOTE: this method may be called many times, e.g. when scrolling an already-loaded view into
   * view again.
   *
   * @param current the new data to display
   */
  public void bind(RecordingContainer current) {
    this.container = current;
    setTitle(current.getRecording().getTitle());
    setSubtitleTime(container.getRecording().getTimeStamp());

    loadThumbnail(container.getRecording());

    refreshProgress();

    // Transition names include the recording id, so each card's shared-element names are distinct.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      thumbnail.setTransitionName("thumb" + container.getRecording().getId());
      toolbar.setTransitionName("toolbar" + container.getRecording().getId());
    }

    // The badge shows only when the category is exactly "Critique".
    boolean hasCritique = TextUtils.equals(container.getRecording().getCategory(), "Critique");
    analysisBadge.setVisibility(hasCritique ? View.VISIBLE : View.GONE);
  }

  public boolean flattenSingleSubMenu(Menu menu, int menuId) {
    if (menu != null) {
      MenuItem item = menu.findItem(menuId);
      // Flattens only a submenu with exactly one entry, and reports whether it did.
      if (item != null  && item.hasSubMenu() && item.getSubMenu().size() == 1) {
        MenuUtils.flattenSubMenu(menu, item);
        return true;
      }
    }
    return false;
  }

  public void populateMenu() {
    toolbar.getMenu().clear();
    if (container.getRecording() != null) {
      container.getMenuController((FragmentActivity) getContext()).populateMenu(toolbar.getMenu());

      // Whatever the controller adds, only these entries are kept on the card toolbar.
      MenuUtils.keepOnlyItems(toolbar.getMenu(),
                              R.id.details,
                              R.id.shareSubmenu,
                              R.id.export,
                              R.id.share,
                              R.id.sendToLocker,
                              R.id.manage,
                              R.id.delete,
                              R.id.remove_from_locker);

      // Clearing show-as-action moves the kept entries into the overflow.
      MenuUtils.clearShowAsAction(toolbar.getMenu());

      // If there is only a single option under any of the submenus,
      // flatten that item so it's presented as a single button.
      flattenSingleSubMenu(toolbar.getMenu(), R.id.manage);
      flattenSingleSubMenu(toolbar.getMenu(), R.id.shareSubmenu);
    }
  }

  public void inflateManageStorageMenu() {
    toolbar.getMenu().clear();
    this.toolbar.inflateMenu(R.menu.locker_manage_storage);
    // The container's menu controller handles clicks on the manage-storage entries.
    this.toolbar.setOnMenuItemClickListener(container.getMenuController((FragmentActivity) getContext()));
  }

  private rx.Observable<Float> importProgress() {
    // COMPLETE and NOT_STARTED report full progress, and FAILED and CANCELED report errors. Other
    // statuses fall through to the live import task.
    switch (container.getRecording().getConvertStatus()) {
      case COMPLETE:
      case NOT_STARTED:
        return rx.Observable.just(1.0f);
      case FAILED:
        return rx.Observable.error(new IOException("Import Failed"));
      case CANCELED:
        return rx.Observable.error(new IOException("Import Canceled"));
    }

    // Returns null when there is no named import task; combinedProgress then uses backup progress
    // alone.
    if (container.getImportTask() == null || container.getImportTask().getName() == null) {
      return null;
    }

    return Caches.floatsByName.observe(container.getImportTask().getName());
  }

  private rx.Observable<Float> backupProgress() {
    // Non-locker containers get state 0, which takes the default branch and produces an error.
    int state = (container instanceof LockerRecording) ? ((LockerRecording) container).getStatus() : 0;
    switch (state) {
      case 1:
      case 4:
        return rx.Observable.just(1.0f);
      case 2:
        // State 2 reports live values keyed by recording id, starting at 0.
        return Caches.floatsByLongId.observe(container.getRecording().getId(), 0f);
      default:
        return rx.Observable.error(new IOException("Backup is inactive"));
    }
  }

  private rx.Observable<Float> combinedProgress() {
    rx.Observable<Float> backup = backupProgress();
    rx.Observable<Float> imported = importProgress();
    // An error from either stream ends the merged stream and triggers onProgressError. For
    // example, a completed import (1.0) merged with backup state 0 still ends in the error path.
    return imported != null ? rx.Observable.merge(backup, imported) : backup;
  }

  private void refreshProgress() {
    // The done icon is chosen by locker status or recording type before progress is subscribed.
    if (container instanceof LockerRecording && ((LockerRecording) container).getStatus() == 4) {
      cloudProgress.setDoneDrawable(R.drawable.ic_cloud_upload_white_48dp);
    } else if (container.getRecording() instanceof CloudRecording) {
      cloudProgress.setDoneDrawable(R.drawable.ic_cloud_done_white_48dp);
    } else {
      cloudProgress.setDoneDrawable(R.drawable.ic_cloud_download_white_48dp);
    }

    subscriptions.set(combinedProgress()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::setProgressFraction, this::onProgressError));
  }

  private void onProgressError(Throwable e) {
    if (e instanceof InsufficientSpaceException) {
      container.getRecording().handleInsufficientSpace((FragmentActivity) getContext());
    } else {
      // Counts the locker entries for this recording in state 4 or 1. If there are any, the card
      // shows 100 with the download icon; otherwise progress is cleared.
      long numActiveLocker = RecordingStore.getLockerRecordings(container.getRecordingId())
                                           .filter(RecordingViewHolder::isActiveLockerRecording)
                                           .size();
      if (numActiveLocker > 0) {
        this.setProgress(100);
        cloudProgress.setDoneDrawable(R.drawable.ic_cloud_download_white_48dp);
      } else {
        this.setProgress(null);
      }
    }
  }

  private static boolean isActiveLockerRecording(LockerRecording r) {
    return r.hasState(4, 1);
  }

  @Override
  public void onSelect() {
    refreshProgress();
  }

  @Override
  public void onDeselect() {
    // Replacing the subscription with an empty one unsubscribes the current progress stream.
    subscriptions.set(rx.subscriptions.Subscriptions.empty());
  }
}
