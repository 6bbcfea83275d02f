/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import java.nio.ByteBuffer;

/** Holds one sample read from a SampleSource. */
public final class SampleHolder {

    public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;
    public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;

    public ByteBuffer data;
    public int size;
    public int flags;
    public long timeUs;

    private final int bufferReplacementMode;

    public SampleHolder(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    /** Makes room for at least length more bytes in data, replacing it if it is too small. */
    public void ensureSpaceForWrite(int length) {
        if (data == null || data.capacity() - data.position() < length) {
            if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_DISABLED && data != null) {
                throw new IllegalStateException("Buffer too small (" + data.capacity() + " < "
                        + (data.position() + length) + ")");
            }
            ByteBuffer larger = ByteBuffer.allocate((data == null ? 0 : data.position()) + length);
            if (data != null) {
                data.flip();
                larger.put(data);
            }
            data = larger;
        }
    }

    public boolean isSyncFrame() {
        return (flags & C.SAMPLE_FLAG_SYNC) != 0;
    }

    public void clearData() {
        if (data != null) {
            data.clear();
        }
    }
}
