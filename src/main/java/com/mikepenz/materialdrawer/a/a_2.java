package com.mikepenz.materialdrawer.a;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.d.f;
import com.mikepenz.materialdrawer.model.a.c;
import com.mikepenz.materialdrawer.model.a.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract Adapter to provide implementation to create and manage a list of items.
 */
public abstract class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // header items
    private ArrayList<c> a = new ArrayList<>();
    // regular items
    private ArrayList<c> b = new ArrayList<>();
    // footer items
    private ArrayList<c> c = new ArrayList<>();

    // currently selected position, -1 if none
    private int f_3 = -1;

    // known view type keys, the index is the view type
    private LinkedList<String> d = new LinkedList<>();
    // one prototype item per view type key, used to create view holders
    private LinkedHashMap<String, c> e = new LinkedHashMap<>();

    private a_3 g;
    private b h;

    /**
     * set the listener to know which item was clicked
     *
     * @param onItemClickListener the listener to notify on click
     */
    public void a(a_3 onItemClickListener) {
        this.g = onItemClickListener;
    }

    /**
     * set the listener to know which item was long clicked
     *
     * @param onItemLongClickListener the listener to notify on long click
     */
    public void a(b onItemLongClickListener) {
        this.h = onItemLongClickListener;
    }

    /**
     * specifies the interface which will be notified if an item is clicked
     */
    public interface a_3 {
        void a(View view, int position, c drawerItem);
    }

    /**
     * specifies the interface which will be notified if an item is long clicked
     */
    public interface b {
        boolean a(View view, int position, c drawerItem);
    }

    public ArrayList<c> a() {
        return b;
    }

    /**
     * b may become null here. Counts and b(int) treat a null list as empty.
     */
    public void a(ArrayList<c> items) {
        this.b = items;
        // the cast selects the registering overload
        a((List<c>) this.b);
        notifyDataSetChanged();
    }

    public void a(c... items) {
        int count = this.b.size();

        if (items != null) {
            Collections.addAll(this.b, items);
            a((List<c>) this.b);
            notifyItemRangeInserted(c() + count, items.length);
        }
    }

    public void a(int position, c item) {
        // position is global, so the header count is subtracted to index the regular items.
        this.b.set(position - c(), item);
        // Registers the view type in case the new item brings a new key.
        a(item);
        notifyItemChanged(position);
    }

    public void a(int position) {
        this.b.remove(position - c());
        notifyItemRemoved(position);
        // Removing a row above the selection shifts it down by one, so f_3 keeps pointing at the
        // same item.
        if (position < f_3) {
            f_3--;
        }
    }

    public void b(c... headerItems) {
        if (headerItems != null) {
            int count = c();
            Collections.addAll(this.a, headerItems);
            notifyItemRangeInserted(count, headerItems.length);
        }
        a((List<c>) this.a);
    }

    public void c(c... footerItems) {
        if (footerItems != null) {
            int count = getItemCount();
            Collections.addAll(this.c, footerItems);
            notifyItemRangeInserted(count, footerItems.length);
        }
        a((List<c>) this.c);
    }

    private void a(List<c> items) {
        if (items != null) {
            for (c item : items) {
                a(item);
            }
        }
    }

    private void a(c item) {
        // The first item seen for a key becomes its prototype. Keys are never removed, so a view
        // type index stays stable once assigned.
        if (!e.containsKey(item.h_())) {
            d.add(item.h_());
            e.put(item.h_(), item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the key's index in d, for example 0 for the first key registered.
        return d.indexOf(b(position).h_());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A holder returned by f.a() is used if there is one. Otherwise the key's prototype item
        // creates it.
        RecyclerView.ViewHolder holder = f.a().a(d.get(viewType));

        if (holder == null) {
            holder = e.get(d.get(viewType)).a(parent);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        b(position).a(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because the bound position may be stale.
                // RecyclerView returns -1 when it is unknown, and b(int) then gives null.
                int pos = holder.getAdapterPosition();
                c item = b(pos);
                if (item != null) {
                    // Clicks are ignored unless item.c() is true. Selection changes only for g
                    // items whose e() is true.
                    if (item.c()) {
                        if (item instanceof g && item.e()) {
                            a(view, pos);
                        }
                        if (a_2.this.g != null) {
                            a_2.this.g.a(view, pos, item);
                        }
                        if (item instanceof com.mikepenz.materialdrawer.model.a_2) {
                            com.mikepenz.materialdrawer.model.a_2 item2 = (com.mikepenz.materialdrawer.model.a_2) item;
                            if (item2.f() != null) {
                                item2.f().onItemClick(view, pos, item);
                            }
                        }
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (a_2.this.h != null) {
                    final int position = holder.getAdapterPosition();
                    // position may be -1 here, in which case the listener receives a null item.
                    return a_2.this.h.a(view, position, b(position));
                }
                return false;
            }
        });
    }

    /**
     * sets the active/selected state for a drawerItem
     *
     * @param view     the view of the newly selected item, may be null
     * @param position the position to select, -1 to only clear the selection
     */
    public void a(View view, int position) {
        // With no tracked selection, only the first item flagged d() is cleared.
        if (f_3 <= -1) {
            for (int i = 0; i < this.getItemCount(); i++) {
                if (this.b(i).d()) {
                    this.b(i).a(false);
                    this.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            c item = b(f_3);
            if (item != null) {
                item.a(false);
            }

            this.notifyItemChanged(f_3);
        }

        // A negative position only clears. f_3 still takes the new value, even -1.
        if (position > -1) {
            c drawerItem = b(position);
            if (drawerItem != null) {
                drawerItem.a(true);
            }
            this.notifyItemChanged(position);

            if (view != null) {
                view.setSelected(true);
                view.invalidate();
            }
        }
        f_3 = position;
    }

    /**
     * This method returns the data object for the given position in the adapter
     *
     * @param position the global position
     * @return the item at the position, or null if the position is out of range
     */
    public c b(int position) {
        // Header, item and footer sections follow one another. With 2 headers and 3 items,
        // position 4 is item index 2 and position 5 is footer index 0.
        if (position < 0 || position >= this.getItemCount()) {
            return null;
        } else if (position < this.c()) {
            // header
            return this.a.get(position);
        } else if (position < this.c() + this.d()) {
            // item
            return this.b.get(position - c());
        } else {
            // footer
            return this.c.get(position - c() - d());
        }
    }

    /**
     * returns the identifier of the item at the position, or the default id if it has none
     *
     * @param position the global position
     * @return the DrawerItem identifier
     */
    @Override
    public long getItemId(int position) {
        c item = b(position);
        // An identifier of -1 means none, so the adapter's default id is used.
        if (item != null && item.a() != -1) {
            return item.a();
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemCount() {
        return this.c() + this.d() + this.e();
    }

    /**
     * returns the amount of headers provided by this class
     *
     * @return the amount of headers
     */
    public int b() {
        return this.c();
    }

    /**
     * Calculates / returns the amount of headers
     *
     * @return the amount of headers
     */
    protected int c() {
        return a == null ? 0 : a.size();
    }

    /**
     * Calculates / returns the amount of item
     *
     * @return the amount of items
     */
    protected int d() {
        return b == null ? 0 : b.size();
    }

    /**
     * Calculates / returns the amount of footers
     *
     * @return the amount of footers
     */
    protected int e() {
        return c == null ? 0 : c.size();
    }
}
