/*
 * Manages a fixed set of direct ByteBuffers, wrapped as Segments, that circulate between an empty
 * queue and a filled queue. A producer takes an empty segment, writes into it and offers it as
 * filled; a consumer takes it from the filled queue and returns it by segment or by id. Both
 * queues are bounded by the segment count, so put calls never block, while take calls block until
 * a segment arrives. reset clears both queues and puts every segment back as empty.
 */
package com.torterex.media.util;

import com.torterex.common.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Class for controlling the memory associated with a pool of buffers.
 *
 * Buffers can be constructed with a default size or size provided via the Builder. This class holds
 * two queues to track the full status of each of the buffers.
 *
 */
public class ByteBufferPool {

    private static final String TAG = ByteBufferPool.class.getSimpleName();

    private final Segment[] mSegmentPool;
    private static final int DEFAULT_BUFFER_SIZE = 32768;
    private static final int DEFAULT_BUFFER_COUNT = 3;
    private final BlockingQueue<Segment> mEmptyBuffers;
    private final BlockingQueue<Segment> mFilledBuffers;

    public static class Builder {
        private int mBufferSize = DEFAULT_BUFFER_SIZE;
        private int mBufferCount = DEFAULT_BUFFER_COUNT;
        /**
         * Set only by setBufferSize; decides whether segments have fixed capacity or may grow.
         */
        private boolean mIsFixedSize;

        public Builder() {
        }

        public Builder setBufferSize(int bufferSize) {
            this.mBufferSize = bufferSize;
            mIsFixedSize = true;
            return this;
        }

        public Builder setBufferCount(int bufferCount) {
            this.mBufferCount = bufferCount;
            return this;
        }

        public ByteBufferPool build() {
            return new ByteBufferPool(this);
        }
    }

    private ByteBufferPool(Builder b) {

        Log.d(TAG, "count/size," + b.mBufferCount + "," + b.mBufferSize);
        // Each queue can hold at most as many entries as the pool has segments.
        mFilledBuffers = new ArrayBlockingQueue<Segment>(b.mBufferCount);
        mEmptyBuffers = new ArrayBlockingQueue<Segment>(b.mBufferCount);
        mSegmentPool = new Segment[b.mBufferCount];

        // With an explicit size, segments get growBy 0 and never grow; otherwise growBy equals the
        // size, e.g. the default 32768, so a segment asked to hold 40000 bytes grows to 65536.
        if (b.mIsFixedSize) {
            for (int i = 0; i < mSegmentPool.length; i++) {
                mSegmentPool[i] = new Segment(i, ByteBuffer.allocateDirect(b.mBufferSize));
            }
        }
        else {
            for (int i = 0; i < mSegmentPool.length; i++) {
                mSegmentPool[i] = new Segment(i, ByteBuffer.allocateDirect(b.mBufferSize), b.mBufferSize);
            }
        }
        // Leaves the new pool with every segment empty and none filled.
        reset();
    }

    /**
     * Takes an empty buffer, blocking until one is available
     *
     * @return
     * @throws InterruptedException
     */
    public Segment takeEmpty() throws InterruptedException {
        // Waits until putEmpty or reset queues a segment; an interrupt ends the wait with
        // InterruptedException.
        return mEmptyBuffers.take();
    }

    /**
     * Returns an empty buffer back to the pool.
     *
     * @param segment
     */
    public void putEmpty(Segment segment) {
        // Clearing first means a segment taken later starts at position 0 with its limit at
        // capacity.
        segment.clear();
        boolean result = mEmptyBuffers.offer(segment);

        // offer fails only when the empty queue already holds as many entries as there are
        // segments; the segment is then logged but not queued.
        if (!result) {
            Log.e(TAG, "putEmpty, failed poolhash/segid/hash/tostr/offered, "+
                    this.hashCode() + "," + segment.id() + "," + segment.hashCode() + "," + segment.buffer().toString());
        }
    }

    public void putEmpty(int id) {
        // Ids outside 0 to count minus 1 are logged and ignored rather than throwing.
        if (id < 0 || id >= mSegmentPool.length) {
            Log.e(TAG, "invalid bufid," + id);
            return;
        }
        putEmpty(mSegmentPool[id]);
    }

    public void reset() {
        // Segments still held by callers are queued as empty as well, since every pooled segment
        // is offered.
        mEmptyBuffers.clear();
        mFilledBuffers.clear();
        for (int i = 0; i < mSegmentPool.length; i++) {
            mSegmentPool[i].clear();
            mEmptyBuffers.offer(mSegmentPool[i]);
        }
    }

    public Segment takeFilled() throws InterruptedException {
        return mFilledBuffers.take();
    }

    public boolean putFilled(Segment segment) {
        // Returns false instead of waiting when the filled queue is full.
        return mFilledBuffers.offer(segment);
    }

    public int getFilledCount() {
        return mFilledBuffers.size();
    }

    public int getEmptyCount() {
        return mEmptyBuffers.size();
    }

    public Segment peekFilled() {
        // Looks at the head without removing it; null when nothing is filled.
        return mFilledBuffers.isEmpty() ? null : mFilledBuffers.peek();
    }

    public Segment[] asReadOnlyBuffers() {
        int size = mSegmentPool.length;
        Segment[] readOnlySegs = new Segment[size];
        for (int i = 0; i < size; i++) {
            // Each view shares content with the pool buffer current at this call but has its own
            // position and limit, and growBy 0.
            readOnlySegs[i] = mSegmentPool[i].asReadOnly();
        }
        return readOnlySegs;
    }

    public int getBufferSize() {
        // Reads segment 0's current buffer, so a grown segment elsewhere may be larger.
        return mSegmentPool[0].buffer().capacity();
    }

    public int getCapacity() {
        return mSegmentPool.length;
    }
}
