/*
 * One slice of an upload. JSON holds only index and size; the file offset is left out of JSON and
 * of equality, so a chunk read back from JSON equals the one ChunkedFileReader produced.
 */
package com.evvalor.cloudsdk.storage.upload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Chunk {
    public int index;
    public int sizeInBytes;
    @JsonIgnore
    public long filePosition;

    public static final Comparator<Chunk> SIZE = new Comparator<Chunk>() {
        @Override
        public int compare(Chunk c1, Chunk c2) {
            return c1.sizeInBytes - c2.sizeInBytes;
        }
    };

    public Chunk(int index, int sizeInBytes) {
        // Position -1 marks the chunk as having no offset; ChunkedFileReader.readChunk rejects it.
        this(index,-1, sizeInBytes);
    }

    public Chunk(int index, long filePosition, int sizeInBytes) {
        this.index = index;
        this.filePosition = filePosition;
        this.sizeInBytes = sizeInBytes;
    }

    public Chunk() {
        // needed for Jackson
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Chunk)) {
            return false;
        }

        Chunk other = (Chunk) o;
        return (index == other.index && sizeInBytes == other.sizeInBytes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, sizeInBytes);
    }
}
