/*
 * Shows share and backup alerts for a recording and turns the action button into the next step for
 * the current sync state. setAlert fills in the title and a "via app" subtitle, then loads the
 * recording's thumbnail or a placeholder. updateStatus then styles the title and button from the
 * conversion and sync status. For statuses 0 and 2 it instead subscribes to upload progress keyed
 * by shareRecordingId. onActionClick reads the same share state and acts on it: it can requeue a
 * sync, export again, open the details screen, open the locker, open the plans page or launch
 * Mission Control.
 */
package com.evvalor.androideye.gallery.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.Caches;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.auth.AuthenticatedBrowser;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.Alert;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.ShareAlert;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.androideye.share.ShareExporter;
import com.evvalor.androideye.share.ShareState;
import com.evvalor.androideye.share.ShareUploader;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SyncAlertViewHolder extends AlertViewHolder {

  /**
   * Holds only the current alert's progress subscription. setAlert and recycle clear it.
   */
  private final CompositeSubscription subscriptions = new CompositeSubscription();
  private final ProgressBar progressBar;

  @Override
  public Alert getAlert() {
    return getSyncAlert();
  }

  public SyncAlertViewHolder(View view) {
    super(view);
    // The bar stays hidden until a status 0 or 2 subscription sends progress.
    progressBar = ViewUtils2.findChildView(view, R.id.actionProgress);
  }

  public ShareAlert getSyncAlert() {
    return (ShareAlert) super.getAlert();
  }

  @Override
  public void setAlert(Alert alert) {
    subscriptions.clear();
    super.setAlert(alert);
    setTextOrHide(title, getSyncAlert().shareVideoTitle);
    setTextOrHide(subtitle, getContext().getString(R.string.via_format, getSyncAlert().shareAppName));
    loadThumbnail();
    updateStatus(getSyncAlert().getShareState());
  }

  private void loadThumbnail() {
    if (getSyncAlert().getRecording() != null) {
      // The recording builds its own image request. Without a recording, Glide loads the
      // broken-video drawable instead.
      getSyncAlert().getRecording().createImageRequest(getContext()).into(thumbnail);
    } else {
      Glide.with(getContext())
          .load(Integer.valueOf(R.drawable.broken_video_questionmark))
          .into(thumbnail);
    }
  }

  @Override
  public void onActionClick(View view) {
    super.onActionClick(view);
    // A null convertStatus counts as NOT_STARTED and a null syncStatus counts as 2. A share state
    // with neither set therefore goes to case 2 and shows the lookup-failed toast.
    LocalVideosDatabaseHelper.ConvertStatus convertStatus = getSyncAlert().getShareState().convertStatus != null ? getSyncAlert()
        .getShareState().convertStatus : LocalVideosDatabaseHelper.ConvertStatus.NOT_STARTED;
    int status = getSyncAlert().getShareState().syncStatus != null ? getSyncAlert()
        .getShareState().syncStatus : 2;
    // A failed conversion takes precedence over the sync status, matching updateStatus, which
    // shows the retry label for it.
    if (convertStatus == LocalVideosDatabaseHelper.ConvertStatus.FAILED) {

      // requeue the failed item
      if (getSyncAlert().alertType == Alert.Type.backup) {
        BackupAdapter.requestSync(getContext(), SyncType.BACKUP_ONLY);
      } else if (getSyncAlert().alertType == Alert.Type.share && getSyncAlert().getRecording() != null) {
        // A share alert is exported again only if its recording exists. Otherwise the click does
        // nothing more.
        ShareExporter.export(getContext(), getSyncAlert().getRecording());
      }

    } else {

      // There is no default branch, so status 0 and any unlisted status do nothing on click.
      switch (status) {
        case 1: // upload failed
          // requeue the failed item
          if (getSyncAlert().alertType == Alert.Type.backup) {
            BackupAdapter.requestSync(getContext(), SyncType.BACKUP_ONLY);
          } else {
            // Any non-backup alert uploads again by its recording id.
            ShareUploader.upload(getContext(), getSyncAlert().shareRecordingId);
          }
          break;
        case 2:
          ToastUtils.showShortResource(getContext(),
                                       R.string.remote_details_video_lookup_failed);
          break;
        case 3: // complete
          Intent i =
              RecordingIntents.putRecording(new Intent(getContext(), DetailActivity.class),
                                            getSyncAlert().getRecording());
          getContext().startActivity(i);
          break;

        case 1001: // storage exceeded
          if (getSyncAlert().getRecording() != null) {
            // The locker opens only when the recording exists, the locker id resolves, and the
            // context is an Activity. Otherwise nothing happens.
            Locker locker = RecordingStore.getLocker(getSyncAlert().shareLockerId);
            if (locker != null &&
                getContext() instanceof Activity) {
              MissionControl.showLocker(getContext(), locker, Bundle.EMPTY);
            }
          }
          break;
        case 1002: // subscription expired
          // Uses the same test as updateStatus. An owner whose subscription has expired gets the
          // plans page through the authenticated browser, and anyone else just retries the backup
          // sync.
          if (isAccountOwner() && isSubscriptionExpired()) {
            Uri.Builder builder = CoachsEyeServerInfo.getBaseUriBuilder().appendPath("plans");
            AuthenticatedBrowser.open(getContext(), builder.build());
          } else {
            BackupAdapter.requestSync(getContext(), SyncType.BACKUP_ONLY);
          }
          break;
        case 1003: // device unregistered
          // Matches the labels in updateStatus. With the registration flag set the click retries
          // the sync. Without it, the click launches Mission Control.
          if (DeviceRegistrationClient.registrationFlag.get()) {
            BackupAdapter.requestSync(getContext(), SyncType.BACKUP_ONLY);
          } else {
            MissionControl.launch(getContext(), false);
          }
          break;
      }

    }
  }

  @Override
  public void recycle() {
    super.recycle();
    subscriptions.clear();
  }

  private void updateStatus(ShareState status) {
    final int accent;
    // Reset the title and button colors and the button and bar visibility on every bind, because
    // the branches below change views that may be reused for another alert.
    title.setTextColor(ThemeUtils.getThemeInt(getContext(), android.R.attr.textColorPrimary));
    title.setText(getSyncAlert().shareVideoTitle);
    actionButton.setTextColor(ThemeUtils.getThemeInt(getContext(), android.R.attr.textColorSecondary));
    actionButton.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);

    // An export failure overrides every sync status, giving a red title, a retry label and a red
    // button.
    if (status.convertStatus != null &&
        status.convertStatus == LocalVideosDatabaseHelper.ConvertStatus.FAILED) {
      accent = R.color.red400;
      title.setText(R.string.notification_export_failed);
      title.setTextColor(resolveColor(accent));
      setTextOrHide(actionButton, getContext().getString(R.string.retry));
      actionButton.setTextColor(resolveColor(accent));
      progressBar.setVisibility(View.GONE);
    } else if (status.syncStatus != null) {
      switch (status.syncStatus) {
        case 3: // complete
          setTextOrHide(actionButton,
                        getContext().getString(R.string.view));
          progressBar.setVisibility(View.GONE);
          break;
        case 1: // upload failed
          accent = R.color.red400;
          title.setText(getContext()
                            .getString(R.string.notification_upload_failed));
          title.setTextColor(resolveColor(accent));
          setTextOrHide(actionButton, getContext().getString(R.string.retry));
          actionButton.setTextColor(resolveColor(accent));
          progressBar.setVisibility(View.GONE);
          break;
        case 1001: // storage exceeded
          accent = R.color.orange400;
          title.setText(R.string.notification_storage_exceeded);
          title.setTextColor(resolveColor(accent));
          setTextOrHide(actionButton, getContext().getString(R.string.fix));
          actionButton.setTextColor(resolveColor(accent));
          progressBar.setVisibility(View.GONE);
          break;
        case 1002: // subscription expired
          accent = R.color.orange400;
          title.setText(R.string.notification_subscription_expired);
          title.setTextColor(resolveColor(accent));
          if (isAccountOwner() && isSubscriptionExpired()) {
            actionButton.setText(R.string.fix);
          } else {
            actionButton.setText(R.string.retry);
          }
          actionButton.setTextColor(resolveColor(accent));
          actionButton.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          break;
        case 1003: // device unregistered
          accent = R.color.orange400;
          title.setText(R.string.notification_device_unregistered);
          title.setTextColor(resolveColor(accent));
          if (DeviceRegistrationClient.registrationFlag.get()) {
            actionButton.setText(R.string.retry);
          } else {
            actionButton.setText(R.string.fix);
          }
          actionButton.setTextColor(resolveColor(accent));
          actionButton.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          break;
        case 0:
        case 2:
          // Observes the float cached for shareRecordingId, with 0f as the default, on the main
          // thread. Every value goes to showProgress and an error goes to onSyncError. The
          // subscription joins the composite so that rebind and recycle end it.
          subscriptions.add(Caches.floatsByLongId
                              .observe(getSyncAlert().shareRecordingId, 0f)
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(
                                  this::showProgress,
                                  this::onSyncError));
      }
    }
  }

  private void onSyncError(Throwable throwable) {
    // On an error the bar shows 0 rather than keeping the last value.
    showProgress(0);
  }

  private boolean isAccountOwner() {
    Locker locker = RecordingStore.getLocker(getSyncAlert().shareLockerId);
    return AccountInfo.isOwner(AccountSession.getInstance().getAccountInfo(), locker);
  }

  private boolean isSubscriptionExpired() {
    // Missing account info counts as not expired.
    return AccountSession.getInstance().getAccountInfo() != null
        && AccountSession.getInstance().getAccountInfo().isExpired();
  }

  private void showProgress(float progress) {
    // Hides the button and restores the primary title text and color, because an earlier status on
    // this reused row may have changed them.
    setTextOrHide(actionButton, null);
    title.setTextColor(ThemeUtils.getThemeInt(getContext(), android.R.attr.textColorPrimary));
    title.setText(getSyncAlert().shareVideoTitle);
    progressBar.setVisibility(View.VISIBLE);
    // The float is scaled by 100 and the cast truncates, so 0.376 becomes 37.
    progressBar.setProgress((int) (progress * 100));
  }

  private int resolveColor(int color) {
    // Converts a color resource id into the color value that setTextColor expects.
    return getContext().getResources().getColor(color);
  }
}
