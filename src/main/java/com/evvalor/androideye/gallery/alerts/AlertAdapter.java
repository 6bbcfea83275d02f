/*
 * Keeps a list of alerts and feeds them to a RecyclerView, using one of three holder subclasses
 * for each alert. getItemViewType maps each alert's type to a view type. onCreateViewHolder
 * inflates the one shared row layout and wraps it in the holder for that view type.
 * onBindViewHolder passes the alert to the holder. Item ids come from the alert ids, setAlerts
 * replaces the whole list, and a holder gets recycle() when its view leaves the window.
 */
package com.evvalor.androideye.gallery.alerts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Iterables;
import com.evvalor.androideye.data.Alert;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;

public class AlertAdapter extends RecyclerView.Adapter<AlertViewHolder> {

  /**
   * These constants are what getItemViewType returns and what onCreateViewHolder switches on, so
   * the two must change together.
   */
  private static final int TYPE_OPEN = 0;
  private static final int TYPE_SYNC = 1;
  private static final int TYPE_STORE = 2;

  private final ArrayList<Alert> alerts = new ArrayList<Alert>();

  public AlertAdapter() {
    // Stable ids let RecyclerView keep track of rows across notifyDataSetChanged, which relies on
    // getItemId giving each alert its own id.
    setHasStableIds(true);
  }

  @Override
  public AlertViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    View itemView = inflater.inflate(R.layout.alert_list_element,
                                     viewGroup,
                                     false);
    switch (viewType) {
      case TYPE_OPEN:
        return new OpenAlertViewHolder(itemView);
      case TYPE_SYNC:
        return new SyncAlertViewHolder(itemView);
      case TYPE_STORE:
        return new StoreAlertViewHolder(itemView);
      default:
        throw new IllegalStateException("Unsupported view type " + viewType);
    }
  }

  @Override
  public void onBindViewHolder(final AlertViewHolder holder, final int position) {
    holder.setAlert(getAlert(position));
  }

  @Override
  public long getItemId(int position) {
    // The id is an object (markViewed calls toString on it), and unboxing it here needs it to be
    // non-null.
    return getAlert(position).id;
  }

  @Override
  public int getItemViewType(int position) {
    Alert alert = getAlert(position);
    // share and backup both use the sync holder. Any type not listed, such as openURL, falls to
    // TYPE_OPEN, which OpenAlertViewHolder handles.
    switch (alert.alertType) {
      case share:
      case backup:
        return TYPE_SYNC;
      case open:
        return TYPE_OPEN;
      case content:
        return TYPE_STORE;
      default:
        return TYPE_OPEN;
    }
  }

  @Override
  public int getItemCount() {
    return alerts.size();
  }

  @Override
  public void onViewDetachedFromWindow(AlertViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    // Lets subclasses drop their Rx subscriptions when the row goes off screen. The base recycle
    // does nothing.
    holder.recycle();
  }

  public Alert getAlert(int position) {
    return alerts.get(position);
  }

  public void setAlerts(Iterable<Alert> alerts) {
    // The elements are copied into the adapter's own list, so the passed iterable is not kept. The
    // whole list is swapped, hence a full data-set change.
    this.alerts.clear();
    Iterables.addAll(this.alerts, alerts);
    notifyDataSetChanged();
  }
}
