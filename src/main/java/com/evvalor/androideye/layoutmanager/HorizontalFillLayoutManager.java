/*
 * Lays items out in one horizontal row and, while fill mode is on, stretches every item to an
 * equal share of the width inside the padding. Fill mode lives in fillPending: onLayoutChildren
 * turns it on when a normal pass shows every item fully, and any adapter change turns it off again
 * when fillOnce is set. checkLayoutParams rejects params whose width disagrees with the current
 * mode, so RecyclerView rebuilds them through the generateLayoutParams overrides. applyFillWidth
 * then writes either the fill width or the saved naturalWidth.
 */
package com.evvalor.androideye.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalFillLayoutManager extends LinearLayoutManager
{
    /**
     * True while items are stretched; read by checkLayoutParams, applyFillWidth and
     * onLayoutChildren.
     */
    private boolean fillPending = false;
    private final boolean fillOnce;
    // Width the item params had before fill first replaced it; null until then.
    private Integer naturalWidth = null;

    public HorizontalFillLayoutManager(Context context, boolean fillOnce)
    {
        super(context, HORIZONTAL, false);
        this.fillOnce = fillOnce;

        // With fillOnce false this starts true and disableFillOnChange never clears it, so items
        // always fill; with fillOnce true it starts false and onLayoutChildren decides.
        fillPending = !fillOnce;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp)
    {
        if (this.fillPending && getItemCount() > 0)
        {
            // While filling, layout params are only valid if their width
            // matches the width each item gets from the available space.
            return super.checkLayoutParams(lp) &&
                    lp.width == computeItemWidth();
        }
        else
        {
            return super.checkLayoutParams(lp) &&
                    (naturalWidth == null || lp.width == naturalWidth);
        }
    }

    private int computeItemWidth()
    {
        final int totalPadding = getPaddingRight() + getPaddingLeft();
        // Callers check getItemCount() > 0 first. Integer division drops the remainder: width
        // 1080, padding 20 on each side and 3 items give 1040 / 3 = 346, leaving 2 pixels unused.
        return (getWidth() - totalPadding) / getItemCount();
    }

    private RecyclerView.LayoutParams applyFillWidth(RecyclerView.LayoutParams lp)
    {
        if (this.fillPending && getItemCount() > 0)
        {
            // Only the first params seen while filling set naturalWidth, and that single value is
            // later restored on every item.
            if (naturalWidth == null)
            {
                naturalWidth = lp.width;
            }
            lp.width = computeItemWidth();
        }
        else if (naturalWidth != null)
        {
            lp.width = naturalWidth;
        }

        return lp;
    }

    private void disableFillOnChange()
    {
        if (fillOnce)
        {
            this.fillPending = false;
        }
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount)
    {
        disableFillOnChange();
        super.onItemsAdded(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView)
    {
        disableFillOnChange();
        super.onItemsChanged(recyclerView);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount)
    {
        disableFillOnChange();
        super.onItemsMoved(recyclerView, from, to, itemCount);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount)
    {
        disableFillOnChange();
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount)
    {
        disableFillOnChange();
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        super.onLayoutChildren(recycler, state);

        if (!this.fillPending)
        {
            final int first = findFirstCompletelyVisibleItemPosition();
            final int last = findLastCompletelyVisibleItemPosition();
            final int zero = 0;
            // All items fit when the first and last are both completely visible; with no items the
            // first position is -1, so an empty list never enters fill mode.
            if (first == zero && getItemCount() - 1 == last)
            {
                this.fillPending = true;
                // A second pass, so the rebuilt params take the fill width within this same
                // layout.
                super.onLayoutChildren(recycler, state);
            }
        }
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp)
    {
        return applyFillWidth(super.generateLayoutParams(lp));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs)
    {
        return applyFillWidth(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return applyFillWidth(super.generateDefaultLayoutParams());
    }
}
