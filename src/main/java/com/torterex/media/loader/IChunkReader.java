package com.torterex.media.loader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads a stream in chunks (a datagram, a file block) into ByteBuffers.
 */
public interface IChunkReader {

    void open() throws IOException;

    void close() throws IOException;

    /**
     * Reads the next chunk into the buffer at its position.
     *
     * @return the number of bytes read, 0 when nothing was available
     */
    int read(ByteBuffer buffer) throws IOException;
}
