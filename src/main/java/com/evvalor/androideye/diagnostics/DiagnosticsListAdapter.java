/*
 * Collects groups for an expandable list and draws each row according to its runtime type. Each of
 * the three add methods appends one title and one row list at the same index and notifies the
 * list. getChildView shows a View row as it is, after detaching it from any earlier parent. It
 * wraps a Drawable row in an ImageView and shows any other row as the text of String.valueOf.
 * Among text rows, only PurchaseDialogItem rows get a click listener, and only they are
 * selectable. Group and child ids are plain positions and are not stable.
 */
package com.evvalor.androideye.diagnostics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.CamcorderProfile;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.store.FeatureStorage;
import com.evvalor.androideye.store.PurchaseAttemptInfo;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.androideye.store.StoreListing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The groups of the diagnostics screen, each a title and its rows. A row is a line of text, a
 * picture, a view shown as it is, the purchase state of an item, or an item whose purchase
 * dialog opens on a tap.
 */
public class DiagnosticsListAdapter extends BaseExpandableListAdapter {

    /**
     * Shows whether the item is unlocked, read anew each time the row is drawn.
     */
    public static class PurchaseStatusItem {
        public final String itemId;

        public PurchaseStatusItem(String itemId) {
            this.itemId = itemId;
        }

        @Override
        public String toString() {
            // The unlock state is read from FeatureStorage on each call, and getChildView calls
            // this each time the row is drawn, so the row shows the current state.
            return itemId + ": " + (FeatureStorage.isUnlocked(itemId) ? "unlocked" : "locked");
        }
    }

    /**
     * Opens the purchase dialog of the store item when its row is tapped.
     */
    public static class PurchaseDialogItem {
        public final String itemId;

        public PurchaseDialogItem(String itemId) {
            this.itemId = itemId;
        }

        void showDialog(Context context) {
            // Opening the dialog needs a FragmentManager, so any other kind of context does
            // nothing.
            if (!(context instanceof FragmentActivity)) {
                return;
            }
            // Searches products and discounted items. The first item whose id matches opens its
            // dialog; null entries are skipped, and with no match nothing happens.
            for (StoreItem item : StoreListing.getInstance().getItems(StoreListing.Category.PRODUCTS, StoreListing.Category.DISCOUNTED)) {
                if (item != null && itemId.equals(item.ItemId)) {
                    item.createPurchaseDialog(new PurchaseAttemptInfo(itemId, "diagnostics", 3561, null))
                        .show(((FragmentActivity) context).getSupportFragmentManager(), null);
                    return;
                }
            }
        }

        @Override
        public String toString() {
            return itemId;
        }
    }

    private final Context context;
    /**
     * Parallel lists: index i in both is group i. Only addListGroup appends to them, and it
     * appends to both, so their sizes stay equal.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<List<?>> groups = new ArrayList<>();

    public DiagnosticsListAdapter(Context context) {
        this.context = context;
    }

    public void addGroup(String title, Object... rows) {
        // The varargs array becomes a fixed-size list. For example, addGroup("Camera", "a", "b")
        // makes one group with two rows.
        addListGroup(title, Arrays.asList(rows));
    }

    public void addListGroup(String title, List<?> rows) {
        titles.add(title);
        // The list is stored as passed, not copied.
        groups.add(rows);
        notifyDataSetChanged();
    }

    /**
     * The profile's video and audio settings; a device without the profile gets one row saying so.
     */
    public void addProfileGroup(String title, CamcorderProfile profile) {
        if (profile == null) {
            // A missing profile still gets a group, with one row, so the title shows either way.
            addGroup(title, "Not available");
            return;
        }
        // For example, a 1920 by 1080 profile at 30 frames per second gives the first row "Video:
        // 1920 x 1080 at 30 fps"; codecs and the file format print as their int constants.
        addGroup(title,
                 "Video: " + profile.videoFrameWidth + " x " + profile.videoFrameHeight + " at " + profile.videoFrameRate + " fps",
                 "Video bit rate: " + profile.videoBitRate,
                 "Video codec: " + profile.videoCodec,
                 "Audio: " + profile.audioSampleRate + " Hz, " + profile.audioChannels + " channels",
                 "Audio bit rate: " + profile.audioBitRate,
                 "Audio codec: " + profile.audioCodec,
                 "File format: " + profile.fileFormat,
                 "Duration: " + profile.duration + " s");
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not used; a new view is inflated on every call.
        TextView view = (TextView) LayoutInflater.from(context)
            .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        view.setText(titles.get(groupPosition));
        return view;
    }

    /**
     * Rows are made anew each time, since a row may be a view of its own.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Object row = getChild(groupPosition, childPosition);
        if (row instanceof View) {
            View view = (View) row;
            // A view can have only one parent, and a View row shown before is still attached to
            // its old list item. Adding it again without removing it first would throw
            // IllegalStateException.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
        if (row instanceof Drawable) {
            ImageView image = new ImageView(context);
            image.setImageDrawable((Drawable) row);
            image.setAdjustViewBounds(true);
            return image;
        }
        TextView text = (TextView) LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_1, parent, false);
        // A null row shows as "null"; any other object shows its toString, which is why the
        // purchase items define one.
        text.setText(String.valueOf(row));
        if (row instanceof PurchaseDialogItem) {
            text.setOnClickListener(v -> ((PurchaseDialogItem) row).showDialog(context));
        }
        return text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Matches getChildView: only purchase dialog rows react to a tap.
        return getChild(groupPosition, childPosition) instanceof PurchaseDialogItem;
    }
}
