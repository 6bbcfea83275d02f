package com.evvalor.utilities;

public enum MemoryUnit {
    BYTES(1L),
    KILOBYTES(1024L),
    MEGABYTES(1024L * 1024L);

    private static final long MEGABYTE = 1024L * 1024L;
    private final long bytes;

    MemoryUnit(long bytes) {
        this.bytes = bytes;
    }

    /**
     * The amount of this unit in bytes, e.g. MEGABYTES.toBytes(1) is 1048576.
     */
    public long toBytes(long amount) {
        return amount * bytes;
    }

    public long toMegabytes(long amount) {
        return amount * bytes / MEGABYTE;
    }
}
