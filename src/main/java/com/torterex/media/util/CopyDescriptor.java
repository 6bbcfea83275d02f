/*
 * Immutable record of a byte range in a pool buffer: buffer id, offset, size, a start flag and a
 * position in microseconds. A size equal to PILL_RELEASE_VALUE marks a release pill. release does
 * nothing here and is meant to be overridden by descriptors that hold a pooled buffer.
 */
package com.torterex.media.util;

public class CopyDescriptor {
    /**
     * Size value that marks a descriptor as a release pill rather than a real byte range.
     */
    protected static final int PILL_RELEASE_VALUE = -2;
    private final int mBufferId;
    private final int mOffset;
    private final int mSize;
    private final boolean mIsStartIndicator;
    private final long mPositionUs;

    public CopyDescriptor(int bufferId, int offset, int size,
            boolean isStartIndicator, long timestamp) {
        mBufferId = bufferId;
        mOffset = offset;
        mSize = size;
        mIsStartIndicator = isStartIndicator;
        mPositionUs = timestamp;
    }

    public int getBufferId() {
        return mBufferId;
    }

    public boolean isReleasePill(){
        return mSize == PILL_RELEASE_VALUE;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getSize() {
        return mSize;
    }

    public boolean isStartIndicator() {
        return mIsStartIndicator;
    }

    public long getPositionUs() {
        return mPositionUs;
    }

    /**
     * Plain descriptors own nothing, so there is nothing to give back.
     */
    public void release(){
        //do nothing
    }

    @Override
    public String toString() {
        return "bufid/offset/size/frm/eog/sof/eof/pts, " + mBufferId + "," +
        mOffset + "," +
        mSize + "," + mIsStartIndicator +
        ",," + mPositionUs;
    }
}
