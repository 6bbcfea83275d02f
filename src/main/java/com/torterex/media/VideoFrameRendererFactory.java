/*
 * Holds renderer settings (output size, clock-master flag, bitmap observer, image cache) that
 * callers set through setters, and passes them with the constructor's context, sample source,
 * listeners and event handler into a new VideoFrameTrackRenderer on each createVideoRenderer call.
 * Each renderer gets the values current at creation, so a setter called later changes only
 * renderers created after it.
 */
package com.torterex.media;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.view.ISurfaceReceiver;

class VideoFrameRendererFactory implements IVideoRendererFactory {

    private final Handler mEventHandler;
    private final SampleSource mSampleSource;
    private final Context mContext;
    private final ISurfaceReceiver mSurfaceReceiver;
    private final IVideoStatusListener mVideoStatusListener;
    private final IVideoSizeListener mVideoSizeListener;

    /**
     * Defaults to false; when true, the created renderer returns itself from getMediaClock, so its
     * last rendered frame time serves as the playback position.
     */
    private boolean mIsClockMaster;
    /**
     * The SAME_AS_SOURCE values leave the dimension to be taken or derived from the input format by
     * the renderer.
     */
    private int mOutputWidth = C.OUTPUT_WIDTH_SAME_AS_SOURCE;
    private int mOutputHeight = C.OUTPUT_HEIGHT_SAME_AS_SOURCE;
    /**
     * Defaults to EMPTY, and setBitmapObserver maps null back to EMPTY, so renderers never get a
     * null observer from a fresh factory.
     */
    private IBitmapObserver mBitmapObserver = IBitmapObserver.EMPTY;
    /**
     * The renderer looks up each decoded frame's presentation time here and skips rendering frames
     * that already have a cache entry.
     */
    private ImageLruCache mImageLruCache = new ImageLruCache();

    public VideoFrameRendererFactory(Context context, SampleSource sampleSource,
                                     ISurfaceReceiver surfaceReceiver,
                                     IVideoStatusListener videoStatusListener,
                                     IVideoSizeListener videoSizeListener,
                                     Handler eventHandler) {
        mSampleSource = sampleSource;
        mEventHandler = eventHandler;
        mContext = context;
        mSurfaceReceiver = surfaceReceiver;
        mVideoStatusListener = videoStatusListener;
        mVideoSizeListener = videoSizeListener;
    }

    public void setBitmapObserver(IBitmapObserver observer) {
        mBitmapObserver = observer == null ? IBitmapObserver.EMPTY : observer;
    }

    /**
     * The renderer replaces any zero or negative dimension on its first input format: both from
     * the source size, or one from the other by the source aspect ratio.
     */
    public void setOutputResolution(int outputWidth, int outputHeight) {
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
    }

    public void setVideoClockMaster(boolean isClockMaster) {
        mIsClockMaster = isClockMaster;
    }

    public void setImageLruCache(ImageLruCache imageLruCache) {
        mImageLruCache = imageLruCache;
    }

    @Override
    public MediaCodecTrackRenderer createVideoRenderer(SampleSource source,
                                                       ExoPlayerController playerController) {
        // Builds the renderer from the fields as they are now; the factory keeps no reference to
        // the renderers it returns.
        return new VideoFrameTrackRenderer(mContext,
                mSampleSource, mImageLruCache, mOutputWidth, mOutputHeight,
                mIsClockMaster, mSurfaceReceiver, mBitmapObserver,
                mVideoStatusListener, mVideoSizeListener, mEventHandler);
    }
}
