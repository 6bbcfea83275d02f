package com.torterex.media.player;

import android.util.Log;
import android.view.Surface;

import com.torterex.media.container.ts.TsChunkDemux;
import com.torterex.media.demux.IDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.util.ByteBufferPool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Runs a set of ExoPlayer instances in parallel and feeds them from a single
 * download/demux pipeline.
 */
public class MultiProgramStreamer extends StreamerBase {
    private static final String TAG = MultiProgramStreamer.class.getSimpleName();
    
    private static final String NAME_DEMUX = "gp_demux";
    private static final String NAME_DEMUX_FILTER = "gp_demuxfilter";
    private static final String NAME_DOWNLOADER = "gp_downloader";
    
    /**
     * At most three metadata buffers wait for the consumer at once. The queue exists only when a
     * metadata consumer is set.
     */
    private static final int CAPACITY_METADATA_QUEUE = 3;
    
    private static final int DEFAULT_GOP_COUNT = 16;

    private final IDownloader mDownloader;
    private final IMetaDataConsumer mMetaDataConsumer;
    private final IDemuxFilter[] mDemuxFilters;
    /**
     * Indexed the same as mSurfaces. teardown() nulls the entries, and stopPipeline() and
     * setSurface() skip null entries.
     */
    private final ExoPlayerController[] mPlayers;
    private final ByteBufferPool mDownloadBufferPool;
    /**
     * Remembers each player's surface so setupPipeline() can apply it again on every resume. Its
     * length is fixed at construction to the player count.
     */
    private final Surface[] mSurfaces;
    
    private Thread mDownloaderThread;
    private Thread mMetaDataConsumerThread;
    private Thread mDemuxThread;
    private Thread mDemuxFilterThread;
    /**
     * True from the end of setupPipeline() until stopPipeline(). resume() checks it so repeated
     * calls do not start a second set of threads.
     */
    private boolean mIsPipelineReady;
    
    /**
     * Builder for a {@link MultiProgramStreamer}.
     */
    public static class Builder {
        private boolean mUseLtp;
        private IDownloader mDownloader;
        private int mMaxDatagramSize;
        private IVideoStatusListener[] mVideoStatusListeners;
        private IMetaDataConsumer mMetaDataConsumer;
        private ByteBufferPool mDownloadBufferPool;
        private IDemuxFilter[] mDemuxFilters;
        private ExoPlayerController[] mPlayers;
        
        /**
         * Defaults to use LTP 
         */
        public Builder() {
            // Video status listeners, metadata consumer and buffer pool stay null unless set. A
            // buffer pool must be set before resume, because setupPipeline() resets it.
            mUseLtp = true;
            mDownloader = IDownloader.EMPTY;
            mMaxDatagramSize = DEFAULT_LTP_DATAGRAM_SIZE;
            mDemuxFilters = new IDemuxFilter[0];
            mPlayers = new ExoPlayerController[0];
        }
        
        /**
         * Use LTP or MPEG-TS/Chunks
         * @param b true to use LTP. Default is true.
         * @return this
         */
        public Builder setUseLtp(boolean b) {
            mUseLtp = b;
            return this;
        }
        
        /**
         * Set an {@link IDownloader} which provides the data for the pipeline.
         * @param d The downloader. Default is IDownloader.EMPTY.
         * @return this
         */
        public Builder setDownloader(IDownloader d) {
            mDownloader = d;
            return this;
        }

        /**
         * Set the maximum size of an LTP datagram. Only applicable to LTP-mode. 
         * @param sz The maximum allowed datagram size
         * @return this
         */
        public Builder setMaxDatagramSize(int sz) {
            mMaxDatagramSize = sz;
            return this;
        }
        
        /**
         * Set listeners for video stream status updates
         * @param listeners Listeners registered for video stream status updates
         * @return this
         */
        public Builder setVideoStatusListeners(IVideoStatusListener[] listeners) {
            mVideoStatusListeners = listeners;
            return this;
        }
        
        /**
         * Set an {@link IMetaDataConsumer} for metadata handling 
         * @param l The consumer that receives the metadata
         * @return this
         */
        public Builder setMetaDataConsumer(IMetaDataConsumer l) {
            mMetaDataConsumer = l;
            return this;
        }
        
        /**
         * The downloader thread fills segments from this pool and the demux thread takes them
         * back, so both threads share it.
         */
        public Builder setDownloadBuffers(ByteBufferPool pool) {
            mDownloadBufferPool = pool;
            return this;
        }
        
        public Builder setDemuxFilters(IDemuxFilter[] f) {
            mDemuxFilters = f;
            return this;
        }
        
        /**
         * The array is kept as given, not copied. teardown() writes null into its slots.
         */
        public Builder setPlayers(ExoPlayerController[] players) {
            mPlayers = players;
            return this;
        }
        
        public MultiProgramStreamer build() {
            return new MultiProgramStreamer(this);
        }
    }

    private MultiProgramStreamer(Builder b) {
        super(b.mUseLtp, b.mMaxDatagramSize, b.mVideoStatusListeners);
        Log.d(TAG, "maxdgsize/dlbufsize," + b.mMaxDatagramSize );
        mDownloader = b.mDownloader;
        mMetaDataConsumer = b.mMetaDataConsumer;
        mDemuxFilters = b.mDemuxFilters;
        mPlayers = b.mPlayers;
        mDownloadBufferPool = b.mDownloadBufferPool;
        // Surface slots match the player count; indices at or beyond it are ignored by
        // setSurface().
        mSurfaces = new Surface[mPlayers.length];
    }
    
    /**
     * Dump test information to string
     */
    @Override
    public String toString() {
        return TAG + ": hash/ltp/bufsize/bufthresh/slices/metadata/numouts," 
                + Integer.toHexString(hashCode()) + "," + mUseLtp + ","
                + ((mMetaDataConsumer != null) ? ("true") : ("false")) + ","
                + mPlayers.length;
    }

    //////////////////////////
    // IStreamer / StreamerBase
    
    @Override
    public void resume() {
        // Without a pause in between, a second resume does nothing.
        if (!mIsPipelineReady) {
            setupPipeline();
        }
    }

    @Override
    public void pause() {
        // Players are paused, not released, so the next resume() can prepare and resume them
        // again.
        Log.d(TAG, "pause");
        stopPipeline();
    }

    @Override
    public void teardown() {
        Log.d(TAG, "teardown");
        // Threads stop before players are released.
        stopPipeline();
        releasePlayers();
    }

    /**
     * Set given surface to be used by one of the players
     * @param n The index of the player
     * @param surface The surface to be used. May be null to indicate no surface.
     */
    @Override
    public void setSurface(int n, Surface surface) {
        if (n >= mSurfaces.length) {
            Log.w(TAG, "setSurface: idx >= length," + surface + "," + mSurfaces.length);
            return;
        }
        // Stored even when the player slot is null, so a later setup can still use it.
        mSurfaces[n] = surface;
        ExoPlayerController player = mPlayers[n];
        if (player != null) {
            player.setSurface(surface);
        }
    }
    
    /**
     * In TS mode the demux gets no metadata queue, so a metadata consumer receives nothing in that
     * mode.
     */
    @Override
    protected IDemux createDemux(IDemuxFilter[] demuxFilters,
            BlockingQueue<byte[]> metaDataQueue) {
        if (mUseLtp) {
            return super.createDemux(demuxFilters, metaDataQueue);
        } else {
            return new TsChunkDemux(demuxFilters);
        }
    }
    
    @SuppressWarnings("resource")
    private void setupPipeline() {
        Log.i(TAG, "setupPipeline");

        // start buffers in initial condition
        mDownloadBufferPool.reset();
        
        DownloaderRunnable downloaderRunnable =
                new DownloaderRunnable(mDownloader, mDownloadBufferPool);
        mDownloaderThread = new Thread(downloaderRunnable, NAME_DOWNLOADER);

        // initialize pipeline
        if (mDemuxFilters.length > 0) {
            // The demux, filter and metadata threads are created only when at least one demux
            // filter is set. Without a consumer, null is passed to the demux as its metadata
            // queue.
            BlockingQueue<byte[]> queue = mMetaDataConsumer == null
                    ? null
                    : new ArrayBlockingQueue<byte[]>(CAPACITY_METADATA_QUEUE);
            IDemux demux = createDemux(mDemuxFilters, queue);
            // Takes the segments the downloader fills from the same pool.
            mDemuxThread = new Thread(new Demuxer(demux, mDownloadBufferPool), NAME_DEMUX);
            mDemuxFilterThread = new Thread(new DemuxFilterRunnable(mDemuxFilters), NAME_DEMUX_FILTER);
            if (mMetaDataConsumer != null) {
                mMetaDataConsumerThread =
                        new Thread(new VideoMetaDataRunnable(queue, mMetaDataConsumer), "gp_metadata_consumer");
            } else {
                mMetaDataConsumerThread = null;
            }
        }
        
        // kick off pipeline
        mDownloaderThread.start();
        if (mMetaDataConsumerThread != null) {
            mMetaDataConsumerThread.start();
        }
        if (mDemuxFilterThread != null) {
            mDemuxFilterThread.start();
        }
        if (mDemuxThread != null) {
            mDemuxThread.start();
        }
        
        // start players if needed
        if (mPlayers.length > 0) {
            // Surfaces are applied before prepare() so each player starts on its surface. Null
            // slots leave the player's current surface unchanged.
            for (int i  = 0; i < mPlayers.length; ++i) {
                Surface surface = mSurfaces[i];
                if (surface != null) {
                    mPlayers[i].setSurface(surface);
                }
            }
            // Every setup prepares and resumes each player again, because pause() left them only
            // paused.
            for (int i = 0; i < mPlayers.length; i++) {
                mPlayers[i].prepare();
                mPlayers[i].resume();
            }    
        }
        
        // Set only after all threads are started and all players are resumed.
        mIsPipelineReady = true;
    }
    
    /**
     * Threads are interrupted and joined, so they have finished when this returns.
     * Nulled fields make a second call, as in pause() then teardown(), skip them.
     */
    private void stopPipeline() {
        Log.d(TAG, "stopPipeline: begin");
        if (mDownloaderThread != null) {
            interruptAndJoin(mDownloaderThread);
            mDownloaderThread = null;
        }
        if (mDemuxThread != null) {
            interruptAndJoin(mDemuxThread);
            mDemuxThread = null;
        }
        if (mDemuxFilterThread != null) {
            interruptAndJoin(mDemuxFilterThread);
            mDemuxFilterThread = null;
        }
        if (mMetaDataConsumerThread != null ) {
            interruptAndJoin(mMetaDataConsumerThread);
            mMetaDataConsumerThread = null;
        }
        for (int i = 0; i < mPlayers.length; ++i) {
            if (mPlayers[i] != null) {
                mPlayers[i].pause();
            }
        }
        mIsPipelineReady = false;
        Log.d(TAG, "stopPipeline: end");
    }

    private static void interruptAndJoin(Thread t) {
        t.interrupt();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Each player is paused before release. Its slot is nulled so later calls skip it.
     */
    private void releasePlayers() {
        Log.d(TAG, "releasePlayers");
        for (int i = 0; i < mPlayers.length; ++i) {
            if (mPlayers[i] != null) {
                mPlayers[i].pause();
                mPlayers[i].release();
                mPlayers[i] = null;
            }
        }
    }
}
