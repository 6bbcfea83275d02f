/*
 * Splits each incoming buffer into 188-byte transport-stream packets. Each packet goes to
 * onTsPacket through a temporary limit, and then the caller's limit is restored.
 */
package com.torterex.wsdk.streaming;

import com.torterex.media.player.IBufferListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class TsPacketListener implements IBufferListener {
    private final static String TAG = TsPacketListener.class.getSimpleName();

    @Override
    public void onBuffer(ByteBuffer buffer) {
        // Example: with 400 bytes remaining, onTsPacket runs twice, and 24 bytes stay unread, with
        // the position at the start plus 376.
        while(buffer.remaining() >= 188) {
            int packetStart = buffer.position();
            int outerLimit = buffer.limit();
            ((Buffer) buffer).limit(packetStart + 188);
            // onTsPacket sees exactly one packet between position and limit. Where it leaves the
            // position has no effect, because the position is reset afterwards.
            onTsPacket(buffer);
            ((Buffer) buffer).limit(outerLimit);
            ((Buffer) buffer).position(packetStart + 188);
        }
    }

    public abstract void onTsPacket(ByteBuffer buffer);
}
