package com.evvalor.androideye.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.widget.MultiSelectTouchListener;

/**
 * A RecyclerView as the source of a MultiSelectTouchListener: its item views and their adapter
 * positions.
 */
public class RecyclerItemTouchHelper implements MultiSelectTouchListener.SelectionSource<RecyclerView> {

    private final RecyclerView recyclerView;

    public RecyclerItemTouchHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView getView() {
        return recyclerView;
    }

    @Override
    public View findItemView(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public int getPosition(View itemView) {
        return recyclerView.getChildAdapterPosition(itemView);
    }

    /**
     * Pauses the touch listener while the list scrolls, so a scroll starts no swipe.
     */
    public static class SelectionScrollListener extends RecyclerView.OnScrollListener {
        private final MultiSelectTouchListener<?> touchListener;

        public SelectionScrollListener(MultiSelectTouchListener<?> touchListener) {
            this.touchListener = touchListener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            touchListener.setPaused(newState != RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Puts back an item view that was left part-swiped, before the view shows another item.
     */
    public static class ViewRecycleListener implements RecyclerView.RecyclerListener {
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            holder.itemView.animate().cancel();
            holder.itemView.setTranslationX(0);
            holder.itemView.setAlpha(1f);
        }
    }
}
