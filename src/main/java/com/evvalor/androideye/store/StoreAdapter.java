/*
 * RecyclerView adapter over its own copy of store items. Every row is inflated from one layout and
 * wrapped by a pluggable holder factory, and each holder is bound to the item at its position.
 */
package com.evvalor.androideye.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.apps.coachseye.free.R;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Simple adapter for {@link StoreItem}s.
 */
public class StoreAdapter extends RecyclerView.Adapter {
  /**
   * Private copy of the items, so later changes to the collection passed to setItems are not seen.
   */
  private final LinkedList<StoreItem> items = new LinkedList<StoreItem>();
  /**
   * Replaceable through setViewHolderFactory; holders created before a replacement keep whatever
   * the earlier factory set up.
   */
  private ViewHolderFactory viewHolderFactory = new DefaultViewHolderFactory();

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((StoreItemViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public StoreItem getItem(int position) {
    return items.get(position);
  }

  public void setItems(Collection<StoreItem> items) {
    this.items.clear();
    // Clearing first means setItems replaces the list, so an empty collection empties the view.
    this.items.addAll(items);
    this.notifyDataSetChanged();
  }

  public void setViewHolderFactory(ViewHolderFactory viewHolderFactory) {
    this.viewHolderFactory = viewHolderFactory;
  }

  public StoreItemViewHolder createHolder(ViewGroup parent, int viewType) {
    // Inflated without attaching to the parent, because RecyclerView adds the view itself.
    final View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.store_container, parent, false);
    return viewHolderFactory.create(view);
  }

  public void bindHolder(StoreItemViewHolder holder, int position) {
    // Every holder must be a StoreItemViewHolder, which createHolder guarantees for both the
    // default factory and any replacement.
    holder.bind(getItem(position));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  private static class DefaultViewHolderFactory implements ViewHolderFactory {
    @Override
    public StoreItemViewHolder create(View view) {
      return new StoreItemViewHolder(view);
    }
  }

  public static interface ViewHolderFactory {
    StoreItemViewHolder create(View view);
  }
}
