package com.evvalor.androideye.store;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Tells the store grid how many columns an item spans and how wide, in pixels, it may be.
 */
public abstract class WidthProvider extends GridLayoutManager.SpanSizeLookup {

  /**
   * The widest an item at the position may be drawn, in pixels.
   */
  public abstract float getWidth(int position);

  public int getMaxWidth(int position) {
    return Math.round(getWidth(position));
  }
}
