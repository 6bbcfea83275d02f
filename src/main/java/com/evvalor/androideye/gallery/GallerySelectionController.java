/*
 * Turns touches on gallery rows into opening, detail navigation and multi-selection, and runs the
 * contextual action bar for the selection. Touches on the RecyclerView are watched by one of two
 * gesture detectors, picked by whether anything is selected. Each gesture finds the tapped
 * RecordingViewHolder and passes it to a single-tap, double-tap or long-press handler. Those
 * handlers and the ActionMode callbacks share the selectedItems list and the actionMode field. A
 * long press starts the mode, the callbacks rebuild its title and menu from the selection, and
 * ending the mode empties the selection, which switches taps back to normal handling.
 */
package com.evvalor.androideye.gallery;

import android.content.Intent;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingMenuHelper;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the ActionMode for the Gallery
 */
public class GallerySelectionController implements ActionMode.Callback {

    /**
     * Null whenever no action mode is showing; the tap handlers use this to choose between opening
     * an item and changing the selection.
     */
    public ActionMode actionMode;
    /**
     * Scratch rect and location array, reused on every touch check so that no objects are
     * allocated per event.
     */
    private final Rect touchBounds = new Rect();
    private final int[] windowLocation = new int[2];
    /**
     * Shared by the handlers and callbacks; while it is non-empty, touches go to the tap-only
     * detector.
     */
    private final List<RecordingContainer> selectedItems = new ArrayList<>();
    private final AppCompatActivity activity;
    private final RecordingAdapter adapter;

    public GallerySelectionController(AppCompatActivity activity, RecordingAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        int selectedItemCount = selectedItems.size();
        // The plural resource gets the count twice, once to pick the form and once as the format
        // argument, so 3 selected items gives the plural text filled with 3.
        actionMode.setTitle(getActivity().getResources().getQuantityString(R.plurals.numberOfItemsSelected, selectedItemCount, selectedItemCount));
        // The menu is cleared and rebuilt on every invalidate so its items always match the
        // current selection.
        menu.clear();
        RecordingMenuHelper.populateMenu(selectedItems, getActivity(), menu);
        // Select all appears only while some recordings are unselected: with 5 recordings and 3
        // selected it is added, with 5 of 5 it is not.
        if (selectedItems.size() != adapter.getRecordings().size()) {
            menu.add(Menu.NONE, R.id.select_all, 206607, R.string.gallery_item_action_select_all)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                .setIcon(R.drawable.ic_select_all_white_24dp);
        }
        MenuUtils.tintIcons(menu, ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorPrimary));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Select all replaces the selection with every recording, redraws all rows, and
        // invalidates so the title shows the new count and the select-all item is dropped.
        if (menuItem.getItemId() == R.id.select_all) {
            selectedItems.clear();
            com.google.common.collect.Iterables.addAll(selectedItems, adapter.getRecordings());
            adapter.notifyDataSetChanged();
            actionMode.invalidate();
            return true;
        } else if (menuItem.hasSubMenu()) {
            // Opening a submenu, keep the ActionMode open
            return true;
        }
        // Any other item ends the mode, which runs onDestroyActionMode and empties the selection.
        actionMode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Emptying the selection also sends later touches back to the full gesture detector, and
        // the full redraw removes selection highlighting from every row.
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        this.actionMode = null;
    }

    public boolean isSelected(RecordingContainer item) {
        // Membership is decided by RecordingContainer equality.
        return selectedItems.contains(item);
    }

    private AppCompatActivity getActivity() {
        return activity;
    }

    private void handleSingleTap(RecordingViewHolder item) {
        DebugLogger.logDebugIfEnabled(this, "Single Tap: %s", item.container.getRecording().getTitle());
        // With no action mode a tap acts on the item itself: it selects the item when a
        // manage-storage request is active, otherwise it opens it.
        if (actionMode == null) {
            // No ActionMode, open item
            if (RecordingIntents.isManageStorageRequested(activity)) {
                item.container.getActions(activity).select();
            } else {
                item.container.getActions(activity).open();
            }
        } else {
            // ActionMode is active, treat as selection
            if (selectedItems.contains(item.container)) {
                selectedItems.remove(item.container);
            } else {
                selectedItems.add(item.container);
            }
            // Only the tapped row is redrawn, since only its state changed.
            adapter.notifyItemChanged(item.getAdapterPosition());
            // Deselecting the last item ends the mode; otherwise invalidate updates the count in
            // the title and rebuilds the menu.
            if (selectedItems.size() == 0) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
            }
        }
    }

    private void handleDoubleTap(RecordingViewHolder item) {
        // Detail navigation is turned off while a manage-storage request is active.
        if (!RecordingIntents.isManageStorageRequested(activity)) {
            DebugLogger.logDebugIfEnabled(this, "Double Tap: %s", item.container.getRecording().getTitle());
            // Open in Detail View
            Intent intent = new Intent(activity, DetailActivity.class);
            RecordingIntents.putRecordingContainer(intent, item.container);
            activity.startActivity(intent);
        }
    }

    private void handleLongPress(RecordingViewHolder item) {
        DebugLogger.logDebugIfEnabled(this, "Long Press: %s", item.container.getRecording().getTitle());
        // A long press always leaves exactly one item selected, the pressed one, replacing any
        // earlier selection.
        selectedItems.clear();
        selectedItems.add(item.container);
        // The item is added before the mode starts, so the first onPrepareActionMode already shows
        // a count of 1.
        if (actionMode != null) {
            // If we're already in ActionMode, update ActionMode title and clear selection.
            actionMode.invalidate();
        } else {
            // Start the CAB using the ActionMode.Callback already defined above
            actionMode = getActivity().startSupportActionMode(this);
        }
        // A full redraw is needed because rows selected before this press must lose their
        // highlight.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call adds another touch listener to the RecyclerView, so call it once per list.
     */
    public void attachTouchHandling(RecyclerView recyclerView) {
        // Touch handling
        final GestureDetectorCompat tapDetector = new GestureDetectorCompat(getActivity(), new ItemTapListener(recyclerView));
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new ItemGestureListener(recyclerView));
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // The full detector waits to rule out a double tap before it reports a single tap.
                // The tap detector reacts on finger-up, so taps toggle the selection without that
                // delay.
                if (selectedItems.isEmpty()) {
                    // No items are selected, drop down to the default TAP with double-tap,
                    // long-press, etc.
                    gestureDetector.onTouchEvent(motionEvent);
                } else {
                    // An item is selected, start listening only for tap
                    tapDetector.onTouchEvent(motionEvent);
                }
                // Returning false means the events are only watched and never taken, so scrolling
                // and clicks on child views, such as the row toolbar menus, keep working.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

    }

    /**
     * Returns true when the touch falls on the row's visible toolbar, and false if the toolbar has
     * no visible area. For example, a toolbar at (100,500)-(300,560) with the list at window
     * (0,200) becomes (100,300)-(300,360), so a touch at (150,320) is inside.
     */
    private boolean isWithinItemBounds(RecyclerView recyclerView, GalleryItemBaseHolder item, float x, float y) {
        if (item.toolbar.getGlobalVisibleRect(touchBounds)) {
            /*
             * The toolbar bounds are global, so shift them by the RecyclerView's
             * location in the window before comparing with the touch coordinates.
             */
            recyclerView.getLocationInWindow(windowLocation);
            touchBounds.offset(-windowLocation[0], -windowLocation[1]);
            return touchBounds.contains((int) x, (int) y);
        }
        return false;

    }

    /**
     * Returns null when no row is under the point, when the row is not a RecordingViewHolder, or
     * when the touch lands on its toolbar, so every gesture handler ignores those touches.
     */
    private RecordingViewHolder findItemAt(RecyclerView recyclerView, float x, float y) {
        View itemAt = recyclerView.findChildViewUnder(x, y);
        if (itemAt != null) {
            RecyclerView.ViewHolder item = recyclerView.getChildViewHolder(itemAt);
            if (item instanceof RecordingViewHolder) {
                RecordingViewHolder holder = (RecordingViewHolder) item;
                if (!isWithinItemBounds(recyclerView, holder, x, y)) {
                    // Ignore touches on the item's toolbar
                    return holder;
                }
            } else {
                DebugLogger.logWarning(GallerySelectionController.class, "Not a RecordingGalleryItem: %s", item == null ? null : item.getClass().getSimpleName());
            }
        } else {
            DebugLogger.logWarning(GallerySelectionController.class, "No child found!");
        }
        return null;
    }


    /**
     * Used while items are selected. It acts on finger-up, does nothing on the confirmed single
     * tap so a tap is not handled twice, and keeps the inherited long-press handling.
     */
    public class ItemTapListener extends ItemGestureListener {
        public ItemTapListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            RecordingViewHolder item = findItemAt(recyclerView, motionEvent.getX(), motionEvent.getY());
            if (item != null) {
                GallerySelectionController.this.handleSingleTap(item);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Do not consume
            return false;
        }
    }

    /**
     * Used while nothing is selected. Single taps arrive only once the detector has ruled out a
     * double tap, so a double tap never also opens the item.
     */
    public class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        protected final RecyclerView recyclerView;

        public ItemGestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            RecordingViewHolder item = findItemAt(recyclerView, motionEvent.getX(), motionEvent.getY());
            if (item != null) {
                GallerySelectionController.this.handleSingleTap(item);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            RecordingViewHolder item = findItemAt(recyclerView, motionEvent.getX(), motionEvent.getY());
            if (item != null) {
                GallerySelectionController.this.handleLongPress(item);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            RecordingViewHolder item = findItemAt(recyclerView, motionEvent.getX(), motionEvent.getY());
            if (item != null) {
                GallerySelectionController.this.handleDoubleTap(item);
            }
            return true;
        }
    }


}
