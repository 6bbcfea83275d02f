package com.evvalor.androideye.store;

import android.graphics.Rect;
import android.view.Gravity;

/**
 * Where a store item's price sits on its poster: the poster is divided into a grid of columns by
 * rows, and the price goes into one cell of it (the column counted from the right edge, the row
 * from the top, both from 1), aligned in that cell by a gravity.
 */
public class PriceLayoutStrategy {
  private final int columns;
  private final int rows;
  private final int columnFromRight;
  private final int row;
  private int gravity = Gravity.CENTER;

  public PriceLayoutStrategy(int columns, int rows, int columnFromRight, int row) {
    this.columns = Math.max(1, columns);
    this.rows = Math.max(1, rows);
    this.columnFromRight = Math.max(1, Math.min(columnFromRight, this.columns));
    this.row = Math.max(1, Math.min(row, this.rows));
  }

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  public int getGravity() {
    return gravity;
  }

  /**
   * The cell of the price within a poster of the given size.
   */
  public Rect getCell(int width, int height) {
    int cellWidth = width / columns;
    int cellHeight = height / rows;
    int left = width - columnFromRight * cellWidth;
    int top = (row - 1) * cellHeight;
    return new Rect(left, top, left + cellWidth, top + cellHeight);
  }

  /**
   * Places a view of the given size in the cell by the gravity.
   */
  public Rect place(int width, int height, int viewWidth, int viewHeight) {
    Rect cell = getCell(width, height);
    Rect out = new Rect();
    Gravity.apply(gravity, Math.min(viewWidth, cell.width()), viewHeight, cell, out);
    return out;
  }
}
