/*
 * Splits datagram bytes into 188-byte MPEG-TS packets, keeps those on PID 0x1011 and rebuilds
 * their payloads into NAL units held in frames. feed passes each matching packet to handlePacket.
 * handlePacket flushes the previous PacketAssembler and starts a new one on each
 * payload-unit-start packet. flush cuts the assembled bytes at 00 00 00 01 start codes. No unit is
 * queued until a sequence parameter set has been seen, and hasFrame and nextFrame drain the
 * result.
 */
package com.evvalor.android.gopro.stream;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Parser for streaming mpeg-ts h264 from the GoPro camera.
 */
public class StreamParser {
    private static final int TS_PACKET_SIZE = 188;
    private static final byte TS_MARKER = 0x47;
    private static final int H264_PID = 0x1011;

    protected PacketAssembler assembler;
    protected boolean started = false;
    protected BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    public void feed(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] firstHeader = new byte[12];
        // Datagrams shorter than the 12-byte leading header are ignored.
        if (buffer.remaining() < firstHeader.length) {
            return;
        }
        buffer.get(firstHeader);

        // A datagram whose 4-bit field starting at bit 2 of that header is zero is dropped
        // entirely.
        if (ByteUtils.readBits(firstHeader, 2, 4) == 0) {
            return;
        }

        int bufferLimit = buffer.limit();
        int startPosition = buffer.position();
        // TS packets start right after the header. The loop stops at the first packet not starting
        // with 0x47, or when fewer than 188 bytes remain. For example, a 12 + 7 * 188 = 1328-byte
        // datagram yields seven packets.
        while (startPosition + TS_PACKET_SIZE <= bufferLimit) {
            buffer.position(startPosition);
            buffer.limit(startPosition + TS_PACKET_SIZE);
            byte marker = buffer.get();
            // Position and limit are set back so TransportPacket sees the whole 188-byte packet,
            // marker byte included.
            buffer.position(startPosition);
            buffer.limit(startPosition + TS_PACKET_SIZE);

            if (marker != TS_MARKER) {
                break;
            }

            TransportPacket packet = new TransportPacket(buffer);
            if (packet.pid == H264_PID) {
                handlePacket(packet);
            }

            startPosition += TS_PACKET_SIZE;
        }
    }

    public void handlePacket(TransportPacket packet) {
        // A payload-unit-start packet closes the current assembly and opens a new one.
        // Continuation packets that arrive before any start are dropped.
        if (packet.payloadUnitStart) {
            if (assembler != null) {
                flush();
            }
            assembler = new PacketAssembler(packet);
        } else if (assembler != null) {
            assembler.append(packet);
        }
    }

    public void flush() {
        byte[] data = assembler.payload.toByteArray();
        int startIdx = 0;
        while (true) {
            // The search for the next start code begins 4 bytes past the current one, so the code
            // at startIdx is not found again.
            int searchLength = data.length - (startIdx + 4);
            int nextIdx = ByteUtils.indexOf(data, startIdx + 4, searchLength, new byte[]{0, 0, 0, 1});
            byte[] nalUnit;
            if (nextIdx >= 0) {
                // Each unit keeps its own leading start code and runs up to the next code, or to
                // the end of the data.
                nalUnit = Arrays.copyOfRange(data, startIdx, nextIdx);
            } else {
                nalUnit = Arrays.copyOfRange(data, startIdx, data.length);
            }

            // The 0x00 4th byte indicates that the 3-byte marker
            // is a trailing marker of a 4-byte marker
            if (nalUnit.length > 4) {
                // The unit type is the low 5 bits of the byte after the start code. For example,
                // 0x65 & 0x1f = 5.
                byte info = nalUnit[4];
                if (info == 0 && nalUnit.length > 5) {
                    info = nalUnit[5];
                }
                int nalUnitType = info & 0x1f;
                // started never goes back to false, so once a parameter set has been kept, every
                // later unit of any type is queued.
                if (started || nalUnitType == NalUnitType.SEQUENCE_PARAMETER_SET.code) {
                    started = true;
                    frames.add(nalUnit);
                }
            }

            if (nextIdx < 0) {
                break;
            }
            startIdx = nextIdx;
        }

        // Packets after a flush are ignored until the next payload-unit-start creates a new
        // assembler.
        assembler = null;
    }

    public boolean hasFrame() {
        return frames.size() > 0;
    }

    public byte[] nextFrame() {
        try {
            // take blocks when the queue is empty, so callers check hasFrame first, as the
            // fragment's parse stage does. An interrupt yields null.
            return frames.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
