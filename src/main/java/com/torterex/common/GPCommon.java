package com.torterex.common;

public class GPCommon {

    /**
     * Turns an item into the text that stands for it, e.g. when a list is joined.
     */
    public interface IPrintDelegate<T> {
        String print(T item);
    }
}
