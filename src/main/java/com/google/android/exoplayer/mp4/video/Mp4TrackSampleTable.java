/*
 * Holds one track's per-sample data as parallel arrays, where index i gives sample i's file
 * offset, size, timestamp and flags. It is built through the nested Builder, which stores the
 * arrays it is given by reference. The constructor assigns those same references, so the arrays
 * stay shared with whoever supplied them.
 */
package com.google.android.exoplayer.mp4.video;

public class Mp4TrackSampleTable {

    public final int sampleCount;
    public final long[] offsets;
    public final int[] sizes;
    public final int maximumSize;
    public final long[] timestampsUs;
    public final int[] flags;

    /**
     * Nothing checks that sampleCount matches the array lengths.
     */
    private Mp4TrackSampleTable(Builder builder) {
        this.sampleCount = builder.sampleCount;
        this.offsets = builder.offsets;
        this.sizes = builder.sizes;
        this.maximumSize = builder.maximumSize;
        this.timestampsUs = builder.timestampsUs;
        this.flags = builder.flags;
    }


    @Override
    public String toString() {
        // Prints array lengths, not contents, and dereferences every array, so a table built
        // without one of them fails here.
        return "Mp4TrackSampleTable{" +
                "sampleCount=" + sampleCount +
                ", offsets=" + offsets.length +
                ", sizes=" + sizes.length +
                ", maximumSize=" + maximumSize +
                ", timestampsUs=" + timestampsUs.length +
                ", flags=" + flags.length +
                "}";
    }


    /**
     * Any setter left uncalled leaves its int at 0 or its array at null.
     */
    public static final class Builder {

        private int sampleCount;
        private long[] offsets;
        private int[] sizes;
        private int maximumSize;
        private long[] timestampsUs;
        private int[] flags;

        public Builder setSampleCount(int sampleCount) {
            this.sampleCount = sampleCount;
            return this;
        }

        public Builder setOffsets(long[] offsets) {
            this.offsets = offsets;
            return this;
        }

        public Builder setSizes(int[] sizes) {
            this.sizes = sizes;
            return this;
        }

        public Builder setMaximumSize(int maximumSize) {
            this.maximumSize = maximumSize;
            return this;
        }

        public Builder setTimestampsUs(long[] timestampsUs) {
            this.timestampsUs = timestampsUs;
            return this;
        }

        public Builder setFlags(int[] flags) {
            this.flags = flags;
            return this;
        }

        /**
         * Can be called more than once; each table shares the builder's current arrays.
         */
        public Mp4TrackSampleTable build() {
            return new Mp4TrackSampleTable(this);
        }
    }
}
