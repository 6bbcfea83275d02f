/*
 * Release pill that counts releases of one pool buffer. Each release call atomically decrements
 * the count, and the call that brings it to exactly zero passes the descriptor to its releaser.
 * reset restores the starting count so the same descriptor can serve another round.
 */
package com.torterex.media.util;

import java.util.concurrent.atomic.AtomicInteger;

public class RefCountedBufferDescriptor extends CopyDescriptor {
    private static final String TAG = RefCountedBufferDescriptor.class.getSimpleName();
    private final int mInitialCount;
    private final AtomicInteger mRefCount = new AtomicInteger();
    private final IBufferReleaser<RefCountedBufferDescriptor> mBufferReleaser;
    public RefCountedBufferDescriptor(int bufferId, int refCount, IBufferReleaser<RefCountedBufferDescriptor> bufferReleaser) {
        // Passes the pill value as offset, size and position, so isReleasePill returns true.
        super(bufferId, PILL_RELEASE_VALUE, PILL_RELEASE_VALUE, false, PILL_RELEASE_VALUE);
        mInitialCount = refCount;
        mBufferReleaser = bufferReleaser;
        reset();
    }

    public void reset(){
        mRefCount.set(mInitialCount);
    }

    @Override
    public void release(){
        int countLeft = mRefCount.decrementAndGet();
        // Only the call reaching exactly zero releases; e.g. with a count of 3 the third call
        // does, and further calls go negative and do nothing until reset.
        if (countLeft == 0) {
            mBufferReleaser.release(this);
        }

    }



}
