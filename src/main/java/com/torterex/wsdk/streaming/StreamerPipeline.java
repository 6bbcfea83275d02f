/*
 * Builds one streaming pipeline. A network downloader fills buffers from a shared download pool.
 * Each video PID gets a demux filter, a sample-source loader and an ExoPlayer controller, and a
 * final pass-through filter gives the raw buffers to a transport-stream listener. Every filter
 * reads the same pool through read-only views and shares one array of reference-counted
 * descriptors, one descriptor per pool buffer. All wiring is done in the constructor; the getters
 * return the internal objects and arrays themselves.
 */
package com.torterex.wsdk.streaming;

import android.os.Handler;
import android.util.Log;

import com.torterex.media.demux.DemuxFilter;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.loader.PreviewSampleSource;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.IBufferListener;
import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.BufferPoolBufferReleaser;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.RefCountedBufferDescriptor;
import com.torterex.wsdk.domain.streaming.downloader.DownloaderFactory;
import com.torterex.wsdk.internal.GpConfiguration;
import com.torterex.wsdk.service.streaming.PassThroughDemuxFilter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class StreamerPipeline {
    private final static String TAG = StreamerPipeline.class.getSimpleName();


    private final IDownloader mDownloader;
    /**
     * One filter per video PID, in PID order, followed by the pass-through filter, so its length
     * is the PID count plus one.
     */
    private final IDemuxFilter[] mDemuxFilters;
    /**
     * One player per video PID; index i matches filter i.
     */
    private final ExoPlayerController[] mPlayers;
    private final ByteBufferPool mDownloadBufferPool;



    public IDownloader getDownloader() {
        return mDownloader;
    }

    public IDemuxFilter[] getDemuxFilters() {
        return mDemuxFilters;
    }

    public ExoPlayerController[] getPlayers() {
        return mPlayers;
    }

    public ByteBufferPool getDownloadBufferPool() {
        return mDownloadBufferPool;
    }

    private StreamerPipeline(Builder builder) {
        // Same rounding as StreamConfiguration.Builder: datagram size 1400 gives 131072/1400 = 93
        // and 93*1400 = 130200 bytes. A size of zero throws ArithmeticException.
        int downloadBufferSize = 0x20000 / builder.mMaxLtpDatagramSize * builder.mMaxLtpDatagramSize; // Burn amount of leftover space to make it divisible by dgramsize
        Log.d(TAG, "maxdgsize/dlbufsize," + builder.mMaxLtpDatagramSize + "," + downloadBufferSize);
        mDownloader = DownloaderFactory.createNetworkDownloader(
                builder.mUseLtp, builder.mIpAddress, builder.mPlaybackReadyListener);
        mDownloadBufferPool = new ByteBufferPool.Builder()
                .setBufferSize(downloadBufferSize)
                .build();
        // The pool decides how many buffers it holds; one descriptor is made for each of them.
        final int downloadBufferCount = mDownloadBufferPool.getEmptyCount();

        Log.d(TAG, "videoPids," + Arrays.toString(builder.mVideoPids));
        // The extra filter is the pass-through filter added after the loop.
        final int demuxFilterCount = builder.mVideoPids.length + 1;
        Log.d(TAG, "demuxFilterCount," + demuxFilterCount);

        RefCountedBufferDescriptor[] refCountedBufferDescriptors = new RefCountedBufferDescriptor[downloadBufferCount];

        BufferPoolBufferReleaser bufferReleaser = new BufferPoolBufferReleaser(mDownloadBufferPool);
        for(int i = 0; i < downloadBufferCount; i++) {
            // Each descriptor gets its buffer index, the filter count and a releaser that returns
            // buffers to the download pool. So each buffer is counted once for every filter that
            // reads it.
            refCountedBufferDescriptors[i] = new RefCountedBufferDescriptor(
                    i, demuxFilterCount, bufferReleaser);
        }

        List<IDemuxFilter> filterList = new LinkedList<>();
        List<ExoPlayerController> playerList = new LinkedList<>();
        // The PID at index i is paired with size listener i, so mVideoSizeListeners needs at least
        // as many entries as there are PIDs.
        for(int videoPidIndex = 0; videoPidIndex < builder.mVideoPids.length; videoPidIndex++) {
            final int videoPid = builder.mVideoPids[videoPidIndex];
            PreviewSampleSource loader = new PreviewSampleSource.Builder(mDownloadBufferPool.asReadOnlyBuffers(),
                    16,
                    builder.mBufferingThresholdUs)
                    .setMultipleVclSlicesEnabled(GpConfiguration.getInstance().isPreviewStreamMultipleVclSlicesEnabled())
                    .build()
                    ;
            // The player pulls samples from the same loader that the filter for this PID feeds.
            ExoPlayerController player = new ExoPlayerController(
                    loader,
                    builder.mVideoSizeListeners[videoPidIndex],
                    null,
                    builder.mVideoRendererFactory,
                    builder.mHandler);
            playerList.add(player);

            IDemuxFilter filter = new DemuxFilter(
                    videoPid,
                    loader,
                    mDownloadBufferPool.asReadOnlyBuffers(),
                    refCountedBufferDescriptors);
            filterList.add(filter);
        }

        // Added last, so it sits at the end of mDemuxFilters. It receives the builder's TS
        // listener, which is EMPTY unless one is set.
        IDemuxFilter passThruFiler = new PassThroughDemuxFilter(
                mDownloadBufferPool.asReadOnlyBuffers(),
                refCountedBufferDescriptors,
                builder.mTsBufferListener);
        filterList.add(passThruFiler);

        // With no PIDs both lists keep only what was added: zero players, and one filter, the
        // pass-through.
        mPlayers = playerList.toArray(new ExoPlayerController[0]);
        mDemuxFilters = filterList.toArray(new IDemuxFilter[0]);

        Log.d(TAG, "players/demuxFilters," + mPlayers.length + "," + mDemuxFilters.length);
    }

    /**
     * Setters return the builder for chaining. Null listeners and factories are replaced with
     * their EMPTY instances; the IP address, handler and arrays are stored as given.
     */
    public static class Builder {
        private boolean mUseLtp;
        private String mIpAddress;
        /**
         * Read from GpConfiguration when the builder is created; setMaxLtpDatagramSize overrides
         * it.
         */
        private int mMaxLtpDatagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();
        private int[] mVideoPids = new int[0];
        private Handler mHandler;
        private long mBufferingThresholdUs;
        private OnPlaybackReadyListener mPlaybackReadyListener = OnPlaybackReadyListener.EMPTY;
        private IVideoRendererFactory mVideoRendererFactory = IVideoRendererFactory.EMPTY;
        /**
         * Holds one entry by default, which covers a single video PID.
         */
        private IVideoSizeListener[] mVideoSizeListeners = { IVideoSizeListener.EMPTY };
        private IBufferListener mTsBufferListener = IBufferListener.EMPTY;

        public Builder() {

        }

        public Builder setUseLtp(boolean useLtp) {
            mUseLtp = useLtp;
            return this;
        }

        public Builder setIpAddress(String serverIp) {
            mIpAddress = serverIp;
            return this;
        }

        public Builder setMaxLtpDatagramSize(int maxLtpDatagramSize) {
            mMaxLtpDatagramSize = maxLtpDatagramSize;
            return this;
        }

        public Builder setHandler(Handler h) {
            mHandler = h;
            return this;
        }

        public Builder setVideoPids(int... videoPids) {
            mVideoPids = videoPids;
            return this;
        }

        public Builder setPlaybackReadyListener(OnPlaybackReadyListener listener) {
            mPlaybackReadyListener = listener == null ? OnPlaybackReadyListener.EMPTY : listener;
            return this;
        }

        /**
         * Must hold an entry for each PID passed to setVideoPids, in the same order.
         */
        public Builder setVideoSizeListeners(IVideoSizeListener... videoSizeListeners) {
            mVideoSizeListeners = videoSizeListeners;
            return this;
        }

        public Builder setBufferingThresholdUs(long us) {
            mBufferingThresholdUs = us;
            return this;
        }

        public Builder setVideoRendererFactory(IVideoRendererFactory videoRendererFactory) {
            mVideoRendererFactory = videoRendererFactory == null ? IVideoRendererFactory.EMPTY : videoRendererFactory;
            return this;
        }

        public Builder setTransportStreamListener(IBufferListener tsListener) {
            mTsBufferListener = tsListener == null ? IBufferListener.EMPTY : tsListener;
            return this;
        }

        public StreamerPipeline build() {
            return new StreamerPipeline(this);
        }
    }
}
