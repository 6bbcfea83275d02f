/*
 * Extends ExoPlayer's MediaCodec video renderer to pull single frames out of a video on request. A
 * MSG_UPDATE_RENDERER_STATE message stores an ExtractionState and picks the strategy in
 * mProcessOutput that handles each decoded output buffer. A rendering strategy skips or renders
 * one buffer, records its time as the current position and switches to a waiting strategy that
 * leaves later buffers unhandled until the next state message. Each input format change resolves
 * the output size and builds a new VideoFrameSurfaceController, whose surface goes to the
 * ISurfaceReceiver.
 */
package com.torterex.media;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaClock;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.view.ISurfaceReceiver;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements a MediaCodecTrackRenderer interface to handle video extraction
 * with EXO Media Player
 */
public class VideoFrameTrackRenderer extends MediaCodecVideoTrackRenderer implements MediaClock {

    private static final String TAG = VideoFrameTrackRenderer.class.getSimpleName();

    /**
     * Custom message type caught in handleMessage; its payload must be an ExtractionState, or the
     * cast there throws ClassCastException.
     */
    public static final int MSG_UPDATE_RENDERER_STATE = 100;

    /**
     * Sentinel returned by getPositionUs until a frame is handled, and again after each pipeline
     * rebuild.
     */
    private static final long POSITION_NOT_SET = Long.MIN_VALUE;
    /**
     * Built once in the constructor and attached to every surface controller this renderer
     * creates.
     */
    private final SurfaceController.Listener mSurfaceControllerListener;
    /**
     * Replaced on each input format change and set to null by release.
     */
    private SurfaceController mSurfaceController;
    private final boolean mIsClockMaster;
    private final IBitmapObserver mBitmapObserver;
    private final ImageLruCache mImageLruCache;
    /**
     * Volatile so a read on another thread sees the latest frame time the playback thread wrote.
     */
    private volatile long mCurrentPositionUs = POSITION_NOT_SET;
    /**
     * Starts with count 0, which updateRendererState treats as idle; the state is swapped whole,
     * so readers never see fields from two requests mixed.
     */
    private final AtomicReference<ExtractionState> mExtractionState =
            new AtomicReference<>(
                    new ExtractionState(0, -1L, 0));

    // Renders any frame requested
    private final ProcessOutputRenderFrameBase ProcessOutputRenderFrame =
            new ProcessOutputRenderFrameBase();

    // Renders frame when its time > requested frame time
    private final ProcessOutputRenderFrameBase ProcessOutputRenderFrameAfter =
            new ProcessOutputRenderFrameBase() {
                // Drops every buffer at or before the requested time and renders the first one
                // after it; for a request at 1000000, a buffer at 1000000 is skipped and one at
                // 1033333 is rendered by the base strategy.
                @Override
                public boolean processOutputBuffer(long positionUs, long elapsedSinceStartOfLoopUs,
                                                   MediaCodec codec,
                                                   ByteBuffer buffer,
                                                   MediaCodec.BufferInfo bufferInfo,
                                                   int bufferIndex, boolean shouldSkip) {
                    boolean handled;

                    Log.d(TAG, "ProcessOutputRenderFrameAfter");

                    if (bufferInfo.presentationTimeUs <= mExtractionState.get().timeUs) {
                        Log.i(TAG, "FrameAfter skipping, pos/exttime/buftime," +
                                positionUs + "," + mExtractionState.get().timeUs + ","
                                + bufferInfo.presentationTimeUs);
                        // Skipping releases the buffer and returns true, so the codec keeps
                        // producing later frames until one passes the time test.
                        skipOutputBuffer(codec, bufferIndex);
                        handled = true;
                    } else {
                        handled = super.processOutputBuffer(positionUs, elapsedSinceStartOfLoopUs,
                                codec, buffer, bufferInfo, bufferIndex, shouldSkip);
                    }

                    return handled;
                }
            };

    // Renders frame when its time <= requested frame time
    private final ProcessOutputRenderFrameBase ProcessOutputRenderFrameBefore =
            new ProcessOutputRenderFrameBase() {
                // Renders a buffer only when its time is at or before the requested time; for a
                // request at 500000, a buffer at 500000 is rendered and one at 533333 is returned
                // as unhandled.
                @Override
                public boolean processOutputBuffer(long positionUs, long elapsedSinceStartOfLoopUs,
                                                   MediaCodec codec,
                                                   ByteBuffer buffer,
                                                   MediaCodec.BufferInfo bufferInfo, int bufferIndex,
                                                   boolean shouldSkip) {
                    boolean handled;

                    Log.d(TAG, "ProcessOutputRenderFrameBefore");

                    if (bufferInfo.presentationTimeUs > mExtractionState.get().timeUs) {
                        Log.i(TAG, "FrameBefore, ignoring pos/exttime/buftime," +
                                positionUs + "," + mExtractionState.get().timeUs + "," +
                                bufferInfo.presentationTimeUs);
                        // The buffer is neither skipped nor rendered, so the codec still holds it.
                        handled = false;
                    } else {
                        handled = super.processOutputBuffer(positionUs, elapsedSinceStartOfLoopUs,
                                codec, buffer, bufferInfo, bufferIndex, shouldSkip);
                    }

                    return handled;
                }
            };

    // Waiting for the decoded frame to be flipped onto the surface controller;
    // leaves every output buffer unhandled
    private final IProcessOutput ProcessOutputWaitForFrameProcessingDone =
            new IProcessOutput() {
                // Current after a rendering strategy has handled a frame; returning false for
                // every buffer holds decoder output back until a new state message picks another
                // strategy.
                @Override
                public boolean processOutputBuffer(long positionUs, long elapsedSinceStartOfLoopUs,
                                                   MediaCodec codec,
                                                   ByteBuffer buffer,
                                                   MediaCodec.BufferInfo bufferInfo, int bufferIndex,
                                                   boolean shouldSkip) {
                    return false;
                }
            };

    // Idle means no extraction is active, frames are ignored
    private final IProcessOutput ProcessOutputIdle =
            new IProcessOutput() {
                // Same behavior as the waiting strategy, but chosen when the extraction count is
                // zero or less.
                @Override
                public boolean processOutputBuffer(long positionUs, long elapsedSinceStartOfLoopUs,
                                                   MediaCodec codec,
                                                   ByteBuffer buffer,
                                                   MediaCodec.BufferInfo bufferInfo,
                                                   int bufferIndex,
                                                   boolean shouldSkip) {
                    return false;
                }
            };

    // current process output handler to process the frames output by the decoder
    private volatile IProcessOutput mProcessOutput = ProcessOutputIdle;

    // Output resolution
    private int mOutputWidth = -1;
    /**
     * -1 means unset; onInputFormatChanged fills in any dimension that is zero or negative.
     */
    private int mOutputHeight = -1;

    public VideoFrameTrackRenderer(Context context, SampleSource source,
                                   ImageLruCache imageLruCache,
                                   int outputWidth, int outputHeight,
                                   boolean isClockMaster,
                                   ISurfaceReceiver surfaceReceiver,
                                   IBitmapObserver bitmapObserver,
                                   IVideoStatusListener videoStatusListener,
                                   IVideoSizeListener videoSizeListener,
                                   Handler eventHandler) {
        // The adapter passed up forwards the base renderer's video events to the status and size
        // listeners.
        super(context, source, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0L,
                eventHandler, new EventListenerAdapter(videoStatusListener,
                        videoSizeListener), -1);

        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mIsClockMaster = isClockMaster;
        mBitmapObserver = bitmapObserver;
        mImageLruCache = imageLruCache;

        mSurfaceControllerListener = new SurfaceController.Listener() {

            // Held weakly so this renderer does not keep the receiver alive; if it has been
            // collected, the new surface is dropped.
            private final WeakReference<ISurfaceReceiver> surfaceReceiverRef
                    = new WeakReference<>(surfaceReceiver);

            @Override
            public void onDecoderOutputSurfaceAvailable(Surface surface) {
                ISurfaceReceiver receiver = surfaceReceiverRef.get();
                if (receiver != null) {
                    receiver.setSurface(surface);
                }
            }

            @Override
            public void onFrameProcessed(long timeUs) {
            }

            @Override
            public void onError(int errorId, GraphicsException error) {
                // Controller errors, including an unsupported resolution during prepare, are only
                // logged and do not stop playback.
                Log.e(TAG, "onError: errorId," + errorId, error);
            }
        };
    }

    @Override
    protected void onInputFormatChanged(MediaFormatHolder formatHolder)
            throws ExoPlaybackException {
        // Once a dimension is resolved it stays positive, so later format changes keep the size
        // chosen on the first one and only rebuild the controller.
        super.onInputFormatChanged(formatHolder);

        Log.d(TAG, "onInputFormatChanged," + formatHolder.format.toString());

        // Use the input size if neither output w/h is set, otherwise derive the missing one
        if (mOutputWidth <= 0 && mOutputHeight <= 0) {
            mOutputWidth = formatHolder.format.width;
            mOutputHeight = formatHolder.format.height;
        } else if (mOutputWidth <= 0) {
            // Width from height by the source aspect ratio: a 1920x1080 source with height 360
            // gives 1920*360/1080 = 640.
            mOutputWidth = getWidthFromAspectRatio(
                    formatHolder.format.width, formatHolder.format.height, mOutputHeight);
        } else if (mOutputHeight <= 0) {
            // Height from width: a 1920x1080 source with width 640 gives 1080*640/1920 = 360.
            mOutputHeight = getHeightFromAspectRatio(
                    formatHolder.format.width, formatHolder.format.height, mOutputWidth);
        }

        if (!GraphicsUtil.isGraphicsResolutionSupported(mOutputWidth, mOutputHeight)) {
            // Thrown before any controller is built, so an unsupported size leaves no surface
            // controller behind.
            throw new ExoPlaybackException(
                    new GraphicsResolutionNotSupportedException(
                            mOutputWidth, mOutputHeight));
        }

        Log.d(TAG, "output w/h," + mOutputWidth + "," + mOutputHeight);

        // Create the surface controller for this format
        buildPipeline();
    }

    /**
     * Integer division truncates: 1920x1080 with outputH 301 gives 577920/1080 = 535.1, returned
     * as 535.
     */
    public int getWidthFromAspectRatio(int w, int h, int outputH) {
        return w * outputH / h;
    }

    public int getHeightFromAspectRatio(int w, int h, int outputW) {
        return h * outputW / w;
    }

    /**
     * If building fails, any partly created controller is released before the error is rethrown;
     * on success the position returns to the not-set sentinel for the new format.
     */
    public void buildPipeline() {
        try {
            createSurfaceController();
            mCurrentPositionUs = POSITION_NOT_SET;
        } catch (Throwable e) {
            // release whatever was initialized before rethrowing
            release();
            throw e;
        }
    }

    private void createSurfaceController() {
        // Releasing first blocks until the old controller's worker thread has freed its surface,
        // so two controllers never exist at once.
        release();
        VideoFrameSurfaceController frameController = new VideoFrameSurfaceController(mOutputWidth,
                mOutputHeight);
        frameController.setBitmapObserver(mBitmapObserver);
        mSurfaceController = frameController;
        mSurfaceController.setListener(mSurfaceControllerListener);
        // Surface setup runs on the controller's worker thread, so the receiver gets the surface
        // later, through the listener on the event handler.
        mSurfaceController.prepare();
    }

    @Override
    protected void onStarted() {
        Log.d(TAG, "onStarted");
        super.onStarted();
    }

    @Override
    protected void onStopped() {
        Log.d(TAG, "onStopped");
        super.onStopped();
    }

    @Override
    protected void onReleased() {
        Log.d(TAG, "onReleased");
        super.onReleased();
        // Releases the surface controller after the base renderer has released its own resources.
        release();
    }

    /**
     * Errors while releasing are printed and swallowed, and the field is always nulled, so calling
     * release twice is harmless.
     */
    private void release() {
        try {
            if (mSurfaceController != null) {
                mSurfaceController.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSurfaceController = null;
        }
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedSinceStartOfLoopUs,
                                          MediaCodec codec,
                                          ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo,
                                          int bufferIndex, boolean shouldSkip) {
        // Whatever the current strategy returns is what the base renderer sees: true consumes the
        // buffer, false leaves it pending.
        return mProcessOutput.processOutputBuffer(positionUs,
                elapsedSinceStartOfLoopUs, codec, buffer,
                bufferInfo, bufferIndex, shouldSkip);
    }

    @Override
    protected MediaClock getMediaClock() {
        // Returning null means this renderer supplies no clock, so the player's position comes
        // from elsewhere.
        return mIsClockMaster ?
                this : null;
    }

    @Override
    public long getPositionUs() {
        return mCurrentPositionUs;
    }

    @Override
    public void handleMessage(int messageType, Object object) throws ExoPlaybackException {
        // this message is handled here and not passed on to super
        if (messageType == MSG_UPDATE_RENDERER_STATE) {
            ExtractionState state = (ExtractionState) object;
            // The message is consumed here and never passed to the base renderer.
            updateRendererState(state.count, state.timeUs, state.mode);
        } else {
            super.handleMessage(messageType, object);
        }
    }

    protected void updateRendererState(int extractionCount,
                                       long extractionRequestTimeUs,
                                       int extractionMode) {
        Log.d(TAG, "updateRendererState,countold/countnew/modeold/modenew," +
                mExtractionState.get().count + "," + extractionCount + "," +
                mExtractionState.get().mode + "," + extractionMode);

        // Stored before the strategy switch, so the time checks in the new strategy compare
        // against the new request time.
        mExtractionState.set(new ExtractionState(extractionCount,
                        extractionRequestTimeUs, extractionMode)
        );

        // The count is tested only for being positive; this class never decrements it, so each
        // state message authorizes one rendered frame.
        if (extractionCount > 0) {
            switch (extractionMode) {
                // Though listed first, default applies only when the mode matches neither
                // constant, selecting the strategy that renders the next buffer whatever its time.
                default:
                    mProcessOutput = ProcessOutputRenderFrame;
                    break;
                case C.EXTRACTION_TIME_MODE_AFTER_EXCLUSIVE: // frame after the requested time
                    mProcessOutput = ProcessOutputRenderFrameAfter;
                    break;
                case C.EXTRACTION_TIME_MODE_BEFORE_EXCLUSIVE: // frame at or before the requested time
                    mProcessOutput = ProcessOutputRenderFrameBefore;
                    break;
            }
        } else {
            mProcessOutput = ProcessOutputIdle;
        }
    }

    /**
     * Strategy contract: true means the buffer was skipped or rendered and is done; false means it
     * was left with the codec.
     */
    private interface IProcessOutput {
        boolean processOutputBuffer(long positionUs,
                                    long elapsedSinceStartOfLoopUs, MediaCodec codec,
                                    ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo,
                                    int bufferIndex, boolean shouldSkip);
    }

    /**
     * Immutable extraction request: how many frames are wanted, the requested time in
     * microseconds, and the time-matching mode.
     */
    static class ExtractionState {
        public final int count;
        public final long timeUs;
        public final int mode;

        ExtractionState(int count, long timeUs, int mode) {
            this.count = count;
            this.timeUs = timeUs;
            this.mode = mode;
        }
    }

    private class ProcessOutputRenderFrameBase implements IProcessOutput {

        @Override
        public boolean processOutputBuffer(long positionUs, long elapsedSinceStartOfLoopUs,
                                           MediaCodec codec,
                                           ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo,
                                           int bufferIndex, boolean shouldSkip) {
            Log.d(TAG, "ProcessOutputRenderFrameBase,pos/flags/buftime/skip," +
                    positionUs + "," + bufferInfo.flags + "," +
                    bufferInfo.presentationTimeUs + "," +
                    shouldSkip);

            // A buffer the base renderer marks for skipping is released unrendered and still ends
            // this request in the finally block.
            if (shouldSkip) {
                skipOutputBuffer(codec, bufferIndex);
                return true;
            }

            try {
                ImageLruCache.ImageDescriptor imageDescriptor = mImageLruCache.get(
                        bufferInfo.presentationTimeUs);
                // A cached frame is reported with a null bitmap, zero size and null config, so the
                // observer knows to use the cached image instead of new pixels.
                if (imageDescriptor != null) {
                    Log.d(TAG, "ProcessOutputRenderFrameBase: cached," +
                            imageDescriptor.uri.getPath());
                    mBitmapObserver.processBitmap(null, 0, 0, null,
                            bufferInfo.presentationTimeUs);
                    skipOutputBuffer(codec, bufferIndex);
                    return true;
                }

                // tell the surface controller which frame time is coming, then render it
                mSurfaceController.prepareFrame(bufferInfo.presentationTimeUs);
                // The frame time is queued on the controller's worker thread before the buffer is
                // rendered, so the controller can label the frame.
                renderOutputBuffer(codec, bufferIndex);
            } finally {
                // Runs even if the cache lookup or rendering throws, so the position always moves
                // to this buffer and no further frame is handled until the next state message.
                mCurrentPositionUs = bufferInfo.presentationTimeUs;
                mProcessOutput = ProcessOutputWaitForFrameProcessingDone;
            }

            return true;
        }
    }

    /**
     * Adapts the base renderer's events to the project's status and size listeners; crypto errors
     * are not forwarded.
     */
    private static class EventListenerAdapter implements MediaCodecVideoTrackRenderer.EventListener {

        private final IVideoStatusListener mStatusListener;
        private final IVideoSizeListener mSizeListener;

        EventListenerAdapter(IVideoStatusListener videoStatusListener,
                             final IVideoSizeListener videoSizeListener) {
            mStatusListener = videoStatusListener;
            mSizeListener = videoSizeListener;
        }

        @Override
        public void onDroppedFrames(int count, long elapsed) {
            mStatusListener.onDroppedFrames(count, elapsed);
        }

        @Override
        public void onVideoSizeChanged(int width, int height,
                                       int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            mSizeListener.onVideoSizeChanged(width, height,
                    unappliedRotationDegrees, pixelWidthHeightRatio);
        }

        @Override
        public void onDrawnToSurface(Surface surface) {
            mStatusListener.onDrawnToSurface(surface);
        }

        @Override
        public void onCryptoError(MediaCodec.CryptoException e) {
        }

        @Override
        public void onDecoderInitializationError(
                MediaCodecTrackRenderer.DecoderInitializationException e) {
            // Flattens the initialization exception into its cause, message, decoder name and
            // diagnostic info for the status listener.
            mStatusListener.onDecoderInitializationError(e.getCause(),
                    e.getMessage(), e.decoderName, e.diagnosticInfo);
        }

        @Override
        public void onDecoderInitialized(String decoderName, long initializedTimestampMs,
                                         long initializationDurationMs) {
            mStatusListener.onDecoderInitialized(decoderName,
                    initializedTimestampMs, initializationDurationMs);
        }
    }
}
