/*
 * List adapter that shows each description segment in its own DescriptionRow, recycling rows the
 * list hands back.
 */
package com.evvalor.androideye.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class DescriptionAdapter extends BaseAdapter {

  private List<DescriptionSegment> segments;

  public DescriptionAdapter(List<DescriptionSegment> segments) {
    this.segments = segments;
  }

  @Override
  public int getCount() {
    return segments.size();
  }

  @Override
  public Object getItem(int i) {
    return segments.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int i, View recyclableView, ViewGroup viewGroup) {
    DescriptionSegment snippet = segments.get(i);
    // The recycled view is cast directly, so this adapter relies on its list only offering
    // DescriptionRow instances for reuse; null means a new row must be built.
    DescriptionRow row = (DescriptionRow) recyclableView;
    if (row == null) {
      row = new DescriptionRow(viewGroup.getContext());
    }
    row.setSnippet(snippet);
    return row;
  }
}
