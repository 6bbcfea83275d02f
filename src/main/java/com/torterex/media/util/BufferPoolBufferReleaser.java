/*
 * Hands a reference-counted descriptor's buffer back to a ByteBufferPool as empty.
 */
package com.torterex.media.util;

public class BufferPoolBufferReleaser implements IBufferReleaser<RefCountedBufferDescriptor>{

    private final ByteBufferPool mBufferPool;

    public BufferPoolBufferReleaser(ByteBufferPool bufferPool) {
        mBufferPool = bufferPool;
    }


    @Override
    public void release(RefCountedBufferDescriptor bufferDesc) {
        // Restores the starting count first so the descriptor can be handed out again for the
        // returned buffer.
        bufferDesc.reset();
        mBufferPool.putEmpty(bufferDesc.getBufferId());
    }

}
