/*
 * Small wrapper types, each holding one value set at construction. A generic ValueHolder base has
 * subclasses that fix its type to FragmentActivity, String or PurchaseAttemptInfo. ItemsHolder
 * wraps a string list, and EmptyHolder carries nothing.
 */
package com.evvalor.androideye;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.store.PurchaseAttemptInfo;

import java.util.List;

public class Holders {
    public static abstract class ValueHolder<T> {
        /**
         * Final, so the held reference cannot change after construction.
         */
        private final T value;

        public ValueHolder(final T value) {
            this.value = value;
        }
    }

    public static class ActivityHolder extends ValueHolder<FragmentActivity> {
        public ActivityHolder(final FragmentActivity value) {
            super(value);
        }
    }

    public static class StringHolder extends ValueHolder<String> {
        public StringHolder(final String value) {
            super(value);
        }
    }

    public static class ItemsHolder {
        private final List<String> items;

        public ItemsHolder(final List<String> items) {
            this.items = items;
        }
    }

    public static class EmptyHolder {

    }

    public static class PurchaseAttemptHolder extends ValueHolder<PurchaseAttemptInfo> {

        public PurchaseAttemptHolder(final PurchaseAttemptInfo value) {
            super(value);
        }
    }
}
