/*
 * Reads whole 188-byte TS packets from a FileChannel into a caller's buffer and restores the
 * buffer limit afterwards; at end of file it returns 0 and, when looping, rewinds the channel.
 */
package com.torterex.media.container.ts;

import com.torterex.media.loader.IChunkReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class TsChunkReader implements IChunkReader {
    private static final String TAG = TsChunkReader.class.getSimpleName();

    private final FileChannel mFileChannel;
    private final boolean mDoLooping;

    public TsChunkReader(FileChannel fileChannel, boolean isLooping) {
        mFileChannel = fileChannel;
        mDoLooping = isLooping;
    }

    @Override
    public void open() {
    }

    @Override
    public int read(ByteBuffer buf) {
        try {
            final int originalLimit = buf.limit();

            // Only read whole TS packets
            buf.limit(buf.position() + buf.remaining() / TsParser.MPEG2_TS_PACKET_SIZE * TsParser.MPEG2_TS_PACKET_SIZE);

            int numBytesRead = mFileChannel.read(buf);
            if (numBytesRead >= 0) { // read some bytes, return
                buf.limit(originalLimit);
                return numBytesRead;
            }

            // EOF, jump back to start if looping
            if (!mDoLooping) {
                buf.limit(originalLimit);
                return 0;
            }
            mFileChannel.position(0);
            buf.limit(originalLimit);
            return 0;
        } catch (IOException ex) {
            // sneakyThrow never returns; the throw only gives the compiler a terminating
            // statement.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public void close() {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception propagates unwrapped.
        throw (T) thrown;
    }

}
