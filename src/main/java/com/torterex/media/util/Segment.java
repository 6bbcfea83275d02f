/*
 * Wraps a ByteBuffer with a fixed id; bytes are appended with put, and size reports the write
 * position. With growBy above zero, put swaps in a larger direct buffer holding the bytes written
 * so far whenever the data would not fit. With growBy 0 the capacity is fixed and ByteBuffer.put
 * throws BufferOverflowException on overflow.
 */
package com.torterex.media.util;

import com.torterex.common.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Segment {

    private static final String TAG = Segment.class.getSimpleName();

    /**
     * Not final because ensureCapacity may replace it; a reference obtained earlier from buffer()
     * keeps pointing at the old buffer.
     */
    private ByteBuffer mBuffer;
    private final int mId;
    private final int mGrowBy;

    public Segment(int id, ByteBuffer buffer) {
        this(id, buffer, 0);
    }

    public Segment(int id, ByteBuffer buffer, int growBy) {
        mId = id;
        mBuffer = buffer;
        mGrowBy = growBy;
    }

    public int id() {
        return mId;
    }

    public ByteBuffer buffer() {
        return mBuffer;
    }

    public int size() {
        return mBuffer.position();
    }

    public void clear() {
        ((Buffer) mBuffer).clear();
    }

    public boolean isFull() {
        return mBuffer.remaining() == 0;
    }

    public Segment asReadOnly() {
        // The view is built with growBy 0, so it never grows.
        return new Segment(mId, mBuffer.asReadOnlyBuffer());
    }

    public void put(ByteBuffer src, int offset, int size) {

        ensureCapacity(mBuffer.position()+size);

        ((Buffer) src).limit(size+offset);
        ((Buffer) src).position(offset);
        // src now has limit offset plus size and position offset, so exactly size bytes are
        // copied; afterwards src's position equals that limit and its old limit is not restored.
        mBuffer.put(src);

    }

    private void ensureCapacity(int requiredSize) {
        if (mGrowBy <= 0) {
            return;
        }
        // E.g. growBy 32768 and required 40000 give (1 + 1) * 32768 = 65536; an exact multiple
        // such as 65536 still rounds up, to 98304.
        if (requiredSize > mBuffer.capacity()) {
            // round up to the next multiple of mGrowBy
            int adjSize = (requiredSize/mGrowBy + 1) * mGrowBy;
            Log.d(TAG, "ensureCapacity: id/old/new/adj," + mId + "," + mBuffer.capacity() + "," + requiredSize + "," + adjSize);
            ByteBuffer oldBuf = mBuffer;
            mBuffer = ByteBuffer.allocateDirect(adjSize);
            ((Buffer) oldBuf).flip();  // move position to 0 and limit to current pos
            // oldBuf was flipped so only the bytes written so far are copied, leaving the new
            // buffer's position right after them for the append.
            mBuffer.put(oldBuf);

        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("(id/pos,").append(mId).append(",").append(mBuffer.position()).append(")");
        return builder.toString();
    }
}
