/*
 * Drives live camera preview playback: start, stop and surface changes are queued as commands on
 * one single-thread executor shared by all instances, so they run one at a time in submit order,
 * while the streamer and Surface are built, wired and torn down on the main thread. Start and stop
 * block the executor thread on a latch until their main-thread part is done, so the next command
 * sees the rebuilt or cleared state. ListenerFacade is handed to the pipeline as every listener
 * and forwards callbacks to client listeners that can be swapped at any time. mStreamConfiguration
 * holds the active configuration, so a repeated start with an equal one only replays the last
 * video size.
 */
package com.torterex.wsdk.service.streaming;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.torterex.media.player.IBufferListener;
import com.torterex.media.player.MultiProgramStreamer;
import com.torterex.media.player.contract.IAudioRendererFactory;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.view.SurfaceTextureHolder;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.streaming.IPlaybackStreamer;
import com.torterex.wsdk.streaming.ITsStreamer;
import com.torterex.wsdk.streaming.StreamConfiguration;
import com.torterex.wsdk.streaming.StreamerPipeline;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * For internal use only.
 *
 * Streams the camera's content
 */
class StreamPlayer implements IPlaybackStreamer, ITsStreamer{
    private static final String TAG = StreamPlayer.class.getSimpleName();
    /**
     * Static, so commands from every StreamPlayer share this one thread and never run
     * concurrently; threads are named so they can be found in logs.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "gpstreamplayer");
            Log.d(TAG, "newThread,name/id,"+thread.getName()+","+thread.getId());
            return thread;
        }
    });

    /**
     * Random id fixed for the lifetime of this player and passed to every resume of a newly built
     * streamer.
     */
    private final String mGuid = UUID.randomUUID().toString();
    private final ListenerFacade mListenerFacade = new ListenerFacade();
    /**
     * Written on the caller's thread and read on the executor thread; stop takes it out with
     * getAndSet, so one stored holder is released at most once.
     */
    private final AtomicReference<SurfaceTextureHolder> mSurfaceTextureHolderRef = new AtomicReference<>();

    // only created/destroyed on the ui thread
    private IStreamer mStreamer = IStreamer.EMPTY;
    /**
     * A default-built configuration stands for "nothing started": internalStart compares against
     * it and internalStop resets to it.
     */
    private StreamConfiguration mStreamConfiguration = new StreamConfiguration.Builder().build();
    /**
     * Assigned on the executor thread in syncSurfaceInternal and cleared in internalStop; while
     * non-null, further surface syncs are skipped.
     */
    private SurfaceTexture mSurfaceTexture;
    // only created/released on the ui thread
    private Surface mSurface;
    /**
     * Only read when buildInternal runs, so a factory set after start takes effect at the next
     * rebuild.
     */
    private IVideoRendererFactory mVideoRendererFactory = IVideoRendererFactory.EMPTY;
    private final Handler mMainHandler;

    StreamPlayer() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void start(StreamConfiguration streamConfiguration) {
        Log.d(TAG, "start");
        // Returns at once; the rebuild happens later on the executor and main threads.
        mExecutor.submit(new StartCommand(streamConfiguration));
    }

    @Override
    public void stop() {
        Log.d(TAG, "release");
        // The holder is released right away on the caller's thread, before the queued StopCommand
        // tears the streamer down.
        SurfaceTextureHolder surfaceTextureHolder = mSurfaceTextureHolderRef.getAndSet(null);
        if(surfaceTextureHolder != null) {
            Log.d(TAG, "release: surfaceTextureHolder.release");
            surfaceTextureHolder.release();
        }
        mExecutor.submit(new StopCommand());
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public void setSurfaceTextureHolder(SurfaceTextureHolder surfaceTextureHolder) {
        Log.d(TAG, "setSurfaceTextureHolder: "+surfaceTextureHolder);
        mSurfaceTextureHolderRef.set(surfaceTextureHolder);
        // Queued behind any pending start or stop, so it sees the state they leave.
        mExecutor.submit(new SyncSurfaceCommand());
    }

    @Override
    public void setVideoSizeListener(IVideoSizeListener videoSizeListener) {
        // Null becomes the EMPTY listener, so the facade can call its listeners without null
        // checks; the facade reads the field on each callback, so a swap applies to the next
        // event.
        mListenerFacade.mVideoSizeListener = videoSizeListener != null ? videoSizeListener : IVideoSizeListener.EMPTY;
    }

    @Override
    public void setMetadataConsumer(IMetaDataConsumer metadataConsumer) {
        mListenerFacade.mMetadataConsumer = metadataConsumer != null ? metadataConsumer : IMetaDataConsumer.EMPTY;
    }

    @Override
    public void setPlaybackReadyListener(OnPlaybackReadyListener playbackReadyListener) {
        mListenerFacade.mOnPlaybackReadyListener = playbackReadyListener != null ? playbackReadyListener : OnPlaybackReadyListener.EMPTY;
    }

    @Override
    public void setVideoRendererFactory(IVideoRendererFactory videoRendererFactory) {
        mVideoRendererFactory = videoRendererFactory;
    }

    @Override
    public void setAudioRendererFactory(IAudioRendererFactory audioRendererFactory) {
        Log.i(TAG, "setAudioRendererFactory not supported");
    }

    @Override
    public void setTsBufferListener(IBufferListener tsBufferListener) {
        mListenerFacade.mTsBufferListener = tsBufferListener != null ? tsBufferListener : IBufferListener.EMPTY;
    }

    private class StartCommand implements Callable<Void> {
        private final StreamConfiguration mConfig;

        StartCommand(StreamConfiguration config) {
            mConfig = config;
        }

        @Override
        public Void call() throws InterruptedException {
            internalStart(mConfig);
            return null;
        }
    }

    /**
     * Runs on the executor thread and returns only after the main thread has replaced the
     * streamer, unless the configuration is unchanged.
     */
    private void internalStart(final StreamConfiguration config) throws InterruptedException {
        Log.d(TAG, "internalStart: stex,"+ mSurfaceTexture);

        // For an equal configuration nothing is rebuilt; the last known video size is re-sent on
        // the main thread so a listener set since the first start still gets it.
        if(mStreamConfiguration.equals(config)) {
            Log.d(TAG, "same mStreamConfiguration, do nothing");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListenerFacade.notifyOnVideoSizeChanged();
                }
            });
            return;
        }

        // Preview is enabled on the camera before the pipeline that will receive it is built.
        startCameraStreamerService(config.cameraGuid);

        final CountDownLatch buildLatch = new CountDownLatch(1);

        // The old streamer is torn down before the new one is built; a Surface synced before this
        // start is attached to track 0 of the new streamer so it is not lost.
        mMainHandler.post(new Runnable(){
            @Override
            public void run() {
                mStreamer.teardown();
                buildInternal(config);
                mStreamer.resume(mGuid);
                if (mSurface != null)
                    mStreamer.setSurface(0, mSurface);
                buildLatch.countDown();
            }
        });

        // Holds the executor until the new streamer and configuration are in place, so a following
        // stop or sync sees them.
        buildLatch.await();

        Log.d(TAG, "internalStart end");
    }

    private class StopCommand implements Callable<Void> {
        @Override
        public Void call() throws InterruptedException {
            internalStop();
            return null;
        }
    }

    private void internalStop() throws InterruptedException {
        Log.d(TAG, "internalStop");

        // Uses the camera id of the active configuration, which is the default one if no start has
        // completed.
        stopCameraStreamerService(mStreamConfiguration.cameraGuid);

        // release the reference to external SurfaceTexture here,
        // but don't call release until teardown has finished below
        final SurfaceTexture surfaceTextureToRelease = mSurfaceTexture;
        mSurfaceTexture = null;
        // Keeps the executor thread waiting until main-thread cleanup has finished.
        final CountDownLatch teardownLatch = new CountDownLatch(1);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {      // cleanup MainThread stuff here:
                    mStreamer.teardown();
                    mStreamer = IStreamer.EMPTY;
                    // The Surface is released before the SurfaceTexture it wraps.
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                    if (surfaceTextureToRelease != null)
                        surfaceTextureToRelease.release();
                } finally {
                    // In finally so the latch always counts down and the executor thread is not
                    // left waiting, and so the next start sees a different configuration and
                    // rebuilds.
                    mStreamConfiguration = new StreamConfiguration.Builder().build();
                    teardownLatch.countDown();
                }
            }
        });

        teardownLatch.await();
        Log.d(TAG, "internalStop end");
    }

    /**
     * Runs on the main thread: the pipeline builder supplies the downloader, download buffer pool,
     * demux filters and players, and MultiProgramStreamer is assembled from those parts, with the
     * facade registered for TS buffers, readiness, video size and metadata.
     */
    private void buildInternal(StreamConfiguration config) {
        Log.d(TAG, "buildInternal");

        StreamerPipeline streamerPipeline = new StreamerPipeline.Builder()
                .setUseLtp(config.useLtp)
                .setIpAddress(config.serverIp)
                .setMaxLtpDatagramSize(config.maxLtpDatagramSize)
                .setTransportStreamListener(mListenerFacade)
                .setPlaybackReadyListener(mListenerFacade)
                .setVideoPids(config.videoPids)
                .setVideoSizeListeners(mListenerFacade)
                .setBufferingThresholdUs(config.bufferingThresholdUs)
                .setVideoRendererFactory(mVideoRendererFactory)
                .setHandler(mMainHandler)
                .build();

        mStreamer = new MultiProgramStreamer.Builder()
                .setUseLtp(config.useLtp)
                .setDownloader(streamerPipeline.getDownloader())
                .setMaxDatagramSize(config.maxLtpDatagramSize)
                .setDownloadBuffers(streamerPipeline.getDownloadBufferPool())
                .setDemuxFilters(streamerPipeline.getDemuxFilters())
                .setPlayers(streamerPipeline.getPlayers())
                .setMetaDataConsumer(mListenerFacade)
                .build();

        // Stored as the active configuration that later starts compare against and stop takes the
        // camera id from.
        mStreamConfiguration = config.copy();
    }

    private void startCameraStreamerService(String cameraGuid) {
        Log.d(TAG, "startCameraStreamerService");
        // An unknown camera id just skips the preview command; streaming setup continues either
        // way.
        GoProCamera camera = CameraCollection.getInstance().get(cameraGuid);
        if (camera != null)
            camera.getControlGateway().setPreviewEnabled(camera, true);
    }

    private void stopCameraStreamerService(String cameraGuid) {
        Log.d(TAG, "stopCameraStreamerService");
        GoProCamera camera = CameraCollection.getInstance().get(cameraGuid);
        if (camera != null)
            camera.getControlGateway().setPreviewEnabled(camera, false);
    }

    private class SyncSurfaceCommand implements Callable {
        @Override
        public Object call() throws InterruptedException {
            syncSurfaceInternal();
            return null;
        }
    }

    /**
     * Only the first SurfaceTexture since the last stop is used; a holder set while one is synced
     * is ignored until stop clears it. Returns early, leaving mSurfaceTexture null so a later sync
     * can retry, when no holder is set or the holder has no texture yet.
     */
    private void syncSurfaceInternal() throws InterruptedException {
        Log.d(TAG, "syncSurfaceInternal: streamer/stx,"+mStreamer+","+mSurfaceTexture);

        if(mSurfaceTexture != null) {
            Log.d(TAG, "syncSurfaceInternal: already exists,"+mSurfaceTexture);
            return;
        }
        if(mStreamer == null) {
            Log.w(TAG, "syncSurfaceInternal: null mStreamer, unable to set its Surface");
            return;
        }

        SurfaceTextureHolder surfaceTextureHolder = mSurfaceTextureHolderRef.get();
        if(surfaceTextureHolder == null) {
            Log.w(TAG, "syncSurfaceInternal: null SurfaceTextureHolder");
            return;
        }

        // Assigned on the executor thread. The Runnable below uses a copy taken here.
        mSurfaceTexture = surfaceTextureHolder.get();
        final SurfaceTexture surfaceTexture = mSurfaceTexture;
        Log.d(TAG, "syncSurfaceInternal: stx,"+mSurfaceTexture);

        if(mSurfaceTexture == null) {
            Log.w(TAG, "syncSurfaceInternal: null stx");
            return;
        }

        // The Surface is created and attached on the main thread; if start has not run yet,
        // mStreamer is still EMPTY and internalStart attaches this Surface after building.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSurface = new Surface(surfaceTexture);
                Log.d(TAG, "syncSurfaceInternal: setSurface: "+mSurface);
                mStreamer.setSurface(0, mSurface);
            }
        });
    }

    /**
     * Single object passed as every pipeline listener; it caches the last video size so it can be
     * replayed to a new listener.
     */
    static class ListenerFacade implements IBufferListener, IMetaDataConsumer, IVideoSizeListener, OnPlaybackReadyListener {
        /**
         * Last reported video size, rotation and pixel ratio, written on each size change and read
         * by notifyOnVideoSizeChanged.
         */
        int mWidth;
        int mHeight;
        int mUnappliedRotationDegrees;
        float mPixelWidthHeightRatio;

        IVideoSizeListener mVideoSizeListener = IVideoSizeListener.EMPTY;
        OnPlaybackReadyListener mOnPlaybackReadyListener = OnPlaybackReadyListener.EMPTY;
        IMetaDataConsumer mMetadataConsumer = IMetaDataConsumer.EMPTY;
        IBufferListener mTsBufferListener = IBufferListener.EMPTY;

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            mWidth = width;
            mHeight = height;
            mUnappliedRotationDegrees = unappliedRotationDegrees;
            mPixelWidthHeightRatio = pixelWidthHeightRatio;

            mVideoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }

        @Override
        public void onPlaybackReady() {
            mOnPlaybackReadyListener.onPlaybackReady();
        }

        @Override
        public void onError() {
            mOnPlaybackReadyListener.onError();
        }

        @Override
        public void handleMetaData(byte[] data) {
            mMetadataConsumer.handleMetaData(data);
        }

        @Override
        public void onBuffer(ByteBuffer buffer) {
            mTsBufferListener.onBuffer(buffer);
        }

        void notifyOnVideoSizeChanged() {
            // A width of 0 means no size has been reported yet, so nothing is replayed.
            if(mWidth != 0) {
                mVideoSizeListener.onVideoSizeChanged(mWidth, mHeight, mUnappliedRotationDegrees, mPixelWidthHeightRatio);
            }
        }
    }
}
