/*
 * Splits a DataSource into full-size chunks plus one trailing partial chunk, and reads a chunk's
 * bytes back from its stored offset. The reader owns the source, and close() closes it.
 */
package com.evvalor.cloudsdk.storage.upload;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChunkedFileReader implements Closeable {
    private DataSource source;
    private int chunkSize;

    public ChunkedFileReader(DataSource source, int chunkSizeInBytes) {
        if (chunkSizeInBytes < 1) {
            throw new IllegalArgumentException(String.format("Illegal chunk size '%s'. Must be no less than 1 byte.", chunkSizeInBytes));
        }

        this.source = source;
        this.chunkSize = chunkSizeInBytes;
    }

    public List<Chunk> getChunks() {
        long fileLengthInBytes = source.getLength();
        // Example: a 5,000,000-byte source with 2,097,152-byte chunks gives full chunks at offsets
        // 0 and 2,097,152, then an 805,696-byte chunk at 4,194,304.
        long numberOfCompleteChunks =  fileLengthInBytes / chunkSize;

        List<Chunk> chunks = new ArrayList<Chunk>();
        for (long i = 0; i < numberOfCompleteChunks; i++) {
            chunks.add(new Chunk((int) i, i * chunkSize, chunkSize));
        }
        // An empty source yields an empty list, and a length that divides evenly adds no partial
        // chunk.
        int partialChunkLength = (int) (source.getLength() % chunkSize);
        if(partialChunkLength > 0) {
            chunks.add(new Chunk((int) numberOfCompleteChunks, fileLengthInBytes -  partialChunkLength, partialChunkLength));
        }

        return chunks;
    }

    public String getFileName() {
        return source.getName();
    }

    public String getFilePath() {
        return source.getPath();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    /**
     * The buffer must hold at least sizeInBytes; the return value is what the source actually
     * read, which may be fewer bytes.
     */
    public int readChunk(byte[] buffer, Chunk chunk) throws IOException {
        if (chunk.filePosition < 0) {
            throw new IllegalArgumentException(String.format("Chunk '%s' must have a valid file position. (Was '%d')", chunk.index, chunk.filePosition));
        }
        return source.read(chunk.filePosition, buffer, 0, chunk.sizeInBytes);
    }
}
