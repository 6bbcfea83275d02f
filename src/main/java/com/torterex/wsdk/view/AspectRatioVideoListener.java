/*
 * Receives video size reports from a player and resizes a TextureView inside its container using
 * an aspect-ratio strategy chosen by an integer key. Each new size is posted to a Handler on the
 * constructing thread. The posted runnable waits briefly until the texture view is available, then
 * passes the size to the selected strategy handler.
 */
package com.torterex.wsdk.view;

import android.os.Handler;
import android.util.SparseArray;
import android.view.TextureView;
import android.view.View;

import com.torterex.common.Log;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.wsdk.domain.streaming.aspectRatio.AspectRatioHandler;
import com.torterex.wsdk.domain.streaming.aspectRatio.FitHeightHandler;
import com.torterex.wsdk.domain.streaming.aspectRatio.FitWidthHandler;
import com.torterex.wsdk.domain.streaming.aspectRatio.LandscapeToggleHandler;

public class AspectRatioVideoListener implements IVideoSizeListener {
    private static final String TAG = AspectRatioVideoListener.class.getSimpleName();

    /**
     * Key into mAspectStrategies, fixed at construction, so this listener keeps one strategy for
     * its whole lifetime.
     */
    private final int mAspectRatioStrategy;
    private final View mContainerView;
    private final TextureView mView;
    private final Handler mEventHandler;
    /**
     * Last size posted. Both start at 0, so a first report of 0x0 posts nothing.
     */
    private int mWidth;
    private int mHeight;

    private SparseArray<AspectRatioHandler> mAspectStrategies = new SparseArray<>();

    public AspectRatioVideoListener(final View container, final TextureView view) {
        // The default key 3 selects the landscape toggle strategy.
        this(container, view, 3);
    }

    public AspectRatioVideoListener(final View containerView, final TextureView view, int aspectRatioStrategy) {
        mContainerView = containerView;
        mView = view;
        mAspectRatioStrategy = aspectRatioStrategy;
        // Handler() binds to the looper of the constructing thread, so the listener must be built
        // on a looper thread, and updates run there rather than on the player's callback thread.
        mEventHandler = new Handler();
        initAspectStrategies();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only a change in width or height posts an update, so repeated reports of the same size
        // are dropped.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            // The runnable copies the size, so each later change gets its own runnable with its
            // own values.
            mEventHandler.post(new UpdateAspectRatioRunnable(mWidth, mHeight));
        }
    }

    private class UpdateAspectRatioRunnable implements Runnable {
        private final int mWidth;
        private final int mHeight;
        private int mAttempts;

        public UpdateAspectRatioRunnable(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void run() {
            if (mView.isAvailable()) {
                updateAspectRatio(mWidth, mHeight);
            } else if (++mAttempts < 10) {
                mEventHandler.postDelayed(this, 10);
            }
        }

        private void updateAspectRatio(int width, int height) {
            Log.i(TAG, "updateAspectRatio w/h, " + width + "," + height);
            // A key with no entry, such as 4, logs a warning and leaves the view unchanged.
            AspectRatioHandler aspectRatio = mAspectStrategies.get(mAspectRatioStrategy);
            if (aspectRatio == null) {
                Log.w(TAG, "null aspectRatio");
                return;
            }
            aspectRatio.setDimensions(width, height);
            aspectRatio.onVideoSizeChanged();
        }
    }

    private void initAspectStrategies() {
        Log.d(TAG, "initAspectStrategies");
        mAspectStrategies.clear();
        // strategy keys: 2 fit height, 1 fit width, 3 and 0 landscape toggle
        mAspectStrategies.put(2, new FitHeightHandler(mContainerView, mView));
        mAspectStrategies.put(1, new FitWidthHandler(mContainerView, mView));
        mAspectStrategies.put(3, new LandscapeToggleHandler(mContainerView, mView));
        // Key 0 gets its own LandscapeToggleHandler instance rather than sharing the one under key
        // 3.
        mAspectStrategies.put(0, new LandscapeToggleHandler(mContainerView, mView));
    }
}
