/*
 * Passes every RecyclerView scroll delta on to a RecyclerItemSource, such as a
 * HeaderOffsetListener, so a header can follow the list.
 */
package com.evvalor.androideye.explore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.evvalor.androideye.data.RecyclerItemSource;

public class ScrollForwarder extends RecyclerView.OnScrollListener
{

  private final RecyclerItemSource headerOffsetListener;

  public ScrollForwarder(RecyclerItemSource headerOffsetListener)
  {
    // A null source is rejected here, so onScrolled needs no check.
    Preconditions.checkNotNull(headerOffsetListener);
    this.headerOffsetListener = headerOffsetListener;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    super.onScrolled(recyclerView, dx, dy);
    // The returned boolean is not used.
    headerOffsetListener.canScrollTo(recyclerView, dx, dy);
  }

}
