package com.google.android.exoplayer.mp4.video;

/**
 * Holds one track's sample table. The arrays are stored as passed, not copied.
 */
public class Mp4TrackSampleTable {

    public final int sampleCount;
    public final long[] offsets;
    public final int[] sizes;
    public final int maximumSize;
    public final long[] timestampsUs;
    public final int[] flags;

    private Mp4TrackSampleTable(a_2 builder) {
        this.sampleCount = builder.a;
        this.offsets = builder.b;
        this.sizes = builder.c;
        this.maximumSize = builder.d;
        this.timestampsUs = builder.e;
        this.flags = builder.f;
    }


    @Override
    public String toString() {
        // Prints array lengths rather than contents. It throws NullPointerException if any array
        // was never set.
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
     * Any setter left uncalled leaves its int at 0 or its array at null. Overloads differ only by
     * type: a(long[]) sets offsets, b(long[]) timestamps, a(int[]) sizes, b(int[]) flags.
     */
    public static final class a_2 {

        private int a;
        private long[] b;
        private int[] c;
        private int d;
        private long[] e;
        private int[] f;

        public a_2 a(int sampleCount) {
            this.a = sampleCount;
            return this;
        }

        public a_2 a(long[] offsets) {
            this.b = offsets;
            return this;
        }

        public a_2 a(int[] sizes) {
            this.c = sizes;
            return this;
        }

        public a_2 b(int maximumSize) {
            this.d = maximumSize;
            return this;
        }

        public a_2 b(long[] timestampsUs) {
            this.e = timestampsUs;
            return this;
        }

        public a_2 b(int[] flags) {
            this.f = flags;
            return this;
        }

        public Mp4TrackSampleTable a() {
            return new Mp4TrackSampleTable(this);
        }
    }
}
