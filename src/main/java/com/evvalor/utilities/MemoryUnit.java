package com.evvalor.utilities;

public enum MemoryUnit {
    BYTES(1L);

    private static final long MEGABYTE = 1024L * 1024L;
    private final long bytes;

    MemoryUnit(long bytes) {
        this.bytes = bytes;
    }

    public long toMegabytes(long amount) {
        return amount * bytes / MEGABYTE;
    }
}
