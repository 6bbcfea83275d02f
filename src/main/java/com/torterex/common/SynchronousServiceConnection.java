package com.torterex.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/**
 * A blocking wrapper for the asynchronous service binding. Callers of
 * {@link #getBinder()} wait until the service has been connected.
 */
public class SynchronousServiceConnection<S extends Service, T extends IBinder>
        implements ServiceConnection {

    private static final String TAG = SynchronousServiceConnection.class
            .getSimpleName();

    private final Class<S> mClass;
    private CountDownLatch mConnectionLatch;
    private T mLocalBinder;

    protected SynchronousServiceConnection(Class<S> clazz) {
        mClass = clazz;
    }

    public void bind(Context context) {
        // synchronously preparing the CountDownLatch to coordinate callers
        // including multiple callers.
        if (mConnectionLatch == null || mConnectionLatch.getCount() == 0) {
            mConnectionLatch = new CountDownLatch(1);
        }
        context.bindService(new Intent(context, mClass), this,
                Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        // unbinding more than once is harmless; the resulting exception is
        // ignored
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound.
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * A blocking call.
     */
    protected T getBinder() throws InterruptedException {
        // Waits without a timeout. If the service never connects, callers block until interrupted.
        if (mConnectionLatch == null) {
            throw new IllegalStateException(
                    "call to bind() is required");
        }
        mConnectionLatch.await();

        return mLocalBinder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected," + name.toString());
        // Unchecked cast: the service's binder must be of type T.
        mLocalBinder = (T) service;
        mConnectionLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The binder and the latch are kept, so getBinder() after a disconnect returns the
        // previous binder at once.
        Log.d(TAG, "onServiceDisconnected," + name.toString());
    }

}
