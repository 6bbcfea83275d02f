package com.evvalor.androideye.explore;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.data.RecyclerItemSource;
import com.evvalor.utilities.ViewUtils2;

/**
 * The offset listener for one header. It can forward scroll calls to a parent
 * listener, and the parent's height is added to this header's height when
 * padding the list.
 */
public class HeaderOffsetListener implements View.OnLayoutChangeListener, RecyclerItemSource
{
  private final View      headerView;

  private final RecyclerItemSource parentListener;

  private final int headerHeight;

  private final int measuredHeight;

  private final RecyclerView recyclerView;

  /**
   * @param headerHeight The height of the header at which scrolling should
   *   stop, or 0 or less to use the full height of the headers
   *
   */
  public HeaderOffsetListener(
      View headerView,
      RecyclerItemSource parentListener,
      RecyclerView recyclerView,
      int headerHeight)
  {
    this.headerView = headerView;
    this.headerHeight = headerHeight;
    this.parentListener = parentListener;
    this.recyclerView = recyclerView;
    // The header is measured once without constraints, giving a fallback height before its first
    // layout, while getHeight() is still 0.
    this.headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    this.measuredHeight = headerView.getMeasuredHeight();

    // Without a recyclerView no padding is set and no layout listener is added. Only the offsets
    // are computed.
    if (recyclerView != null)
    {
      // Rows can then draw inside the top padding and scroll up under the header.
      recyclerView.setClipToPadding(false);
      updateOffset();
      headerView.addOnLayoutChangeListener(this);
    }
  }

  @Override
  public void onLayoutChange(
      View headerView,
      int left,
      int top,
      int right,
      int bottom,
      int oldLeft,
      int oldTop,
      int oldRight,
      int oldBottom)
  {
    // Only vertical changes affect the padding.
    if (top != oldTop || bottom != oldBottom)
    {
      updateOffset();
    }
  }

  public void updateOffset()
  {
    HeaderOffsetListener.applyPadding(recyclerView, this);
  }

  /**
   * @return The height at which this header stops. If no height was given,
   *   this returns the combined height of this header and its parents
   */
  public int getOffset()
  {
    // With headerHeight 0 or less, the header moves by the full height of itself and its parents.
    return headerHeight > 0 ? headerHeight : getItemCount();
  }

  public int getTranslation()
  {
    // The float translation is cut to whole pixels.
    return (int) this.headerView.getTranslationY();
  }

  @Override
  public int getItemCount()
  {
    // This is a height in pixels: the header's height plus its parents'. A GONE header adds 0, and
    // before layout the measured height is used.
    int offset = 0;
    if (this.headerView.getVisibility() != View.GONE)
    {
      int height = headerView.getHeight();
      offset += height > 0 ? height : measuredHeight;
    }
    int offsetFromParents = 0;
    if (parentListener != null)
    {
      // Add the item count from the parents.
      offsetFromParents = parentListener.getItemCount();
    }
    return offset + offsetFromParents;
  }

  public static void applyPadding(
      RecyclerView recyclerView,
      RecyclerItemSource headerOffsetListener)
  {
    if (recyclerView != null && headerOffsetListener != null)
    {
      recyclerView.setClipToPadding(false);
      int left = recyclerView.getPaddingLeft();
      // The top padding equals the combined header height, so the first row starts below the
      // headers. The other sides are kept.
      int top = headerOffsetListener.getItemCount();
      int right = recyclerView.getPaddingRight();
      int bottom = recyclerView.getPaddingBottom();
      recyclerView.setPadding(left, top, right, bottom);
    }
  }

  /**
   * This is static, so it affects every instance at once.
   */
  private static boolean enabled = true;

  /**
   * Slides the header with the scroll and forwards the scroll to the parent
   * listener.
   *
   * @return The result of sliding this header.
   */
  @Override
  public boolean canScrollTo(
      RecyclerView recyclerView, int deltaX,
      int deltaY)
  {
    // When deltaY is below 0, this header slides first and then its parent. Otherwise the parent
    // moves first. The order flips with direction.
    if (enabled && deltaY < 0)
    {
      boolean canScroll = ViewUtils2.slideTranslationY(headerView, deltaY, getOffset());
      if (parentListener != null)
      {
        // A parent header only moves while this header is within the
        // parent's offset.
        if (parentListener instanceof HeaderOffsetListener)
        {
          HeaderOffsetListener parentHeader = (HeaderOffsetListener) parentListener;
          // This is how far the header has moved up, as a positive value. For example, a
          // translation of -120 gives 120, and the parent moves only while 120 ≤ its offset.
          int distanceMoved = -getTranslation();
          if (distanceMoved <= parentHeader.getOffset())
          {
            parentListener.canScrollTo(recyclerView, deltaX, deltaY);
          }
        }
        else
        {
          parentListener.canScrollTo(recyclerView, deltaX, deltaY);
        }
      }
      return canScroll;
    }

    if (parentListener != null)
    {
      parentListener.canScrollTo(recyclerView, deltaX, deltaY);
    }
    // Only this header's slide decides the result.
    return ViewUtils2.slideTranslationY(headerView, deltaY, getOffset());
  }

}
