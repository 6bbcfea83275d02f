/*
 * Demultiplexes LTP datagrams, each a header read by LtpParser followed by a payload, into TS data
 * or queued metadata. parse delegates to whichever IParser mParser holds. It starts with the
 * start-finding parser, which skips datagrams until one numbered 0 and then switches to the full
 * parser. The full parser falls back to start-finding on an empty payload or a parse error. Both
 * parsers share mLtpHeader and step through the buffer in fixed slots of mMaxDatagramSize bytes,
 * so every datagram is taken to occupy that many bytes whatever its payload size.
 */
package com.torterex.media.container.ltp;

import android.util.Log;

import com.torterex.media.demux.BaseDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.util.Segment;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class LtpDemux extends BaseDemux {
    public static final String TAG = LtpDemux.class.getSimpleName();

    private static final int GP_HEADER_VERSION_MASK = 0x03;
    private static final int GP_HEADER_PAYLOAD_TYPE_MASK = 0x0f;

    private final int mMaxDatagramSize;
    /**
     * Reused for every datagram; parseHeader clears it before filling it, so no values carry over
     * from the previous datagram.
     */
    private final LtpParser.Header mLtpHeader = new LtpParser.Header();
    /**
     * May be null, in which case metadata payloads are not copied and the slot skip in the finally
     * block passes over them.
     */
    private final BlockingQueue<byte[]> mMetaDataQueue;

    @SuppressWarnings("FieldCanBeLocal")
    private final IParser FULL_LTP_PARSER = new FullLtpParser();

    /**
     * The inner parsers reassign this themselves, so which parser runs depends on what earlier
     * calls saw.
     */
    private IParser mParser = new FindStartOfSegmentParser();

    @Override
    protected void parse(Segment segment) {
        mParser.parse(segment);
    }

    private class FullLtpParser implements IParser {
        @Override
        public void parse(Segment segment) {
            final ByteBuffer buffer = segment.buffer();

            final int datagramStart = buffer.position();
            try {
                LtpParser.parseHeader(buffer, mLtpHeader);

                if (mLtpHeader.payloadSize == 0) {
                    Log.w(TAG, "datagramPayloadSize == 0");
                    mParser = new FindStartOfSegmentParser();
                    return;
                }

                if (mLtpHeader.payloadType == LtpConstants.PAYLOAD_TYPE_METADATA) {
                    if (mMetaDataQueue != null) {
                        byte[] data = new byte[mLtpHeader.payloadSize];
                        buffer.get(data, 0, mLtpHeader.payloadSize);
                        // offer does not block; if the queue is full this copy is dropped.
                        mMetaDataQueue.offer(data);
                    }
                } else {
                    parseTs(segment, mLtpHeader.payloadSize);
                }
            } catch (BufferUnderflowException e) {
                Log.w(TAG, "BufferUnderflowException segment id, " + segment.id());
                mParser = new FindStartOfSegmentParser();
                // Converted to IllegalArgumentException, the same type the next clause rethrows;
                // mParser is reset first so the next call starts resynchronising.
                throw new IllegalArgumentException(e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "IllegalArgumentException segment id, " + segment.id());
                mParser = new FindStartOfSegmentParser();
                throw e;
            } finally {
                // Runs on every exit, including the early return and both exceptions, so each call
                // consumes exactly one slot: a datagram starting at 1000 with a max size of 1328
                // leaves the buffer at 2328 however many payload bytes were read.
                buffer.position(datagramStart + mMaxDatagramSize);
            }
        }
    }

    private class FindStartOfSegmentParser implements IParser {
        private int mDroppedDatagramCount;

        @Override
        public void parse(Segment segment) {
            final ByteBuffer buffer = segment.buffer();

            // Skip datagrams until we find a datagramNumber==0, then hand the
            // segment over to the full parser from there on.
            while (buffer.remaining() > 0) {
                int datagramStart = buffer.position();
                LtpParser.parseHeader(buffer, mLtpHeader);
                boolean isStartOfSegment = mLtpHeader.datagramNumber == 0;

                if (!isStartOfSegment) {
                    mDroppedDatagramCount++;
                    // Skips the whole slot, not just the header, so the loop stays aligned on
                    // datagram boundaries.
                    buffer.position(datagramStart + mMaxDatagramSize);
                } else {
                    Log.d(TAG, "FindStart: sn/ss/dn/ds, " + mLtpHeader.segmentNumber + ","
                            + mLtpHeader.segmentSize + "," + mLtpHeader.datagramNumber + ","
                            + mLtpHeader.payloadSize);
                    Log.d(TAG, "FindStart: dropped," + mDroppedDatagramCount);
                    // Rewind back to just before this LTP header
                    buffer.position(datagramStart);
                    mParser = FULL_LTP_PARSER;
                    // Break out of findstart loop, full parser will now handle this
                    // segment
                    break;
                }
            }
        }
    }

    public LtpDemux(int maxDatagramSize, IDemuxFilter[] filters, BlockingQueue<byte[]> metaDataQueue) {
        super(filters);
        mMaxDatagramSize = maxDatagramSize;
        mMetaDataQueue = metaDataQueue;
    }

}
