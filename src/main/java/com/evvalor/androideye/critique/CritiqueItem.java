package com.evvalor.androideye.critique;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base for timed, per-track critique data. Items order by ascending time, and comparing with any
 * other type fails the cast.
 */
public abstract class CritiqueItem implements Comparable
{
    /**
     * The time of this event.
     */
    public long time;

    /**
     * The track this data belongs to.
     */
    public int track;

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object item)
    {
        return compareToItem((CritiqueItem)item);
    }

    public int compareToItem(CritiqueItem item)
    {
        // Negative when this item is earlier, zero at equal times.
        return (int) (this.time - item.time);
    }

    /**
     * Accepts a collection of items and filters them down to only the ones
     * that belong to the given track.
     *
     * @param items The source list of items.
     * @param track The track you want items for.
     * @param <E> Any subclass of CritiqueItem.
     * @return The filtered collection.  Collection is a new collection and
     * can be freely manipulated.
     */
    public static <E extends CritiqueItem> Collection<E> filterByTrack(Collection<E> items, int track)
    {
        // Keeps the input order. An empty input or no match yields an empty list, and the input is
        // left unchanged.
        Collection<E> result = new ArrayList<>();
        for (E item : items)
        {
            if (item.track == track)
            {
                result.add(item);
            }
        }

        return result;
    }
}
