/*
 * Sizes the cell to the poster's proportions and then moves the price child onto the rectangle a
 * PriceLayoutStrategy computes for it. setImageSize and setMaxWidth feed onMeasure, which turns
 * the width offered by the parent into an exact width and height. onLayout lets FrameLayout place
 * every child first and then lays the price view out again, so the strategy's placement overrides
 * the child's own layout params. The price view is looked up by id on each call, and every step
 * that uses it checks it for null first.
 */
package com.evvalor.androideye.store;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evvalor.apps.coachseye.free.R;

/**
 * A store cell: the item's poster in its own proportions (no wider than a maximum width) with the
 * price placed over it by a PriceLayoutStrategy. Without a strategy the price is hidden.
 */
public class StoreItemLayout extends FrameLayout {
  /**
   * Zero until setImageSize is called; while either size is zero, onMeasure passes the parent's
   * specs through unchanged.
   */
  private int imageWidth;
  private int imageHeight;
  /**
   * Integer.MAX_VALUE means no cap, and setMaxWidth maps zero or a negative value back to it.
   */
  private int maxWidth = Integer.MAX_VALUE;
  private PriceLayoutStrategy priceLayoutStrategy;

  public StoreItemLayout(Context context) {
    super(context);
  }

  public StoreItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageSize(int width, int height) {
    imageWidth = width;
    imageHeight = height;
    requestLayout();
  }

  public void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
    requestLayout();
  }

  public void setPriceLayoutStrategy(PriceLayoutStrategy strategy) {
    priceLayoutStrategy = strategy;
    View price = findViewById(R.id.priceText);
    if (price != null) {
      price.setVisibility(strategy != null ? View.VISIBLE : View.GONE);
    }
    requestLayout();
  }

  public PriceLayoutStrategy getPriceLayoutStrategy() {
    return priceLayoutStrategy;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The aspect ratio is forced only when the width is bounded (EXACTLY or AT_MOST); an
    // UNSPECIFIED size gives no width to scale from.
    if (imageWidth > 0 && imageHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
      // The float cast keeps the fraction until rounding; e.g. offered 1000 with maxWidth 600 and
      // a 400x300 image gives width 600 and height round(600 * 300 / 400) = 450.
      int height = Math.round((float) width * imageHeight / imageWidth);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // super runs first so the other children are placed; the price view is then laid out a second
    // time over whatever FrameLayout gave it.
    super.onLayout(changed, left, top, right, bottom);
    View price = findViewById(R.id.priceText);
    if (price != null && priceLayoutStrategy != null && price.getVisibility() != View.GONE) {
      // The cell comes from the final laid-out size, and the strategy narrows the view to the
      // cell's width but keeps its measured height.
      Rect place = priceLayoutStrategy.place(getWidth(), getHeight(), price.getMeasuredWidth(), price.getMeasuredHeight());
      price.layout(place.left, place.top, place.right, place.bottom);
    }
  }
}
