/*
 * Base row holder that binds one alert's thumbnail, title, subtitle and action button and tracks
 * whether the alert has been viewed. Subclasses fill the views by overriding setAlert, and act on
 * clicks by overriding onActionClick. They call super first so the alert field and the
 * viewed-state handling are set up. The title is bold while the alert is unseen and normal once it
 * has been viewed. Clicking an unseen alert writes viewed state 2 through the alert content
 * provider and un-bolds the title at once.
 */
package com.evvalor.androideye.gallery.alerts;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.data.Alert;
import com.evvalor.androideye.data.AlertContentProvider;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

public abstract class AlertViewHolder extends RecyclerView.ViewHolder {

  private final Context context;

  public final ImageView thumbnail;
  public final TextView title;
  public final TextView subtitle;
  public final Button actionButton;

  private Alert alert;

  public AlertViewHolder(View view) {
    super(view);
    this.context = view.getContext();
    thumbnail = ViewUtils2.findChildView(view, R.id.thumb);
    title = ViewUtils2.findChildView(view, R.id.title);
    subtitle = ViewUtils2.findChildView(view, R.id.subtitle);
    actionButton = ViewUtils2.findChildView(view, R.id.action);
    // The method reference dispatches virtually, so a subclass override of onActionClick receives
    // the clicks.
    actionButton.setOnClickListener(this::onActionClick);
  }

  public Alert getAlert() {
    return alert;
  }

  /** Override in order to update the view to correspond with the alert. */
  public void setAlert(Alert alert) {
    // Subclass getters cast this field, so it must be set before they read it.
    this.alert = alert;
    // Viewed state 2 means the alert has already been viewed
    updateTitleStyle(alert.viewedState == 2);
  }

  /** Override to clean stuff up. */
  public void recycle() {}

  protected Context getContext() {
    return context;
  }

  /**
   * Holders are reused, so a non-null string must make the view visible again after an earlier
   * bind hid it. GONE also frees the view's layout space.
   */
  protected void setTextOrHide(TextView view, String string) {
    if (string != null) {
      view.setVisibility(View.VISIBLE);
      view.setText(string);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  protected void markViewed() {
    ContentValues values = new ContentValues();
    values.put("ViewedState", Integer.valueOf(2));
    // The row is addressed by the alert id appended to the provider URI. The selection skips any
    // row whose ViewedState is already 3, so the update leaves those rows alone.
    String[] args = { Integer.toString(3) };
    getContext()
        .getContentResolver()
        .update(Uri.withAppendedPath(AlertContentProvider.getContentUri(), alert.id.toString()),
                values, "ViewedState != ?", args);
  }

  public void onActionClick(View view) {
    // Viewed state 1 means the alert has not been viewed yet
    if (alert.viewedState == 1) {
      // markViewed changes the stored row, not this bound alert object, so the title style is
      // switched here directly.
      markViewed();
      updateTitleStyle(true);
    }
  }

  private void updateTitleStyle(boolean viewed) {
    if (viewed) {
      title.setTypeface(null, Typeface.NORMAL);
    } else {
      title.setTypeface(null, Typeface.BOLD);
    }
  }
}
