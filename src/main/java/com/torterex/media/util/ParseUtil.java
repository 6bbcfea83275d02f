package com.torterex.media.util;

import java.nio.ByteBuffer;

/**
 * Reads unsigned big-endian values from a ByteBuffer, advancing its position.
 */
public final class ParseUtil {

    private static final int BYTEMASK = 0xFF;

    private ParseUtil() {
    }

    /**
     * For example, byte 0xFF gives 255.
     */
    public static int getUint8(ByteBuffer buf) {
        return buf.get() & BYTEMASK;
    }
}
