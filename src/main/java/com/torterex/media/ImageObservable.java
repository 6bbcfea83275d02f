/*
 * Delivers image and error callbacks to IImageListener observers on the given Handler's thread,
 * gated by an enabled flag for each request. init arms delivery for a number of frames. Each real
 * image advances the frame index until the count is reached. A start or end boundary, or an error,
 * disables delivery. The flag starts false, so nothing is delivered before init has run. Because
 * every state change happens inside posted runnables, their effect follows posting order.
 */
package com.torterex.media;

import android.net.Uri;
import android.os.Handler;

import com.torterex.common.Log;
import com.torterex.common.SafeStateObservable;

import java.util.List;

public class ImageObservable extends SafeStateObservable<IImageListener> {
    private static final String TAG = ImageObservable.class.getSimpleName();
    private final Handler mEventHandler;

    private int mRequestedFrameCount;
    protected int mFrameIdx;
    private boolean mIsEnabled;

    public ImageObservable(Handler eventHandler) {
        super();
        mEventHandler = eventHandler;
    }

    /**
     * Posted, so it takes effect only after notifications already posted, which are dropped if
     * delivery was disabled.
     */
    public void init(int requestedFrameCount) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "requestedFrameCount/enold," + requestedFrameCount + "," + mIsEnabled);
                mRequestedFrameCount = requestedFrameCount;
                mFrameIdx = 0;
                mIsEnabled = true;
            }
        });
    }

    public void notifyOnImage(final long jobId, final Uri imageUri, final ImageOutputFormat outputFormat, final int width, final int height, final long timeUs) {
        notifyOnImageInternal(jobId, imageUri, outputFormat, width, height, timeUs, IImageListener.IMAGE_FLAG_NONE);
    }

    public void notifyOnBoundaryStart(long jobId) {
        notifyOnImageInternal(jobId, null, null, 0, 0, 0L, IImageListener.IMAGE_FLAG_START_OF_STREAM);
    }

    public void notifyOnBoundaryEnd(long jobId, final long timeUs) {
        notifyOnImageInternal(jobId, null, null, 0, 0, timeUs, IImageListener.IMAGE_FLAG_END_OF_STREAM);
    }

    /**
     * boundary is a flag mask; zero marks an ordinary image.
     */
    private void notifyOnImageInternal(final long jobId, final Uri imageUri, final ImageOutputFormat outputFormat, final int width, final int height, final long timeUs, final int boundary) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsEnabled) {
                    Log.i(TAG, "notifyOnImage, notifications disabled");
                    return;
                }

                List<IImageListener> obs = getObservers();
                Log.d(TAG, "notifyOnImage,id/time/frmidx/frmcount/flags/obscount," + Long.toHexString(jobId) + "," + timeUs + "," + mFrameIdx + "," + mRequestedFrameCount + "," + boundary + "," + obs.size());
                for (IImageListener listener : obs) {
                    // Listeners get the index before it is incremented, so the first image is
                    // index 0.
                    listener.onImage(jobId, imageUri, outputFormat, width, height, timeUs, mFrameIdx, boundary);
                }

                // only count actual images, not boundary flags
                if (((boundary & IImageListener.IMAGE_FLAG_END_OF_STREAM) > 0) || ((boundary & IImageListener.IMAGE_FLAG_START_OF_STREAM) > 0)) {
                    Log.i(TAG, "notifyOnImageInternal: disabling,flags," + Integer.toHexString(boundary));
                    mIsEnabled = false;
                } else {
                    mFrameIdx++;
                    mIsEnabled = (mFrameIdx < mRequestedFrameCount);
                }
            }
        });
    }

    public void notifyOnError(final long jobId, final long timeUs, final int errorId, final Exception e) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsEnabled) {
                    Log.i(TAG, "notifyOnError, notifications disabled");
                    return;
                }

                // Disabled before delivery, so only the first error is reported and later images
                // and errors are dropped until init.
                mIsEnabled = false;

                Log.d(TAG, "notifyOnError,id/errorId," + Long.toHexString(jobId) + "," + errorId);
                for (IImageListener listener : getObservers()) {
                    listener.onError(jobId, timeUs, errorId, e);
                }
            }
        });
    }
}
