package com.evvalor.utilities;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ArrayUtils2 {

    /**
     * An empty array returns false, and a null array throws NullPointerException.
     */
    public static boolean containsInt(final int[] items, final int item) {
        for (final int i : items) {
            if (i == item) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsLong(final long[] items, final long item) {
        for (final long i : items) {
            if (i == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null element matches only a null item. Otherwise equals is used, e.g. ["a", null] contains
     * null.
     */
    public static <T> boolean containsObject(final T[] items, final T item) {
        for (final T obj : items) {
            if (obj == null) {
                if (item == null) {
                    return true;
                }
            }
            // Use equal method, in case original item was not null
            else if (obj.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets a random index from the {@link Random random} object and then returns the element at that index.
     *
     * @param rng      the random number generator to use to choose an element
     * @param elements the elements to choose from
     * @return randomly selected element from {@code elements}
     */
    public static <T> T randomElement(final Random rng, final T[] elements) {
        Preconditions.checkNotNull(elements, "Array cannot be null");
        // For an empty array, nextInt(0) throws IllegalArgumentException.
        return elements[rng.nextInt(elements.length)];
    }

    /**
     * Gets a random index from the {@link Random random} object and then returns the element at that index.
     *
     * @param rng      the random number generator to use to choose an element
     * @param elements the elements to choose from
     * @return randomly selected element from {@code elements} or null if empty
     */
    public static <T> T randomListElement(final Random rng, final List<T> elements) {
        Preconditions.checkNotNull(elements, "Array cannot be null");
        // An empty list returns null. A null element is also returned as null, so the two cases
        // look the same.
        if (elements.size() > 0) {
            return elements.get(rng.nextInt(elements.size()));
        }

        return null;
    }

    /**
     * A new ArrayList holding the elements in order.
     */
    @SafeVarargs
    public static <T> ArrayList<T> toArrayList(final T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    /**
     * True for a null or empty list.
     */
    public static boolean isEmpty(final List<?> items) {
        return items == null || items.isEmpty();
    }

    /**
     * The first element, or null for a null or empty list.
     */
    public static <T> T first(final List<T> items) {
        return isEmpty(items) ? null : items.get(0);
    }

    /**
     * The last element, or null for a null or empty list.
     */
    public static <T> T last(final List<T> items) {
        return isEmpty(items) ? null : items.get(items.size() - 1);
    }
}
