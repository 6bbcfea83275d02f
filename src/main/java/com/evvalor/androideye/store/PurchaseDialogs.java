/*
 * Item-detail dialog for premium content: it shows an HTML description in a WebView, an optional
 * preview video in the title, and upsell rows above the description. Once the item is purchased,
 * the positive button stops meaning "buy" and instead downloads or opens the content. While the
 * dialog is resumed it observes the item's download progress from the cloud content cache and
 * relabels that button. An authorization failure sends the user to sign in, and a successful
 * sign-in restarts the download.
 */
package com.evvalor.androideye.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import com.evvalor.androideye.Caches;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.auth.SignInActivity;
import com.evvalor.androideye.cloud.content.ListingStore;
import com.evvalor.androideye.cloud.content.PremiumContentManager;
import com.evvalor.androideye.cloud.content.ProgressTracker;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;

import java.util.Collection;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class PurchaseDialogs extends ItemDetailDialog implements View.OnClickListener {
  /**
   * Holds the download subscription added in onResume; onPause clears it so no UI updates arrive
   * while paused.
   */
  private final CompositeSubscription subscriptions = new CompositeSubscription();
  /**
   * Drives the positive button from download events: a progress event disables it and shows a
   * percentage, completion turns it into "view", and an error resets it to "download".
   */
  private final Subscriber<ProgressTracker> downloadObserver = new Subscriber<ProgressTracker>() {
    @Override
    public void onCompleted() {
      // The dialog may not exist yet or any more when an event arrives, so each handler checks
      // before touching the button.
      if (getAlertDialog() != null) {
        final Button btn = getAlertDialog().getButton(Dialog.BUTTON_POSITIVE);
        if (btn != null) {
          btn.setEnabled(true);
          btn.setText(R.string.view);
          // After completion a click reaches onClick, which launches the content when all of its
          // recordings are stored locally.
          btn.setOnClickListener(PurchaseDialogs.this);
        }
      }
    }

    @Override
    public void onError(Throwable e) {
      if (getAlertDialog() != null) {
        if (e instanceof NotAuthorizedException) {
          final Intent intent = SignInActivity.createIntent(getActivity());
          // The same request code is checked in onActivityResult to retry the download once
          // sign-in succeeds.
          startActivityForResult(intent, 2676);
        } else {
          DebugLogger.logErrorWithThrowable(PremiumContentManager.class,
                                            e,
                                            "Content import failed");
          ToastUtils.showShortResource(getActivity(), R.string.store_content_download_failed);
        }
        // Reset button state.
        final Button btn = getAlertDialog().getButton(Dialog.BUTTON_POSITIVE);
        if (btn != null) {
          btn.setEnabled(true);
          btn.setText(R.string.store_button_download_content);
        }
      }
    }

    @Override
    public void onNext(ProgressTracker content) {
      if (getAlertDialog() != null) {
        final Button btn = getAlertDialog().getButton(Dialog.BUTTON_POSITIVE);
        if (btn != null) {
          btn.setEnabled(false);
          // Total progress is scaled to a percentage before formatting, e.g. 0.42 is shown as 42.
          btn.setText(getString(R.string.store_button_downloading_percent,
                                content.getTotalProgress() * 100));
        }
      }
    }
  };
  private VideoPreviewController videoPreview;
  private DescriptionWebHolder descriptionHolder;

  /**
   * The URIs are stored in the fragment arguments so they survive recreation; this relies on
   * setInfoArgument having attached an arguments Bundle first.
   */
  public static PurchaseDialogs newInstance(PurchaseAttemptInfo info, PurchasableItem listing) {
    final PurchaseDialogs details = new PurchaseDialogs();
    setInfoArgument(details, info);
    details.getArguments().putParcelable("description_uri", listing.getInfoPageUri());
    details.getArguments().putParcelable("samplevideo_uri", listing.getPreviewVideoUri());
    return details;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final View descriptionContainer = View.inflate(getActivity(),
                                                   R.layout.purchase_dialog_html_content,
                                                   null);
    this.descriptionHolder = new DescriptionWebHolder(descriptionContainer);
    // The description starts loading before the dialog is built; the URI comes from the arguments
    // set in newInstance.
    this.descriptionHolder.loadDescription((Uri) getArguments()
        .getParcelable("description_uri"));

    // Wrapping the activity context applies the AppCompat light dialog theme to this dialog only.
    final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                                                                              androidx.appcompat.R.style
                                                                                  .Theme_AppCompat_Light_Dialog))
        .setCustomTitle(createTitleView())
        .setView(descriptionContainer)
        .setPositiveButton(R.string.buy, this)
        .setNegativeButton(R.string.cancel, this)
        .create();
    alert.getWindow().setWindowAnimations(R.style.Theme_CoachsEye_FallInDialog_Animations);
    // The holder resizes the description area only once the dialog is shown, when its layout
    // params exist.
    alert.setOnShowListener(this.descriptionHolder);

    return alert;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Events are delivered on the main thread because every observer callback changes dialog
    // views.
    subscriptions.add(Caches.cloudContent.observe(getStoreItem().ItemId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(downloadObserver));
  }

  @Override
  public void onPause() {
    super.onPause();
    if (videoPreview != null) {
      videoPreview.hidePreview();
    }
    subscriptions.clear();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful return from the sign-in screen started on NotAuthorizedException restarts
    // the download.
    if (requestCode == 2676 && resultCode == Activity.RESULT_OK) {
      new PremiumContentManager().startDownload(getActivity(), getStoreItem());
    }
  }

  @Override
  public void onClick(View v) {
    // This handler replaces the dialog's own positive-button handling, so tapping does not dismiss
    // the dialog; it either opens the content or starts the download.
    if (hasLocalContent()) {
      MissionControl.launch(getActivity());
    } else {
      new PremiumContentManager().startDownload(getActivity(), getStoreItem());
    }
  }

  @Override
  protected void addUpsellHeaders() {
    // Rows are inserted in order at the top of the web container through addContentView, each with
    // 5 dp padding.
    for (final View row : createUpsellViews()) {
      ViewUtils2.setPaddingDp(row, 5);
      descriptionHolder.addContentView(row);
    }

    // For a purchased item the "buy" button becomes "view" or "download", depending on whether the
    // content is already stored locally.
    if (getStoreItem().isPurchased()) {
      final Button btn = getAlertDialog().getButton(Dialog.BUTTON_POSITIVE);
      if (hasLocalContent()) {
        btn.setText(R.string.view);
      } else {
        btn.setText(R.string.store_button_download_content);
      }
      btn.setEnabled(true);
      btn.setOnClickListener(this);
    }
  }

  private boolean hasLocalContent() {
    final Collection listings = ListingStore
        .getInstance()
        .getListings(getStoreItem().ItemId);
    // An item with no listings counts as having no local content, so the button offers a download.
    return !listings.isEmpty() && RecordingStore.containsAllPremiumIds(listings);
  }

  @Override
  protected View createTitleView() {
    final ViewGroup titleView = (ViewGroup) super.createTitleView();
    // Header additions are inflated into the title's scaledContent child; VideoPreviewController
    // then looks up its views in the same title view.
    View.inflate(getActivity(),
                 R.layout.premium_content_header_additions,
                 (ViewGroup) ViewUtils2.findChildView(titleView, R.id.scaledContent));
    videoPreview = new VideoPreviewController(titleView);
    return titleView;
  }

  /**
   * Owns the description area: it loads the page into the WebView, stacks extra views in the
   * container, and fixes the area's height when the dialog appears.
   */
  public static class DescriptionWebHolder implements DialogInterface.OnShowListener {
    private final View dialogView;
    private final ViewGroup webContainer;
    private final WebView webView;
    // The number of inserted views.
    private int viewCount = 0;

    public DescriptionWebHolder(View layout) {
      this.dialogView = layout;
      this.webContainer = (ViewGroup) ViewUtils2.findChildView(layout, R.id.webContainer);
      this.webView = (WebView) ViewUtils2.findChildView(layout, R.id.webView);
    }

    @Override
    public void onShow(DialogInterface dialog) {
      // 300 dp converted to pixels for the current screen density.
      final int height = ScaleUnit.DP.toPixels(dialogView.getContext(), 300);
      dialogView.getLayoutParams().height = height;
    }

    public void loadDescription(Uri descriptionUri) {
      webView.loadUrl(descriptionUri.toString());
    }

    public void addContentView(View view) {
      // Inserting at viewCount keeps added views in their call order and places them ahead of the
      // container's earlier children: the first goes to index 0, the second to 1.
      webContainer.addView(view,
                           viewCount,
                           new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                      ViewGroup.LayoutParams.MATCH_PARENT));
      ++viewCount;
    }
  }

  /**
   * Plays the sample video over the title when the background is tapped, and hides the player on
   * completion, on error or when the dialog pauses.
   */
  private class VideoPreviewController
      implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
      MediaPlayer.OnPreparedListener, View.OnClickListener {
    private final VideoView video;
    private final View progress;
    private final View background;

    public VideoPreviewController(View root) {
      this.video = (VideoView) ViewUtils2.findChildView(root, R.id.preview);
      this.progress = ViewUtils2.findChildView(root, R.id.progress);
      this.background = ViewUtils2.findChildView(root, android.R.id.background);

      // Without this preference the play icon stays hidden and tapping the background does
      // nothing.
      if (PreferenceKeys.PromoKeys.PLAY_PROMO_VIDEOS.loadValue()) {
        root.findViewById(R.id.play).setVisibility(View.VISIBLE);
        background.setClickable(true);
        background.setOnClickListener(this);
      }
      video.setOnCompletionListener(this);
      // The video surface is drawn on top so it is visible above the dialog window.
      video.setZOrderOnTop(true);
      video.setOnErrorListener(this);
    }

    @Override
    public void onClick(View v) {
      progress.setVisibility(View.VISIBLE);
      video.setVisibility(View.VISIBLE);
      video.setOnPreparedListener(this);
      // The preview URI is read from the arguments each time, so every tap restarts playback from
      // that URI.
      video.setVideoURI((Uri) getArguments().getParcelable("samplevideo_uri"));
      video.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
      hidePreview();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
      // The spinner stays up from the tap until the player is prepared.
      progress.setVisibility(View.GONE);
    }

    public void hidePreview() {
      progress.setVisibility(View.GONE);
      video.setVisibility(View.GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      hidePreview();
      // An error can arrive after the fragment has detached, when no activity is available for a
      // toast.
      if (isAdded()) {
        ToastUtils.showLongResource(getActivity(), R.string.video_playback_failed);
      }
      // True if the method handled the error, false if it didn't.
      // Returning false, or not having an OnErrorListener at all,
      // will cause the OnCompletionListener to be called.
      return true;
    }
  }
}
