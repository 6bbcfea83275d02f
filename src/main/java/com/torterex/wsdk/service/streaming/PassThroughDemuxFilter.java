/*
 * Forwards transport-stream byte ranges from shared segment buffers to a buffer listener without
 * parsing them, and releases each segment through its release pill when it is finished. The
 * constructor makes one read-only view per segment, so the listener cannot change the data and
 * moving a view's position or limit leaves the segment's own buffer alone. The index of a segment
 * in segments, in releasePills and the bufferId in callbacks are expected to match.
 */
package com.torterex.wsdk.service.streaming;

import android.util.Log;

import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.player.IBufferListener;
import com.torterex.media.util.RefCountedBufferDescriptor;
import com.torterex.media.util.Segment;

import java.nio.ByteBuffer;

public class PassThroughDemuxFilter implements IDemuxFilter {
    public static final String TAG = PassThroughDemuxFilter.class.getSimpleName();

    private final ByteBuffer[] mClientBuffers;
    private final RefCountedBufferDescriptor[] mReleasePills;
    private IBufferListener mBufferListener = IBufferListener.EMPTY;

    public PassThroughDemuxFilter(Segment[] segments,
                                  RefCountedBufferDescriptor[] releasePills,
                                  IBufferListener bufferListener) {
        Log.d(TAG, "ctor");
        mClientBuffers = new ByteBuffer[segments.length];
        for(int i=0;i<mClientBuffers.length;i++) {
            mClientBuffers[i] = segments[i].buffer().asReadOnlyBuffer();
        }

        mReleasePills = releasePills;
        mBufferListener = bufferListener;
    }

    @Override
    public void onTsBuffer(int bufferId, int offset, int length) {
        if(bufferId >= mClientBuffers.length) {
            Log.w(TAG, "invalid bufferId," + bufferId);
        } else {
            ByteBuffer byteBuffer = mClientBuffers[bufferId];
            // Limit is set before position because position may not exceed the limit: with offset
            // 100 and length 50 the window becomes [100, 150), while setting position 100 first
            // would throw if the old limit were below 100.
            byteBuffer.limit(offset + length).position(offset);
            mBufferListener.onBuffer(byteBuffer);
        }
    }

    @Override
    public void onTsBufferFinished(int bufferId) {
        // Releases the pill with the same index as the segment, handing that segment back once its
        // data has been passed on.
        mReleasePills[bufferId].release();
    }

    @Override
    public int getPid() {
        return -2;
    }

    @Override
    public void processSample() {
        // no op;
    }
}
