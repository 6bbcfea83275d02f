/*
 * Shows content alerts and drives the row's button from the download state of the alert's content.
 * On bind it checks whether the listings for contentId are all stored locally. If they are, the
 * button opens Mission Control. If not, the button opens the store tab, and the holder subscribes
 * to cloud-content progress for that id. The observer rewrites the subtitle and button on each
 * progress event, completion or error, and swaps pendingAction, which onActionClick runs. Clearing
 * the subscription on rebind and on recycle stops an old observer from writing into a reused row.
 */
package com.evvalor.androideye.gallery.alerts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evvalor.androideye.Caches;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.content.ListingStore;
import com.evvalor.androideye.cloud.content.ProgressTracker;
import com.evvalor.androideye.data.Alert;
import com.evvalor.androideye.data.ContentIdAlert;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;

import java.util.Collection;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class StoreAlertViewHolder extends AlertViewHolder {

  /**
   * Holds the click action for the latest state. It is null while a download is in progress, so a
   * click then does only the base viewed-state handling.
   */
  private Runnable pendingAction;

  private final CompositeSubscription subscriptions = new CompositeSubscription();

  /**
   * Events arrive on the main thread because setAlert adds observeOn(mainThread()), which these
   * view updates need.
   */
  private final Observer<ProgressTracker> downloadListener = new Observer<ProgressTracker>() {
    @Override
    public void onCompleted() {
      setTextOrHide(subtitle,
                    getContext().getString(R.string.store_button_downloaded));
      setTextOrHide(actionButton, getContext().getString(R.string.view));
      pendingAction = new OpenMissionControlTask();
    }

    @Override
    public void onError(Throwable e) {
      setTextOrHide(subtitle,
                    getContext().getString(R.string.store_button_not_synced));
      setTextOrHide(actionButton,
                    getContext().getString(R.string.store_button_download_content));
      pendingAction = new OpenStoreTabTask();
    }

    @Override
    public void onNext(ProgressTracker progress) {
      setTextOrHide(subtitle, getContext().
          getString(R.string.store_button_downloading));
      // The total progress is multiplied by 100 before formatting, so a value of 0.42 is shown
      // through R.string.percent as 42.
      setTextOrHide(actionButton,
                    getContext().getString(R.string.percent,
                                           progress.getTotalProgress() * 100));
      pendingAction = null;
    }
  };

  @Override
  public Alert getAlert() {
    return getStoreAlert();
  }

  public StoreAlertViewHolder(View view) {
    super(view);
  }

  public ContentIdAlert getStoreAlert() {
    return (ContentIdAlert) super.getAlert();
  }

  @Override
  public void setAlert(Alert alert) {
    // Clearing first stops the previous alert's observer before this bind resets the views it
    // would otherwise overwrite.
    subscriptions.clear();
    super.setAlert(alert);
    setTextOrHide(title, getStoreAlert().alertText);
    thumbnail.setImageResource(R.drawable.app_icon);

    if (isDownloaded()) {
      pendingAction = new OpenMissionControlTask();
      setTextOrHide(subtitle, getContext().getString(R.string.store_button_downloaded));
      setTextOrHide(actionButton, getContext().getString(R.string.view));
    } else {
      setTextOrHide(subtitle,
                    getContext().getString(R.string.store_button_not_synced));
      setTextOrHide(actionButton,
                    getContext().getString(R.string.store_button_download_content));
      pendingAction = new OpenStoreTabTask();
      // A subscription is made only when the content is not downloaded yet, because a downloaded
      // item has no progress to follow.
      subscriptions.add(Caches.cloudContent
                          .observe(getStoreAlert().contentId)
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(downloadListener));
    }
  }

  @Override
  public void onActionClick(View view) {
    super.onActionClick(view);
    if (pendingAction != null) {
      // When pendingAction is null, the click only triggers the base handling.
      pendingAction.run();
    }
  }

  @Override
  public void recycle() {
    super.recycle();
    // CompositeSubscription.clear unsubscribes the held subscriptions but keeps the composite
    // usable for the next bind. unsubscribe would make later additions die immediately.
    subscriptions.clear();
  }

  private boolean isDownloaded() {
    Collection listings =
        ListingStore.getInstance().getListings(getStoreAlert().contentId);
    // An empty listing collection counts as not downloaded, whatever containsAllPremiumIds would
    // return for it.
    return !listings.isEmpty() && RecordingStore.containsAllPremiumIds(listings);
  }

  private class OpenStoreTabTask implements Runnable {
    @Override
    public void run() {
      Intent intent = DrawerActivity.createStartTabIntent(getContext(), "com.evvalor.androideye.startTab.store");
      // The content id rides along as the store_item extra for the store tab.
      intent.putExtra("store_item", getStoreAlert().contentId);
      getContext().startActivity(intent);
    }
  }

  private class OpenMissionControlTask implements Runnable {
    @Override
    public void run() {
      // The cast requires the holder's context to be an Activity. That context is the one the row
      // view was inflated with.
      MissionControl.show((Activity) getContext());
    }
  }

}
