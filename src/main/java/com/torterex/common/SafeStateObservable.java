package com.torterex.common;

import android.database.Observable;

import com.torterex.common.contract.IObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Observable that does not throw IllegalStateException when an observer is
 * registered twice or unregistered without having been registered; the
 * problem is logged instead.
 */
public class SafeStateObservable<T> extends Observable<T> implements
        IObservable<T> {

    public static final String TAG = SafeStateObservable.class.getSimpleName();

    @Override
    public void registerObserver(T observer) {
        try {
            // android.database.Observable throws IllegalStateException when an observer is
            // registered twice or unregistered without being registered. Here it is logged as a
            // warning instead. A null observer still throws IllegalArgumentException.
            super.registerObserver(observer);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    @Override
    public void unregisterObserver(T observer) {
        try {
            super.unregisterObserver(observer);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public List<T> getObservers() {
        // Returns a read-only snapshot; later registrations do not appear in it.
        synchronized (mObservers) {
            return Collections.unmodifiableList(new ArrayList<T> (mObservers));
        }
    }
}
