/*
 * Backs a RecyclerView of GoPro video paths with single-tap open and long-press multi-select.
 * Outside action mode, a tap sends a one-element list to the ItemsSelectionListener. A long press
 * starts a support ActionMode on the host activity; after that, taps toggle paths in
 * selectedItems, and the mode's menu offers select-all and import. Each bound row carries its view
 * holder as a tag so the shared click handlers can find its path. Ending the action mode, by any
 * route, clears the selection and redraws every row.
 */
package com.evvalor.androideye.gopro;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.List;

public class GoProAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener, ActionMode.Callback
{
    private AppCompatActivity activity;
    private List<String> items = new ArrayList<>();
    /**
     * Holds the paths currently ticked. It is only filled while actionMode is non-null and is
     * emptied in onDestroyActionMode.
     */
    protected final ArrayList<String> selectedItems = new ArrayList<>();

    protected ActionMode actionMode;

    private ItemsSelectionListener listener;
    
    public GoProAdapter(AppCompatActivity activity)
    {
        this.activity = activity;
    }

    public void addItems(List<String> videoPaths)
    {
        // Walking the batch backwards while inserting at index 0 leaves the batch on top in its
        // original order. With items [c], adding [a, b] inserts b and then a, giving [a, b, c].
        // Paths already present are skipped, including repeats inside the same batch.
        for (int i = videoPaths.size() - 1; i >= 0; i--)
        {
            String path = videoPaths.get(i);
            if(!items.contains(path))
            {
                items.add(0, path);
                notifyItemInserted(0);
            }
        }
    }

    public void setListener(ItemsSelectionListener listener)
    {
        this.listener = listener;
    }

    public GoProItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gopro_item, parent, false);
        return new GoProItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return createItemViewHolder(viewGroup, viewType);
    }

    public void bindItemViewHolder(GoProItemViewHolder viewHolder, int position)
    {
        String item = items.get(position);
        viewHolder.bind(item);
        // The checked state is recomputed from selectedItems on every bind, so a recycled holder
        // does not keep the previous row's tick.
        viewHolder.setChecked(selectedItems.contains(viewHolder.videoPath));
        // The tag lets onClick and onLongClick, which all rows share, recover this holder.
        viewHolder.itemView.setTag(R.id.gallery_item_view_holder, viewHolder);
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.itemView.setOnLongClickListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindItemViewHolder((GoProItemViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    @Override
    public void onClick(View view)
    {
        GoProItemViewHolder holder = (GoProItemViewHolder) view.getTag(R.id.gallery_item_view_holder);
        if (holder != null)
        {
            if (actionMode == null)
            {
                openItem(holder.videoPath);
            }
            else
            {
                if (selectedItems.contains(holder.videoPath))
                {
                    selectedItems.remove(holder.videoPath);
                }
                else
                {
                    selectedItems.add(holder.videoPath);
                }
                // Deselecting the last path ends the mode, which clears state through
                // onDestroyActionMode. Otherwise the menu is rebuilt so the count and select-all
                // stay current.
                if (selectedItems.size() == 0)
                {
                    actionMode.finish();
                }
                else
                {
                    actionMode.invalidate();
                }
                notifyItemChanged(holder.getPosition());
            }
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        GoProItemViewHolder holder = (GoProItemViewHolder) view.getTag(R.id.gallery_item_view_holder);
        if (holder != null)
        {
            // A long press restarts the selection with just this path, even when the mode is
            // already open.
            selectedItems.clear();
            selectedItems.add(holder.videoPath);
            if (actionMode != null)
            {
                actionMode.invalidate();
            }
            else
            {
                actionMode = activity.startSupportActionMode(this);
            }
            // Every row is rebound, since earlier ticks may have been dropped.
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // The menu is rebuilt from scratch on each invalidate. Select-all is removed once the
        // selected count equals the item count.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.gopro_multi_select, menu);
        if (selectedItems.size() == items.size())
        {
            menu.removeItem(R.id.select_all);
        }
        mode.setTitle(activity.getString(R.string.number_selected_format, selectedItems.size()));
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (item.getItemId() == R.id.import_video)
        {
            // The listener receives the live selectedItems list, and onDestroyActionMode clears
            // that same list when the mode ends, so a listener that keeps the list must copy it.
            notifyListener(selectedItems);
            mode.finish();
            return true;
        }
        else if (item.getItemId() == R.id.select_all)
        {
            selectedItems.clear();
            selectedItems.addAll(items);
            notifyDataSetChanged();
            mode.invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        selectedItems.clear();
        actionMode = null;
        notifyDataSetChanged();
    }

    protected void openItem(String path)
    {
        List<String> itemToOpen = new ArrayList<>();
        itemToOpen.add(path);
        notifyListener(itemToOpen);
    }

    protected void notifyListener(List<String> videoPaths) 
    {
        if(listener != null) {
            listener.onItemsSelected(videoPaths);
        }
    }

    public interface ItemsSelectionListener
    {
        void onItemsSelected(List<String> items);
    }
}
