/*
 * Android Service that, while bound, creates an ImageExtractor and forwards every IImageExtractor
 * call to it. Clients reach the service itself through the local binder's getService, so their
 * calls always go through the current delegate. Before the first bind and after an unbind, that
 * delegate is the IImageExtractor.EMPTY sentinel. onUnbind starts a reset of the old extractor on
 * a background task and puts the sentinel back, and the next onBind builds a fresh extractor.
 */
package com.torterex.media.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.torterex.common.Log;
import com.torterex.media.IImageExtractor;
import com.torterex.media.IImageListener;
import com.torterex.media.ImageExtractor;
import com.torterex.media.ImageOutputFormat;

import java.io.File;

/**
 * This Service wraps the ImageExtractor and delegates all calls to it while bound.
 *
 */
public class ImageExtractorService extends Service implements IImageExtractor {

    private static final String TAG = ImageExtractorService.class.getSimpleName();
    private final IBinder mBinder = new LocalImageExtractorBinder();
    /**
     * Delegate for all interface calls; holds EMPTY while no client is bound and an ImageExtractor
     * between onBind and onUnbind.
     */
    private IImageExtractor mImageExtractor;

    public ImageExtractorService() {
        mImageExtractor = EMPTY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // An extractor is created only when the sentinel is in place, so an onBind while one
        // already exists reuses it.
        if (mImageExtractor == IImageExtractor.EMPTY) {
            mImageExtractor = new ImageExtractor(this);
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        // Copied into a final local so the background task resets this instance even though the
        // field is switched to EMPTY below.
        final IImageExtractor origImageExtractor = mImageExtractor;

        // Reset the previous extractor on a background thread
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Passes no listener, so no completion callback is requested for this reset.
                origImageExtractor.reset(null);
                return null;
            }
        }.execute();
        // From here until the next onBind, forwarded calls reach EMPTY rather than the old
        // extractor.
        mImageExtractor = EMPTY;
        // Returning false means onRebind is not used, so a later client goes through onBind again
        // and gets a new extractor.
        return false;
    }

    /**
     * Same-process clients cast the returned IBinder to this class; getService returns the service
     * rather than the delegate, so later calls follow whichever extractor is current.
     */
    public class LocalImageExtractorBinder extends Binder {
        /**
         * Get the currently bound service instance.
         */
        public IImageExtractor getService() {
            return ImageExtractorService.this;
        }
    }

    // ---------------------------------------------IMAGEEXTRACTOR
    @Override
    public void prepare(Uri uri) {
        // Each forwarding method passes its arguments to the current delegate unchanged and
        // returns its result as is.
        mImageExtractor.prepare(uri);
    }

    @Override
    public void prepare(Uri uri, int maxWidth, int maxHeight,
            long clipLengthUs) {
        mImageExtractor.prepare(uri, maxWidth, maxHeight, clipLengthUs);
    }

    @Override
    public void reset(IResetListener listener) {
        mImageExtractor.reset(listener);
    }

    @Override
    public void setOutputFormat(ImageOutputFormat format) {
        mImageExtractor.setOutputFormat(format);
    }

    @Override
    public void setOutputQuality(int quality) {
        mImageExtractor.setOutputQuality(quality);
    }

    @Override
    public long getFramesAt(long timeUs, int count) {
        return mImageExtractor.getFramesAt(timeUs, count);
    }

    @Override
    public long getFramesAt(long timeUs, int count, long timeoutUs) {
        return mImageExtractor.getFramesAt(timeUs, count, timeoutUs);
    }

    @Override
    public long getFramesAfter(long timeUs, int count) {
        return mImageExtractor.getFramesAfter(timeUs, count);
    }

    @Override
    public long getFramesAfter(long timeUs, int count, long timeoutUs) {
        return mImageExtractor.getFramesAfter(timeUs, count, timeoutUs);
    }

    @Override
    public long getFramesBefore(long timeUs, int count) {
        return mImageExtractor.getFramesBefore(timeUs, count);
    }

    @Override
    public long getFramesBefore(long timeUs, int count, long timeoutUs) {
        return mImageExtractor.getFramesBefore(timeUs, count, timeoutUs);
    }

    @Override
    public void cancel(int snapshotId) {
        mImageExtractor.cancel(snapshotId);
    }

    @Override
    public void cancelAll() {
        mImageExtractor.cancelAll();
    }

    @Override
    public File getCacheRootDir() {
        return mImageExtractor.getCacheRootDir();
    }

    @Override
    public void registerObserver(IImageListener listener) {
        mImageExtractor.registerObserver(listener);
    }

    @Override
    public void unregisterObserver(IImageListener listener) {
        mImageExtractor.unregisterObserver(listener);
    }
}
