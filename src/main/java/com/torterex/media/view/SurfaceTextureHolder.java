package com.torterex.media.view;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.torterex.common.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Works with {@link android.view.TextureView.SurfaceTextureListener} to pass a {@link SurfaceTexture} object from a
 * creator's thread to a consumer by locking the consumer's thread until
 * {@link TextureView.SurfaceTextureListener#onSurfaceTextureAvailable(SurfaceTexture, int, int)} is called.
 * Typical use in the producer's thread:<br/>
 * <br/>
 * {@link #prepare(TextureView)}<br/>
 * <br/>
 * In the consumer's thread:<br/>
 * <br/>
 * {@link #get()}
 */
public class SurfaceTextureHolder implements TextureView.SurfaceTextureListener {

    private final Lock mLock = new ReentrantLock();

    private final Condition mAvailableCondition = mLock.newCondition();

    /**
     * Null until prepare supplies a texture or the availability callback does; get waits while it
     * is null.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Set by release so a waiting get returns even without a texture; prepare clears it so the
     * holder can be reused.
     */
    private boolean mReleased;

    public static final String TAG = SurfaceTextureHolder.class.getSimpleName();

    public void prepare(TextureView textureView) {
        prepare(textureView, null);
    }

    /**
     * @see TextureView#setSurfaceTexture(SurfaceTexture)
     */
    public void prepare(TextureView textureView, SurfaceTexture surfaceTexture) {
        Log.d(TAG, "prepare");
        mLock.lock();
        try {
            mReleased = false;
            mSurfaceTexture = surfaceTexture;
            // A caller-supplied texture is attached to the view and returned by get at once,
            // without waiting for the callback.
            if (surfaceTexture != null) {
                textureView.setSurfaceTexture(surfaceTexture);
            } else if (textureView.isAvailable()) {
                mSurfaceTexture = textureView.getSurfaceTexture();
            }
            // Registered after the fields are reset, so a texture delivered by the callback is not
            // overwritten by the assignment above.
            textureView.setSurfaceTextureListener(this);
        } finally {
            mLock.unlock();
            Log.d(TAG, "prepare: unlocked");
        }
    }

    public void release() {
        Log.d(TAG, "release");
        mLock.lock();
        try {
            mSurfaceTexture = null;
            mReleased = true;
            // Wakes a thread blocked in get, which then returns null.
            mAvailableCondition.signal();
        } finally {
            mLock.unlock();
            Log.d(TAG, "release: unlocked");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable: sth/stx/w/h, " + Integer.toHexString(hashCode()) + "," + surfaceTexture.toString()
                + "," + width + "," + height);
        mLock.lock();
        try {
            // Holding the lock here makes the assignment visible to the thread waiting in get.
            mSurfaceTexture = surfaceTexture;
            mAvailableCondition.signal();
        } finally {
            mLock.unlock();
            Log.d(TAG, "SurfaceTextureHolder: unlocked");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Do nothing
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onSurfaceTextureDestroyed: sth/stx," + Integer.toHexString(hashCode()) + "," + surfaceTexture.toString());
        // By default ownership is on the application to call {@link SurfaceTexture#release()}.
        Log.d(TAG, "onSurfaceTextureDestroyed: return false to keep ownership");
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Do nothing
    }

    /**
     * Locks until {@link #onSurfaceTextureAvailable(SurfaceTexture, int, int)} or {@link #release()} is called.
     * @return the {@link SurfaceTexture} object that was signaled to be available, or null once released.
     * @throws InterruptedException
     */
    public SurfaceTexture get() throws InterruptedException {
        Log.d(TAG, "get: sth," + Integer.toHexString(hashCode()));

        mLock.lock();
        try {
            // The loop re-checks the state after every wakeup, because await can return without a
            // signal.
            while (mSurfaceTexture == null && !mReleased) {
                Log.d(TAG, "mAvailableCondition before await");
                mAvailableCondition.await();
                Log.d(TAG, "mAvailableCondition after await");
            }
            Log.d(TAG, "get: ret released/stx," + mReleased + "," + (mSurfaceTexture != null ? mSurfaceTexture.toString() : "null"));
            return mSurfaceTexture;
        } finally {
            mLock.unlock();
            Log.d(TAG, "get: unlocked");
        }
    }

    @Override
    public String toString() {
        return TAG + "(isReleased/stx," + mReleased + "," + mSurfaceTexture + ")";
    }
}
