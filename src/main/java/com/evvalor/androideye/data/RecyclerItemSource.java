package com.evvalor.androideye.data;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface for an item source which contains a list of items and allows scroll calculations.
 */
public interface RecyclerItemSource {
    int getItemCount();
    /**
     * Reports whether the range from selectionStart to selectionEnd can be scrolled to in the
     * given view.
     */
    boolean canScrollTo(RecyclerView recyclerView, int selectionStart, int selectionEnd);
}
