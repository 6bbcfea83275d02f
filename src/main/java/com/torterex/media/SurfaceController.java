package com.torterex.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.torterex.common.Log;

import java.lang.ref.WeakReference;

/**
 *
 * A surface controller's responsibilities: processing output frames from a surface decoder
 * by allocating a graphic surface and observing that surface's frames available callback
 * processGraphicsFrameReady will be invoked with the latest frame
 */
public abstract class SurfaceController {

    private static final String TAG = SurfaceController.class.getSimpleName();

    /**
     * Starts as EMPTY so callbacks never need a null check; setListener(null) restores EMPTY.
     */
    private Listener mListener = Listener.EMPTY;

    protected final Handler mFrameWorkerHandler;  // frame worker thread
    protected OutputSurface mDecoderOutputSurface = null;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so all listener
     * callbacks run on that thread. Constructing on a thread without a Looper throws.
     */
    protected Handler mEventHandler = new Handler();  // thread that created the controller

    private long mNextFrameTimeUs;
    /**
     * Guarded by this object's monitor: releaseInternal sets it inside synchronized, and release()
     * reads it while holding the lock.
     */
    private boolean mIsReleased;
    private final HandlerThread mFrameWorkerThread;

    /**
     * Each controller starts its own worker thread, which keeps running until release() quits it.
     */
    protected SurfaceController(String frameWorkThreadName) {
        mFrameWorkerThread = new HandlerThread(frameWorkThreadName);
        mFrameWorkerThread.start();
        mFrameWorkerHandler = new Handler(mFrameWorkerThread.getLooper());
    }


    /**
     *
     * set the listener
     *
     * @param listener SurfaceController listener
     */
    public void setListener(final Listener listener) {
        mListener = listener == null ? Listener.EMPTY : listener;
    }

    /**
     *
     * prepare for surface controller to wait on frames
     */
    public void prepare() {
        // Preparation runs on the worker thread, so the output surface is created on the same
        // thread that later releases it.
        mFrameWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                onPrepare();
                try {
                    prepareInternal();
                } catch (GraphicsException e) {
                    Log.e(TAG, "prepareInternal exception", e);
                    // A prepare failure is always reported as a resolution error, delivered on the
                    // event thread.
                    notifyError(Listener.ERROR_ID_RESOLUTION_NOT_SUPPORTED, e);
                }
                // Runs even when prepareInternal failed.
                onPrepared();
            }
        });
    }

    /**
     *
     * prepare for the next frame by notifying the surface controller what the next frame time
     * is.
     *
     * @param timeUs next frame time to prepare for
     */
    public void prepareFrame(final long timeUs) {
        mFrameWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mNextFrameTimeUs = timeUs;
                Log.d(TAG, "prepareFrame, mNextFrameTimeUs," + mNextFrameTimeUs);
            }
        });
    }

    /**
     *
     * release resources and quit the frame worker thread
     */
    public synchronized void release() {
        // A second call returns at once without posting anything.
        if (!mIsReleased) {
            // do a synchronous release
            mFrameWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseInternal();
                }
            });

            // wait for release to finish
            while (!mIsReleased) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and keeps waiting, so release() never returns
                    // before the surface is released.
                    Thread.currentThread().interrupt();
                }
            }

            // ok now quit the thread
            mFrameWorkerThread.quit();
        }
    }

    /**
     * Runs on the worker thread. Any prepareFrame posted after this point is discarded by the
     * removal below.
     */
    private void releaseInternal() {
        try {
            if (mDecoderOutputSurface != null) {
                mDecoderOutputSurface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDecoderOutputSurface = null;
        }

        // drop any work still pending on the frame worker thread
        mFrameWorkerHandler.removeCallbacksAndMessages(null);

        // Wakes the thread blocked in release().
        synchronized (SurfaceController.this) {
            mIsReleased = true;
            SurfaceController.this.notifyAll();
        }
    }

    protected void onPrepare() {
    }

    protected void onPrepared() {
    }

    protected void prepareInternal() throws GraphicsException {
        // Clears the frame time left over from an earlier preparation.
        mNextFrameTimeUs = 0;
        prepareOutputSurface();
        // The frame and event callbacks hold the surface only weakly.
        final WeakReference<OutputSurface> outputSurfaceRef =
                new WeakReference<>(mDecoderOutputSurface);

        mDecoderOutputSurface.setListener(new OutputSurface.Listener() {
            @Override
            public void onFrameAvailable() {
                final OutputSurface surface = outputSurfaceRef.get();
                // Once the surface has been collected, frame events are ignored.
                if (surface == null) {
                    return;
                }

                try {
                    // Runs before processGraphicsFrameReady so that the subclass processes the
                    // newly synced frame.
                    surface.syncToGraphicsFrame();
                    // Receives the time most recently set by prepareFrame, or 0 right after
                    // prepare.
                    final long frameTimeUs = mNextFrameTimeUs;
                    processGraphicsFrameReady(frameTimeUs);
                    mEventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFrameProcessed(frameTimeUs);
                        }
                    });
                } catch (GraphicsException e) {
                    Log.e(TAG, "prepareInternal", e);
                    notifyError(Listener.ERROR_ID_FRAME_PROCESSING, e);
                }
            }
        });

        // Hands the decoder's target Surface to the listener on the event thread.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                final OutputSurface surface = outputSurfaceRef.get();
                if (surface == null) {
                    return;
                }

                mListener.onDecoderOutputSurfaceAvailable(surface.getSurface());
            }
        });
    }

    /**
     * Subclasses override this to size the surface; the base version uses setup() without
     * dimensions.
     */
    protected void prepareOutputSurface() throws GraphicsException {
        mDecoderOutputSurface = new OutputSurface();
        mDecoderOutputSurface.setup();
    }

    protected abstract void processGraphicsFrameReady(long timeUs) throws GraphicsException;

    /**
     * Errors are always delivered on the event thread, never on the worker thread.
     */
    private void notifyError(final int errorId, final GraphicsException e) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(errorId, e);
            }
        });
    }

    /**
     *
     * a Listener interface to be notified of SurfaceController events
     */
    public interface Listener {

        /**
         * Values passed as errorId to onError.
         */
        int ERROR_ID_RESOLUTION_NOT_SUPPORTED = 1;
        int ERROR_ID_FRAME_PROCESSING = 2;

        Listener EMPTY =  new Listener() {
            @Override
            public void onDecoderOutputSurfaceAvailable(Surface surface) {
            }

            @Override
            public void onFrameProcessed(long timeUs) {
            }

            @Override
            public void onError(int errorId, GraphicsException e) {
            }
        };

        /**
         * called when the decoder output surface is available so anyone can receive the callback
         *
         * @param surface the decoder output surface (to be used with the OutputSurface)
         */
        void onDecoderOutputSurfaceAvailable(Surface surface);

        /**
         * called when the decoder output surface has shown a frame and it has been processed
         *
         * @param timeUs the frame time of the frame just processed by
         *               the surface processing controller
         */
        void onFrameProcessed(long timeUs);

        /**
         * called when an error has occurred, the errorId indicates what type of operation
         * the error happened performing the e parameter indicates the specific error.
         *
         * @param errorId ERROR_ID constants defined listed the controller
         * @param e       GraphicsException with error details
         */
        void onError(int errorId, GraphicsException e);
    }
}
