/*
 * Holds three exposure status values keyed by name and posts them to listeners on the main thread.
 * update stores a value only when it changed and marks a notification as pending. notifyObservers
 * then delivers the values once, but only after all three hold non-negative numbers. A listener
 * that registers while the state is valid is sent the current values straight away.
 */
package com.torterex.wsdk.domain.camera.status;

import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.torterex.common.SafeStateObservable;

public class ExposureSelectUpdater {

    public interface IExposureSelectListener {
        void onExposureSelectionChanged(int evComp, int x, int y);
    }

    private final Handler MainThreadHandler = new Handler(Looper.getMainLooper());
    private final ArrayMap<String, Integer> mState = new ArrayMap<>();
    private final SafeStateObservable<IExposureSelectListener> mObservable = new SafeStateObservable<>();
    private volatile boolean mNeedsToNotify = false;

    public ExposureSelectUpdater() {
        // -1 marks a value not yet received, so isStateValid stays false until all three are
        // non-negative.
        final int init = -1;
        mState.put("65", init);
        mState.put("66", init);
        mState.put("67", init);
    }

    public boolean update(String name, int value) {
        if (!supportsStatus(name)) {
            return false;
        }

        // Only a changed value sets the pending flag, so receiving the same value again causes no
        // notification.
        if (mState.get(name) != value) {
            mState.put(name, value);
            mNeedsToNotify = true;
            return true;
        }

        return false;
    }

    public void registerObserver(IExposureSelectListener listener) {
        mObservable.registerObserver(listener);
        if (isStateValid()) {
            notifyObserver(listener);
        }
    }

    public void unregisterObserver(IExposureSelectListener listener) {
        mObservable.unregisterObserver(listener);
    }

    public void notifyObservers() {
        if (!mNeedsToNotify || !isStateValid()) {
            return;
        }

        for (IExposureSelectListener listener : mObservable.getObservers()) {
            notifyObserver(listener);
        }

        mNeedsToNotify = false;
    }

    private void notifyObserver(final IExposureSelectListener listener) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The values are read when the main thread runs the task, not when it is posted,
                // so an update made in between is what the listener receives.
                listener.onExposureSelectionChanged(
                        mState.get("65"),
                        mState.get("66"),
                        mState.get("67"));
            }
        });
    }

    private boolean isStateValid() {
        for (Integer value : mState.values()) {
            if (value < 0) {
                return false;
            }
        }

        return true;
    }

    private boolean supportsStatus(String statusName) {
        int index = -1;
        switch (statusName) {
            case "65":
                index = 0;
                break;
            case "66":
                index = 1;
                break;
            case "67":
                index = 2;
                break;
        }

        // Only the three keys put in the constructor are accepted; any other name leaves index at
        // -1.
        return index == 0 || index == 1 || index == 2;
    }

}
