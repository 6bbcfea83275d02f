package com.evvalor.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Touches on the items of a list: a sideways swipe across more than half an item's width
 * dismisses it, and a long press selects it. The item follows the finger while it is swiped and
 * slides back when the swipe is let go short of that.
 *
 * @param <T> the list view
 */
public class MultiSelectTouchListener<T extends ViewGroup> implements View.OnTouchListener {

    /**
     * The list as this listener sees it: its item views and their positions.
     */
    public interface SelectionSource<T extends ViewGroup> {
        T getView();

        /**
         * The item view under the point, in the list's coordinates, or null.
         */
        View findItemView(float x, float y);

        /**
         * The position of the item that the view shows, or -1.
         */
        int getPosition(View itemView);
    }

    /**
     * Hears what the user did to the items; each method has a default that does nothing.
     */
    public interface SelectionListener<T extends ViewGroup> {
        /**
         * Whether the item at the position may be swiped away now.
         */
        default boolean isSwipeable(int position) {
            return false;
        }

        default void onItemsDismissed(SelectionSource<T> source, int[] positions) {
        }

        default void onItemsSelected(SelectionSource<T> source, int[] positions) {
        }
    }

    private final SelectionSource<T> source;
    private final SelectionListener<T> listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private boolean paused;
    private View itemView;
    private int position = -1;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean longPressed;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (itemView != null && position >= 0 && !swiping) {
                longPressed = true;
                listener.onItemsSelected(source, new int[]{position});
            }
        }
    };

    public MultiSelectTouchListener(SelectionSource<T> source, SelectionListener<T> listener) {
        this.source = source;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(source.getView().getContext()).getScaledTouchSlop();
    }

    /**
     * While paused, as while the list scrolls, touches start no swipe or selection.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            handler.removeCallbacks(longPress);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                if (paused) {
                    return false;
                }
                itemView = source.findItemView(event.getX(), event.getY());
                position = itemView != null ? source.getPosition(itemView) : -1;
                downX = event.getX();
                downY = event.getY();
                if (position >= 0) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (itemView == null || position < 0 || paused) {
                    return false;
                }
                final float deltaX = event.getX() - downX;
                final float deltaY = event.getY() - downY;
                if (!swiping && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                    handler.removeCallbacks(longPress);
                    if (Math.abs(deltaX) > Math.abs(deltaY) && !longPressed && listener.isSwipeable(position)) {
                        swiping = true;
                        source.getView().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    itemView.setTranslationX(deltaX);
                    itemView.setAlpha(1f - Math.min(1f, Math.abs(deltaX) / Math.max(1, itemView.getWidth())));
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (swiping) {
                    final float distance = event.getX() - downX;
                    if (Math.abs(distance) > itemView.getWidth() / 2f) {
                        final int[] dismissed = {position};
                        itemView.setTranslationX(0);
                        itemView.setAlpha(1f);
                        reset();
                        listener.onItemsDismissed(source, dismissed);
                    } else {
                        slideBack();
                    }
                    return true;
                }
                final boolean consumed = longPressed;
                reset();
                return consumed;

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (swiping) {
                    slideBack();
                }
                reset();
                return false;

            default:
                return false;
        }
    }

    private void slideBack() {
        itemView.animate().translationX(0).alpha(1f).start();
        reset();
    }

    private void reset() {
        handler.removeCallbacks(longPress);
        itemView = null;
        position = -1;
        swiping = false;
        longPressed = false;
    }
}
