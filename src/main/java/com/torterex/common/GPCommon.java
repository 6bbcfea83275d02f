package com.torterex.common;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class GPCommon {

    /**
     * Turns an item into the text that stands for it, e.g. when a list is joined.
     */
    public interface IPrintDelegate<T> {
        String print(T item);
    }

    /**
     * Decides which items a selection keeps.
     */
    public interface Filter<T> {
        boolean shouldInclude(T item);
    }

    /**
     * A new list of the items the filter keeps, in their order. A null collection gives an empty
     * list.
     */
    public static <T> ArrayList<T> select(Collection<T> items, Filter<T> filter) {
        ArrayList<T> selected = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (filter.shouldInclude(item)) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    /**
     * Unregisters a receiver from the context; a null receiver, or one that is not registered, is
     * ignored.
     */
    public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // already unregistered
        }
    }
}
