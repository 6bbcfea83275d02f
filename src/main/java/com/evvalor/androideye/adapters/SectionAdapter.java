/*
 * Backs a RecyclerView with one flat list that mixes header objects and data items. Positions
 * holding a HeaderItem report the adapter_header view type and all others adapter_item; the base
 * class only creates and binds header holders, so item rows need overrides of onCreateViewHolder
 * and onBindViewHolder. setItems rebuilds the list from a multimap, giving each keyed section a
 * header followed by its values.
 */
package com.evvalor.androideye.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;
import com.evvalor.androideye.RxFunctions;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class SectionAdapter<DataType> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  protected final ArrayList<Object> items = new ArrayList<>();

  private final int layoutResId;

  public SectionAdapter(int layoutResId) {
    this.layoutResId = layoutResId;
  }

  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any view type other than the header type fails this check with IllegalArgumentException.
    Preconditions.checkArgument(viewType == R.id.adapter_header, "Expected Header!");
    return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
  }

  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Preconditions.checkArgument(holder instanceof TextViewHolder, "Expected HeaderViewHolder!");
    TextViewHolder text = (TextViewHolder) holder;
    text.label.setText(getHeaderText(position));
  }

  public int getItemCount() {
    return items.size();
  }

  @Override public int getItemViewType(int position) {
    if (isHeader(position)) {
      return R.id.adapter_header;
    } else {
      return R.id.adapter_item;
    }
  }

  public boolean isHeader(int position) {
    final Object item = getItem(position);
    return item instanceof HeaderItem;
  }

  protected Object getItem(int position) {
    return items.get(position);
  }

  public String getHeaderText(int position) {
    Preconditions.checkArgument(isHeader(position), "Expected a Header!");
    return ((HeaderItem) getItem(position)).text;
  }

  public DataType getTypedItem(int position) {
    // Unchecked cast: at a header position it returns a HeaderItem typed as DataType, which fails
    // only where it is used as DataType.
    return (DataType) getItem(position);
  }

  public void addItem(DataType item) {
    items.add(item);
    notifyDataSetChanged();
  }

  public void addHeader(String text) {
    items.add(new HeaderItem(text));
    notifyDataSetChanged();
  }

  /**
   * A null key adds the values with no header. This method's own addAll sends no notification;
   * setItems notifies once after all sections are added.
   */
  public void addSection(Map.Entry<String, Collection<DataType>> entry) {
    if (entry.getKey() != null) {
      addHeader(entry.getKey());
    }
    items.addAll(entry.getValue());
  }

  public void setItems(ListMultimap<String, DataType> multimap) {
    items.clear();

    // For key A with x and y, then key B with z, the list becomes header A, x, y, header B, z, so
    // positions 0 and 3 are headers.
    Collection<Map.Entry<String, Collection<DataType>>> sections = multimap.asMap().entrySet();
    RxFunctions.forEachItem(sections, this::addSection);
    notifyDataSetChanged();
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }

  static class HeaderItem 
  {
    final String text;
    HeaderItem(String value) { text = value; }
  }
}
