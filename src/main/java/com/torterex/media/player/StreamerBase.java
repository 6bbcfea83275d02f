/*
 * Provides the shared base for streamers: guid-gated resume/pause on top of the subclass's own
 * resume() and pause(), a demux chosen by LTP or TS mode, and runnables for each pipeline thread.
 * A downloader runnable takes empty segments from a ByteBufferPool, fills them and returns them as
 * filled. The demuxer runnable takes filled segments and processes them, a filter runnable keeps
 * polling every demux filter, and a metadata runnable drains a queue into a consumer. Each loop
 * runs until its thread is interrupted, so a subclass stops the pipeline by interrupting and
 * joining the threads.
 */
package com.torterex.media.player;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.media.container.ltp.LtpDemux;
import com.torterex.media.container.ts.TsChunkDemux;
import com.torterex.media.demux.IDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.nio.Buffer;
import java.util.concurrent.BlockingQueue;

/**
 * Abstract base class for real Streamers (IStreamer).
 * 
 * This class is package-private and meant for reuse within this package only.
 */
abstract class StreamerBase implements IStreamer {

    public static final String TAG = StreamerBase.class.getSimpleName();
    
    // default LTP sizes
    protected static final int DEFAULT_LTP_PAYLOAD_SIZE = 1316;
    /**
     * The payload is 7 × 188-byte TS packets (1316). The datagram is 12 bytes larger, and
     * MultiProgramStreamer's Builder uses it as the default maximum.
     */
    protected static final int DEFAULT_LTP_DATAGRAM_SIZE = 1328;
    
    /**
     * This is created once, when the class initializes; new Handler() binds to the calling
     * thread's Looper, so the class must first be loaded on a thread that has one.
     */
    protected static final Handler mHandler = new Handler();

    protected final IVideoStatusListener[] mVideoStatusListeners;

    protected final boolean mUseLtp;
    private final int mMaxDatagramSize;
    
    /**
     * Set by resume(String) and compared by pause(String); it starts non-null so that comparison
     * has a value before any resume.
     */
    private String mOnlyListeningTo;
    
    public StreamerBase(boolean useLtp, int maxDatagramSize, IVideoStatusListener[] videoStatusListeners) {
        mOnlyListeningTo = "";
        mUseLtp = useLtp;
        mMaxDatagramSize = maxDatagramSize;
        mVideoStatusListeners = videoStatusListeners;
    }

    //////////////////////////
    // IStreamer
    
    /**
     * Remembers the given guid, which later pause(String) calls must match,
     * and resumes streaming.
     * 
     * @param guid identifying guid for a single GoProCamera
     */
    @Override
    public final void resume(String guid) {
        mOnlyListeningTo = guid;
        Log.d(TAG, "resume mOnlyListeningTo " + mOnlyListeningTo.substring(0, 4));
        resume();
    }
    
    /**
     * Pause only when the camera's guid matches the guid given on resume().
     * 
     * @param guid a camera's guid
     * @see #resume(String)
     */
    @Override
    public final void pause(String guid) {
        Log.d(TAG, "pause guid/mOnlyListeningTo," + guid + "," + mOnlyListeningTo);
        // TextUtils.equals also matches two nulls; a pause for any other guid is ignored and
        // streaming continues.
        if (TextUtils.equals(mOnlyListeningTo, guid)) {
            pause();
        }
    }
    
    //////////////////////////
    protected abstract void resume();
    
    protected abstract void pause();
    
    /**
     * LTP mode passes the maximum datagram size and the metadata queue to LtpDemux; TsChunkDemux
     * receives only the filters, not the queue.
     */
    protected IDemux createDemux(
            IDemuxFilter[] filters, 
            BlockingQueue<byte[]> metaDataQueue) {
        if (mUseLtp) {
            return new LtpDemux(mMaxDatagramSize, filters, metaDataQueue);
        } else {
            return new TsChunkDemux(filters);
        }
    }

    // ////////////////////////
    // helpers

    abstract static class InterruptibleRunnable implements Runnable {
        /**
         * An InterruptedException thrown by doRun ends the thread quietly; other exceptions still
         * propagate out of run().
         */
        @Override
        public void run() {
            try {
                doRun();
            } catch (InterruptedException e) {
                // nothing, done on interrupt
            }
        }

        protected abstract void doRun() throws InterruptedException;
    }

    protected static class DemuxFilterRunnable extends InterruptibleRunnable {
        private final IDemuxFilter[] mFilters;

        DemuxFilterRunnable(IDemuxFilter[] filters) {
            mFilters = filters;
        }

        @Override
        protected void doRun() throws InterruptedException {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    for (int i = 0; i < mFilters.length; ++i) {
                        // Each pass calls every filter once, in array order, and the interrupt
                        // flag is checked only between passes.
                        mFilters[i].processSample();
                    }
                }
            } finally {
                // This sits in a finally block, so it logs whether the loop ends by the interrupt
                // flag or by an exception from a filter.
                Log.i(TAG, "EXITING DFR");
            }
        }
    }

    protected static class DownloaderRunnable extends InterruptibleRunnable {
        private final IDownloader mDownloader;
        private final ByteBufferPool mBufferPool;

        public DownloaderRunnable(IDownloader downloader, ByteBufferPool bufferPool) {
            mDownloader = downloader;
            mBufferPool = bufferPool;
        }

        @Override
        protected void doRun() throws InterruptedException {
            try {
                // start() sits inside the try, so the finally stop() runs even if start() itself
                // fails.
                mDownloader.start();

                while (!Thread.currentThread().isInterrupted()) {
                    Segment segment = mBufferPool.takeEmpty();
                    if (segment == null) {
                        // assume that's a CANCEL
                        Log.i(TAG, "invalid segment, assume CANCEL");
                        // Returning here still reaches the finally block, so the downloader is
                        // stopped.
                        return;
                    }
                    // try to fill
                    while (segment.size() == 0 && !Thread.currentThread().isInterrupted()) {
                        // fill() is repeated until the segment holds data; if an interrupt arrives
                        // first, the loop exits and the still-empty segment is flipped and handed
                        // on.
                        mDownloader.fill(segment);
                    }
                    ((Buffer) segment.buffer()).flip();
                    // The flip before this call moves the limit to the written position and the
                    // position to zero, so the demuxer reads exactly the filled bytes; 1316 bytes
                    // written gives a limit of 1316.
                    mBufferPool.putFilled(segment);
                }
            } catch (IllegalStateException e) {
                // Either exception ends the download loop with only a log line, and the finally
                // block then stops the downloader.
                Log.i(TAG, "IllegalStateException " + Thread.currentThread().getName());
            } catch (IOException e) {
                Log.i(TAG, "IOException " + Thread.currentThread().getName());
            } finally {
                mDownloader.stop();
            }
        }
    }

    protected static class Demuxer extends InterruptibleRunnable {
        private final IDemux mDemux;
        private final ByteBufferPool mBufferPool;

        public Demuxer(IDemux demux, ByteBufferPool bufferPool) {
            mDemux = demux;
            mBufferPool = bufferPool;
        }

        @Override
        protected void doRun() throws InterruptedException {
            while (!Thread.currentThread().isInterrupted()) {
                // This takes segments in the order the downloader puts them; interruption is seen
                // only between segments, unless takeFilled throws InterruptedException.
                Segment s = mBufferPool.takeFilled();
                mDemux.process(s);
            }
        }
    }

    /**
     * This is an inner class, so it needs an enclosing streamer instance, and it catches
     * interruption itself instead of extending InterruptibleRunnable.
     */
    protected class VideoMetaDataRunnable implements Runnable {
        private final IMetaDataConsumer mConsumer;
        private final BlockingQueue<byte[]> mBlockingQueue;

        public VideoMetaDataRunnable(BlockingQueue<byte[]> blockingQueue, IMetaDataConsumer mConsumer) {
            this.mConsumer = mConsumer;
            mBlockingQueue = blockingQueue;
        }

        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // take() blocks until the demux queues an entry; an interrupt during the wait
                    // ends the loop.
                    mConsumer.handleMetaData(mBlockingQueue.take());
                }
            } catch (InterruptedException e) {
                // don't fail, just break out
            }
        }
    }
}
