/*
 * Wraps a TextureView so callers get a Surface built from its SurfaceTexture and hear when it
 * appears or goes away. The constructor installs a texture listener that creates the Surface when
 * the texture becomes available, releases it on destruction and tracks the size. If the view is
 * already available, it builds the Surface at once. setSurfaceListener replays a ready event for a
 * surface that already exists.
 */
package com.torterex.media.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.torterex.common.Log;

public class TextureViewSurface implements IViewSurface {

    public static final String TAG = TextureViewSurface.class.getSimpleName();

    private TextureView mView;

    private Surface mSurface;

    /**
     * No-op listener used when none, or null, is set, so callbacks need no null check.
     */
    private static OnSurfaceStatusChangedListener DEFAULT_LISTENER = new OnSurfaceStatusChangedListener() {
        @Override
        public void onSurfaceReady(Surface surface, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed() {
        }
    };

    private OnSurfaceStatusChangedListener mSurfaceListener = DEFAULT_LISTENER;

    int mWidth;

    int mHeight;

    /**
     * Automagically handles all state changes as {@link View} changes state.
     * @param view
     */
    public TextureViewSurface(TextureView view) {
        Log.d(TAG, "holder/view, " + toString() + "," + view.toString());

        mView = view;

        mView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                mWidth = width;
                mHeight = height;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture holder) {
                Log.d(TAG, "onSurfaceTextureDestroyed");
                mWidth = 0;
                mHeight = 0;
                // The listener is told before release, so the Surface it holds is still live when
                // notified.
                mSurfaceListener.onSurfaceDestroyed();
                releaseSurfaceInternal();
                // Returning true lets the TextureView release the SurfaceTexture after this call.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Log.d(TAG, "onSurfaceTextureAvailable holder,w/h, " + toString() + ","
                        + width + "," + height);
                // Drops any Surface from an earlier texture or from the constructor before
                // wrapping the new one.
                releaseSurfaceInternal();
                mSurface = new Surface(surfaceTexture);
                // mWidth and mHeight are set after this call, so during it they still hold the
                // previous size.
                mSurfaceListener.onSurfaceReady(mSurface, width, height);
                mWidth = width;
                mHeight = height;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Covers a texture that existed before the listener was set, taking the Surface and size
        // here.
        if (mView.isAvailable()) {
            mSurface = new Surface(mView.getSurfaceTexture());
            mWidth = mView.getWidth();
            mHeight = mView.getHeight();
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setSurfaceListener(OnSurfaceStatusChangedListener listener) {
        // A ready surface is replayed at once, so a listener set late still gets it and its size.
        mSurfaceListener = listener == null ? DEFAULT_LISTENER : listener;
        if (isSurfaceReady()) {
            mSurfaceListener.onSurfaceReady(mSurface, mWidth, mHeight);
        }
    }

    @Override
    public boolean isSurfaceReady() {
        // Readiness is read from the view, not from whether mSurface is set.
        return mView.isAvailable();
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Releases and clears mSurface only when one is held, so repeated calls do nothing more.
     */
    private void releaseSurfaceInternal() {
        if (mSurface != null) {
            Log.d(TAG, "mSurface.release");
            mSurface.release();
            mSurface = null;
        }
    }
}
