/*
 * Splits a byte payload into a chain of BLE packets and joins such a chain back into a payload.
 * Encoder gathers the settings and builds a BlePacket, whose constructor picks a header format
 * from the payload length, builds the first packet and counts the continuation packets needed.
 * getEncodedPackets then hands out the first packet followed by continuation slices that each
 * carry a rolling counter. Decoder takes received packets one at a time through addData: it reads
 * the declared length (and optional feature and command IDs) from the first packet, then appends
 * continuation payloads while checking their counters. Once the byte count matches, decode
 * rebuilds a BlePacket. A Decoder's error state persists until reset is called.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

/**
 * Handles BLE packet encoding and decoding according to the GoPro BLE communication protocol.
 *
 * <p>
 *     Data is split over a first packet, whose header holds the packet format and the data length,
 *     followed by continuation packets, whose one-byte header holds a packet counter.
 * </p>
 *
 * @see BlePacket.Encoder
 * @see BlePacket.Decoder
 */
public class BlePacket
{
    private static final String TAG = BlePacket.class.getSimpleName();

    private static final boolean DEBUG_LOG_PACKET_W = false;

    /**
     * Format values are the top three bits of a first packet's first byte: 000 general, 001
     * extended, 010 extended 16. Continuation packets are recognised by bit 7 alone.
     */
    public static final int PACKET_FORMAT_UNKNOWN      = -1;
    public static final int PACKET_FORMAT_GENERAL      =  0;
    public static final int PACKET_FORMAT_EXTENDED     = 32;
    public static final int PACKET_FORMAT_EXTENDED_16  = 64;
    public static final int PACKET_FORMAT_CONTINUE     = 128;

    /**
     * Returned by the packet iterator once nothing is left to send, and used by Encoder.encode in
     * place of null data.
     */
    public static final byte[] EMPTY = new byte[0];

    /**
     * Returned by Decoder.decode when the received byte count differs from the declared length.
     * Built with the feature/command constructor, a maximum length of 0 and no data: length 2 is
     * not below min(0,31)-1 = -1, so it takes the extended format; its first packet is a 4-byte
     * header, the overflow count is 0 and there are no continuation packets.
     */
    public static final BlePacket NULL = new BlePacket(TAG, 0, 0, 0, false, EMPTY);

    /**
     * Header sizes of the first packet; each variant with feature and command IDs is 2 bytes
     * longer, one byte for each ID.
     */
    private static final int GENERAL_PACKET_HEADER_LENGTH =  1;
    private static final int GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID =  3;
    private static final int EXTENDED_PACKET_HEADER_LENGTH = 2;
    private static final int EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID =  4;
    private static final int EXTENDED_16_PACKET_HEADER_LENGTH = 3;
    private static final int EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID =  5;

    // Maximum payload length value held in the 5 length bits of a general packet header.
    private static final int GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE = 31;

    // Maximum payload length value held in the 13 length bits of an extended packet header.
    private static final int LONG_PACKET_MAX_PAYLOAD_LENGTH_VALUE = 8191;

    /**
     * A continuation packet spends one byte on its header, leaving mMaxPacketLength - 1 bytes for
     * payload.
     */
    private static final int CONTINUATION_PACKET_HEADER_LENGTH = 1;
    /**
     * Highest counter value before wrapping to 0: 15 in the 4-bit mode, 31 otherwise.
     */
    private static final int CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD = 15;
    private static final int CONTINUATION_PACKET_MAX_COUNTER_VALUE_NEW = 31;

    /**
     * Payload only, without headers or the feature and command ID bytes.
     */
    private byte[] mData;
    /**
     * Header plus as much leading payload as fits in mMaxPacketLength; always at least one header
     * byte long.
     */
    private byte[] mFirstPacket;
    private boolean mUsesFeatureAndCommandIds;
    /**
     * Number of packets the payload needs: the first packet plus the continuation packets.
     */
    private int mTotalPacketCount;
    /**
     * Index in mData where the first continuation packet starts, or -1 when the first packet holds
     * all of the data.
     */
    private int mContinuePacketStartIndex;
    /**
     * Upper bound on every encoded packet's size, header included. A decoded packet gets the
     * length of the first packet it was received with.
     */
    private int mMaxPacketLength;
    private int mFeatureId;
    private int mCommandId;
    private final String mDebugTag;
    private boolean mUse4BitPacketCounter;
    /**
     * The format chosen by initPacket, one of the PACKET_FORMAT_* constants.
     */
    private int mPacketFormat;

    /**
     * Determines if packet is extended format.
     * @param packet packet to be tested.
     * @return {@code true} if packet is extended format.
     */
    public static boolean isExtendedPacket(byte[] packet)
    {
        return getPacketFormat(packet) == PACKET_FORMAT_EXTENDED;
    }

    /**
     * Determines if packet is extended 16 format.
     * @param packet packet to be tested.
     * @return {@code true} if packet is extended 16 format.
     */
    public static boolean isExtended16Packet(byte[] packet)
    {
        return getPacketFormat(packet) == PACKET_FORMAT_EXTENDED_16;
    }

    /**
     * Determines if packet is general format.
     * @param packet packet to be tested.
     * @return {@code true} if packet is general format.
     */
    public static boolean isGeneralPacket(byte[] packet)
    {
        return getPacketFormat(packet) == PACKET_FORMAT_GENERAL;
    }

    /**
     * Determines if packet is a continuation packet.
     * @param packet packet to be tested.
     * @return {@code true} if packet is a continuation packet.
     */
    public static boolean isContinuePacket(byte[] packet)
    {
        // Any first byte with bit 7 set that didn't match an earlier format counts as a
        // continuation packet, so the counter bits are not checked here.
        return getPacketFormat(packet) == PACKET_FORMAT_CONTINUE;
    }

    /**
     * Gets the packet format.
     * @param packet packet to parse.
     * @return packet format. One of PACKET_FORMAT_* constants.
     */
    public static int getPacketFormat(byte[] packet)
    {
        // The three header formats are tested first by masking the top three bits with 0xE0; each
        // also needs the packet to be at least as long as that format's bare header. For example,
        // 0x4A with three or more bytes gives extended 16, and 0x21 with two or more bytes gives
        // extended.
        if (packet == null || packet.length == 0)
        {
            return PACKET_FORMAT_UNKNOWN;
        }
        else if ((ByteUtils.unsignedByteToInt(packet[0]) & 0xE0) == PACKET_FORMAT_EXTENDED_16
                 && packet.length >= EXTENDED_16_PACKET_HEADER_LENGTH)
        {
            return PACKET_FORMAT_EXTENDED_16;
        }
        else if ((ByteUtils.unsignedByteToInt(packet[0]) & 0xE0) == PACKET_FORMAT_EXTENDED
                 && packet.length >= EXTENDED_PACKET_HEADER_LENGTH)
        {
            return PACKET_FORMAT_EXTENDED;
        }
        else if ((ByteUtils.unsignedByteToInt(packet[0]) & 0xE0) == PACKET_FORMAT_GENERAL
                 && packet.length >= GENERAL_PACKET_HEADER_LENGTH)
        {
            return PACKET_FORMAT_GENERAL;
        }
        else if ((ByteUtils.unsignedByteToInt(packet[0]) & 0x80) == PACKET_FORMAT_CONTINUE)
        {
            // Reached when the top three bits are none of 000, 001 and 010, or the packet is too
            // short for its format. Then 0x81 gives a continuation packet, while 0x60 (bits 011)
            // and a lone 0x20 byte both give unknown.
            return PACKET_FORMAT_CONTINUE;
        }

        return PACKET_FORMAT_UNKNOWN;
    }

    /**
     * Parses the header of packet to get the length of the packet.
     * @param packet packet of which to determine the length.
     * @return length of the packet.
     */
    public static int getPacketDataLength(byte[] packet)
    {
        // Stays 0 for continuation and unknown packets, because only first packets declare a
        // length.
        int packetDataLength = 0;
        switch (getPacketFormat(packet))
        {
            case PACKET_FORMAT_GENERAL:
                // The low five bits of byte 0 hold the length, so 0x0C gives 12.
                packetDataLength = ByteUtils.unsignedByteToInt(packet[0]) & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE;
                break;
            case PACKET_FORMAT_EXTENDED:
                int extendedLSB = ByteUtils.unsignedByteToInt(packet[1]) & 0xFF;
                int extendedMSB = ByteUtils.unsignedByteToInt(packet[0]) & 0x1F;
                // Thirteen bits span byte 0 and byte 1. Bytes 0x21 0x2C give MSB 1 and LSB 44, so
                // the length is 256 + 44 = 300.
                packetDataLength = (extendedMSB << 8) + extendedLSB;
                break;
            case PACKET_FORMAT_EXTENDED_16:
                int extended16LSB = ByteUtils.unsignedByteToInt(packet[2]) & 0xFF;
                int extended16MSB = ByteUtils.unsignedByteToInt(packet[1]) & 0xFF;
                // Byte 0 holds only the format, and the length is the 16-bit big-endian value in
                // bytes 1 and 2.
                packetDataLength = (extended16MSB << 8) + extended16LSB;
                break;
        }
        return packetDataLength;
    }

    /**
     * Gets the continuation packet counter of the packet.
     * @param packet packet containing the continuation packet counter.
     * @return continuation packet counter value 0-31.
     */
    public static int getContinuedPacketCounter(byte[] packet)
    {
        // A non-continuation packet also yields 0, which cannot be told apart from a real counter
        // of 0.
        int counter = 0;
        if (isContinuePacket(packet))
        {
            // Only the lower 5 bits hold the counter.
            counter = ByteUtils.unsignedByteToInt(packet[0]) & 0x1F;
        }
        return counter;
    }

    /**
     * Builds a packet with no feature or command IDs; the header length covers only the data.
     */
    private BlePacket(String debugTag, int maxPacketLength, boolean use4BitPacketCounter, byte[] data)
    {
        mDebugTag = debugTag;
        mUsesFeatureAndCommandIds = false;
        mMaxPacketLength = maxPacketLength;
        mData = data;
        mUse4BitPacketCounter = use4BitPacketCounter;
        initPacket(data.length);
    }

    /**
     * Builds a packet whose first header is followed by a feature ID byte and a command ID byte.
     */
    private BlePacket(String debugTag, int featureId, int commandId, int maxPacketLength, boolean use4BitPacketCounter, byte[] data)
    {
        mDebugTag = debugTag;
        mUsesFeatureAndCommandIds = true;
        mFeatureId = featureId;
        mCommandId = commandId;
        mMaxPacketLength = maxPacketLength;
        mData = data;
        mUse4BitPacketCounter = use4BitPacketCounter;
        // The two ID bytes count toward the length written into the header, so format selection
        // sees the data length plus 2.
        initPacket(data.length + 2);
    }

    public int getPacketFormat()
    {
        return mPacketFormat;
    }

    private void initPacket(int packetLength)
    {
        // General format is used while the length fits in both the 5-bit field and a single packet
        // less one header byte. With a maximum of 20, lengths up to 19 are general: 10 data bytes
        // with IDs give 12, which is general, while 18 data bytes with IDs give 20, which is
        // extended.
        if (packetLength <= Math.min(mMaxPacketLength, GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE) - 1) {
            mPacketFormat = BlePacket.PACKET_FORMAT_GENERAL;
        } else if (packetLength <= LONG_PACKET_MAX_PAYLOAD_LENGTH_VALUE) {
            mPacketFormat = BlePacket.PACKET_FORMAT_EXTENDED;
        } else {
            // Longer payloads use the extended 16 header.
            mPacketFormat = BlePacket.PACKET_FORMAT_EXTENDED_16;
        }
        switch (mPacketFormat)
        {
            case BlePacket.PACKET_FORMAT_EXTENDED_16:
                initFirstExtended16Packet();
                break;
            case BlePacket.PACKET_FORMAT_EXTENDED:
                initFirstExtendedPacket();
                break;
            case BlePacket.PACKET_FORMAT_GENERAL:
            default:
                initFirstGeneralPacket();
                break;

        }
    }

    public boolean isUsingFeatureAndCommandIds()
    {
        return mUsesFeatureAndCommandIds;
    }

    public int getMaxPacketLength()
    {
        return mMaxPacketLength;
    }

    public long getTotalPacketCount()
    {
        return mTotalPacketCount;
    }

    public int getFeatureId()
    {
        return mFeatureId;
    }

    public int getCommandId()
    {
        return mCommandId;
    }

    public byte[] getData()
    {
        return mData;
    }

    public Iterator<byte[]> getEncodedPackets()
    {
        // Each call returns a new iterator that starts again at the first packet with the
        // continuation counter back at 0.
        return new BlePacketIterator(mContinuePacketStartIndex, mUse4BitPacketCounter);
    }

    /**
     * The first byte's top three bits stay 000 and its low five bits hold the length. With IDs and
     * 10 data bytes the byte is (10+2) & 31 = 0x0C, followed by the feature ID, the command ID and
     * the data.
     */
    private void initFirstGeneralPacket()
    {
        byte[] firstPacket;
        int firstPacketDataLength;
        int headerLength;
        if (mUsesFeatureAndCommandIds)
        {
            // The data that fits after the header; this is clamped at 0 when the maximum is
            // smaller than the header.
            firstPacketDataLength = Math.min(mData.length, mMaxPacketLength - GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID);
            if (firstPacketDataLength < 0) firstPacketDataLength = 0;
            headerLength = GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
            firstPacket = new byte[GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID + firstPacketDataLength];
            // The IDs are stored as their low eight bits.
            firstPacket[1] = (byte) mFeatureId;
            firstPacket[2] = (byte) mCommandId;
        }
        else
        {
            firstPacketDataLength = Math.min(mData.length, mMaxPacketLength - GENERAL_PACKET_HEADER_LENGTH);
            if (firstPacketDataLength < 0) firstPacketDataLength = 0;
            headerLength = GENERAL_PACKET_HEADER_LENGTH;
            firstPacket = new byte[GENERAL_PACKET_HEADER_LENGTH + firstPacketDataLength];
        }
        // If using feature and command IDs, then this value represents the amount of data after the first header.
        if (mUsesFeatureAndCommandIds) firstPacket[0] = (byte) ((mData.length + 2) & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE);
        else firstPacket[0] = (byte) (mData.length & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE);
        if (firstPacketDataLength > 0)
        {
            System.arraycopy(mData, 0, firstPacket, headerLength, firstPacketDataLength);
        }
        mFirstPacket = firstPacket;

        // The data the first packet could not hold goes into continuation packets.
        int numOverflowPackets = computeExtendedPackets((mData.length - firstPacketDataLength));
        mTotalPacketCount = 1 + numOverflowPackets;

        // -1 when all data fits in the first packet.
        mContinuePacketStartIndex = firstPacketDataLength == mData.length ? -1 : firstPacketDataLength;
    }

    /**
     * Builds the first packet in extended format; the split and counting follow the same pattern
     * as the general version.
     */
    private void initFirstExtendedPacket()
    {
        byte[] firstPacket;
        int firstPacketDataLength;
        int headerLength;
        if (mUsesFeatureAndCommandIds)
        {
            // With a maximum of 20 and IDs, 20 - 4 = 16 data bytes ride in the first packet. For a
            // 50-byte payload that leaves 34 for continuation packets.
            firstPacketDataLength = Math.min(mData.length, mMaxPacketLength - EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID);
            if (firstPacketDataLength < 0) firstPacketDataLength = 0;
            headerLength = EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
            firstPacket = new byte[EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID + firstPacketDataLength];
            firstPacket[2] = (byte) mFeatureId;
            firstPacket[3] = (byte) mCommandId;
        }
        else
        {
            firstPacketDataLength = Math.min(mData.length, mMaxPacketLength - EXTENDED_PACKET_HEADER_LENGTH);
            if (firstPacketDataLength < 0) firstPacketDataLength = 0;
            headerLength = EXTENDED_PACKET_HEADER_LENGTH;
            firstPacket = new byte[EXTENDED_PACKET_HEADER_LENGTH + firstPacketDataLength];
        }

        int packetHeaderDataLength;
        // If using feature and command IDs, then this value represents the amount of data after the first header.
        if (mUsesFeatureAndCommandIds) packetHeaderDataLength = mData.length + 2;
        else packetHeaderDataLength = mData.length;

        // The top five of the 13 length bits go into byte 0. A length of 300 gives (300 & 8191) >>
        // 8 = 1.
        firstPacket[0] = (byte) ((packetHeaderDataLength & LONG_PACKET_MAX_PAYLOAD_LENGTH_VALUE) >> 8);
        // Adding 32 sets the extended format bit. Since the shifted value is at most 31, it never
        // carries into the format bits: 1 + 32 = 0x21.
        firstPacket[0] += PACKET_FORMAT_EXTENDED;
        // The low eight bits follow, which is 44 (0x2C) for a length of 300.
        firstPacket[1] = (byte) (packetHeaderDataLength & 0xFF);

        if (firstPacketDataLength > 0)
        {
            System.arraycopy(mData, 0, firstPacket, headerLength, firstPacketDataLength);
        }
        mFirstPacket = firstPacket;

        // Continuing the 50-byte example, 34 remaining bytes at 19 per continuation packet need 2
        // packets, so the total is 3.
        int numOverflowPackets = computeExtendedPackets((mData.length - firstPacketDataLength));
        mTotalPacketCount = 1 + numOverflowPackets;

        // -1 when all data fits in the first packet.
        mContinuePacketStartIndex = firstPacketDataLength == mData.length ? -1 : firstPacketDataLength;
    }

    /**
     * Builds the first packet in extended 16 format, with a three-byte header before the optional
     * IDs.
     */
    private void initFirstExtended16Packet()
    {
        byte[] firstPacket;
        int firstPacketDataLength;
        int headerLength;
        if (mUsesFeatureAndCommandIds)
        {
            firstPacketDataLength = Math.min(mData.length, mMaxPacketLength - EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID);
            if (firstPacketDataLength < 0) firstPacketDataLength = 0;
            headerLength = EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID;
            firstPacket = new byte[EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID + firstPacketDataLength];
            firstPacket[3] = (byte) mFeatureId;
            firstPacket[4] = (byte) mCommandId;
        }
        else
        {
            firstPacketDataLength = Math.min(mData.length, mMaxPacketLength - EXTENDED_16_PACKET_HEADER_LENGTH);
            if (firstPacketDataLength < 0) firstPacketDataLength = 0;
            headerLength = EXTENDED_16_PACKET_HEADER_LENGTH;
            firstPacket = new byte[EXTENDED_16_PACKET_HEADER_LENGTH + firstPacketDataLength];
        }

        long packetHeaderDataLength;
        // If using feature and command IDs, then this value represents the amount of data after the first header.
        if (mUsesFeatureAndCommandIds) packetHeaderDataLength = mData.length + 2;
        else packetHeaderDataLength = mData.length;

        // Byte 0 carries only the format marker 0x40, and the length goes in the next two bytes.
        firstPacket[0] = (byte) PACKET_FORMAT_EXTENDED_16;
        // The masks keep bits 8 to 15 and 0 to 7, so the two length bytes carry values from 0 to
        // 65535.
        firstPacket[1] = (byte) ((packetHeaderDataLength & 0xFF00) >> 8);
        firstPacket[2] = (byte) (packetHeaderDataLength & 0x00FF);

        if (firstPacketDataLength > 0)
        {
            System.arraycopy(mData, 0, firstPacket, headerLength, firstPacketDataLength);
        }
        mFirstPacket = firstPacket;

        // Continuation packets look the same in every format, so the count uses the same rule as
        // the extended case.
        int numOverflowPackets = computeExtended16Packets((mData.length - firstPacketDataLength));
        mTotalPacketCount = 1 + numOverflowPackets;

        // -1 when all data fits in the first packet.
        mContinuePacketStartIndex = firstPacketDataLength == mData.length ? -1 : firstPacketDataLength;
    }

    /**
     * Ceiling division of the leftover bytes by the continuation payload size, mMaxPacketLength -
     * 1. For 34 bytes and a maximum of 20: 34 / 19 = 1 with remainder 15, giving 2 packets. A
     * leftover of 0 gives 0. A maximum length of 1 makes the divisor zero, and the division throws
     * ArithmeticException.
     */
    private int computeExtendedPackets(int dataLength)
    {
        int result = 0;
        int maxLength = mMaxPacketLength - CONTINUATION_PACKET_HEADER_LENGTH;
        result = dataLength / maxLength;
        if (dataLength % maxLength > 0)
        {
            result++;
        }
        return result;
    }

    private int computeExtended16Packets(int dataLength)
    {
        return computeExtendedPackets(dataLength);
    }

    /**
     * Yields the prepared first packet, then slices mData from the continuation start index into
     * continuation packets. The sending order must match the decoder's counter sequence.
     */
    private class BlePacketIterator implements Iterator<byte[]>
    {
        boolean mFirstPacketSent = false;
        int mDataIndex;
        /**
         * The counter for the next continuation packet; it wraps to 0 after
         * mMaxContinuePacketCounter.
         */
        int mContinuePacketCounter = 0;
        int mMaxContinuePacketCounter;

        /**
         * A start index of -1 makes hasNext false as soon as the first packet has been handed out.
         */
        private BlePacketIterator(int dataStartIndex, boolean useOld4BitPacketCounter)
        {
            mDataIndex = dataStartIndex;
            mMaxContinuePacketCounter = useOld4BitPacketCounter ?
                    CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD :
                    CONTINUATION_PACKET_MAX_COUNTER_VALUE_NEW;
        }

        @Override
        public boolean hasNext()
        {
            // The first packet always holds at least its header, so the first call returns true.
            if (!mFirstPacketSent)
            {
                return mFirstPacket.length > 0;
            }
            else if (mDataIndex >= 0 && mDataIndex < mData.length)
            {
                // There is still payload left from mDataIndex onward.
                return true;
            }
            return false;
        }

        @Override
        public byte[] next()
        {
            byte[] nextPacket;
            if (!mFirstPacketSent)
            {
                // The flag is set before the return, so the next call moves on to continuation
                // packets.
                mFirstPacketSent = true;
                if (mFirstPacket.length > 0)
                {
                    nextPacket = mFirstPacket;
                }
                else
                {
                    nextPacket = EMPTY;
                }
            }
            else if (mDataIndex >= 0 && mDataIndex < mData.length)
            {
                // Each continuation packet takes up to mMaxPacketLength - 1 bytes; the last one
                // takes whatever remains.
                int bytesRemaining = mData.length - mDataIndex;
                int nextPacketDataSize = Math.min(mMaxPacketLength - CONTINUATION_PACKET_HEADER_LENGTH, bytesRemaining);
                byte[] packet = new byte[CONTINUATION_PACKET_HEADER_LENGTH + nextPacketDataSize];
                // The header byte is 0x80 plus the counter, so counter 3 gives 0x83.
                packet[0] = (byte) ((getNextContinuePacketCounter() + PACKET_FORMAT_CONTINUE) & 0xFF);
                System.arraycopy(mData, mDataIndex, packet, CONTINUATION_PACKET_HEADER_LENGTH, nextPacketDataSize);
                // Advancing past the slice lets hasNext turn false once mData.length is reached.
                mDataIndex += nextPacketDataSize;
                nextPacket = packet;
            }
            else
            {
                // When nothing is left, EMPTY is returned instead of throwing
                // NoSuchElementException, so callers should check hasNext.
                nextPacket = EMPTY;
            }
            return nextPacket;
        }

        /**
         * Removing elements is not supported; the call has no effect.
         */
        @Override
        public void remove()
        {
            // Not implemented
        }

        /**
         * Returns the current counter and then advances it, wrapping to 0 past the maximum. In
         * 4-bit mode the counters run 14, 15, 0, 1.
         */
        private int getNextContinuePacketCounter()
        {
            int next = mContinuePacketCounter;
            mContinuePacketCounter++;
            if (mContinuePacketCounter > mMaxContinuePacketCounter)
            {
                mContinuePacketCounter = 0;
            }
            return next;
        }
    }

    /**
     * Feed packets to addData in arrival order while expectsMoreData is true, then call decode.
     * Call reset before starting on another message.
     */
    public static class Decoder
    {
        public static final String TAG = BlePacket.class.getSimpleName() + "." + Decoder.class.getSimpleName();

        /**
         * Result codes from addData. Every code except ERROR_UNEXPECTED_PACKET for an extra packet
         * also becomes the sticky mError.
         */
        public static final int SUCCESS = 0;
        public static final int ERROR_UNEXPECTED_PACKET = 1;
        public static final int ERROR_INVALID_START_PACKET = 2;
        public static final int ERROR_INVALID_CONTINUE_PACKET = 3;
        public static final int ERROR_CONTINUE_PACKET_OUT_OF_SEQUENCE = 4;

        private final boolean mUsesFeatureAndCommandId;
        private ByteArrayOutputStream mDataStream;
        /**
         * The counter value the next continuation packet must carry.
         */
        private int mContinuationPacketCounter;
        /**
         * Payload length declared by the first packet, after removing the two ID bytes when IDs
         * are used.
         */
        private long mDataLength;
        private int mFeatureId;
        private int mCommandId;
        /**
         * Length of the first packet received; decode passes it on as the rebuilt packet's maximum
         * packet length.
         */
        private int mPacketLength;
        private boolean mFirstPacketProcessed;
        /**
         * Once not SUCCESS, every later addData call returns ERROR_UNEXPECTED_PACKET until reset.
         */
        private int mError;
        private String mDebugTag;
        /**
         * 15 or 31 depending on the counter mode; decode also uses it to tell which mode to pass
         * on.
         */
        private final int mMaxPacketCounter;

        public Decoder(boolean usesFeatureAndCommandIds, boolean use4BitPacketCounter)
        {
            this(TAG, usesFeatureAndCommandIds, use4BitPacketCounter);
        }

        public Decoder(String debugTag, boolean usesFeatureAndCommandIds, boolean use4BitPacketCounter)
        {
            mDebugTag = debugTag;
            mUsesFeatureAndCommandId = usesFeatureAndCommandIds;
            mMaxPacketCounter = use4BitPacketCounter
                    ? CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD
                    : CONTINUATION_PACKET_MAX_COUNTER_VALUE_NEW;
            reset();
        }

        /**
         * Clears all per-message state, including any stored error, so the decoder can take a new
         * first packet.
         */
        public void reset()
        {
            mDataStream = new ByteArrayOutputStream();
            mDataLength = 0;
            mFeatureId = 0;
            mCommandId = 0;
            mContinuationPacketCounter = 0;
            mPacketLength = 0;
            mFirstPacketProcessed = false;
            mContinuationPacketCounter = 0;
            mError = SUCCESS;
        }

        public int getFeatureId()
        {
            return mFeatureId;
        }

        public int getCommandId()
        {
            return mCommandId;
        }

        /**
         * The first call parses a first packet and every later call parses a continuation packet.
         * A continuation packet that arrives after the declared length is reached gets
         * ERROR_UNEXPECTED_PACKET.
         */
        public int addData(byte[] packet)
        {
            int result;
            if (mError != SUCCESS)
            {
                // Some earlier packet failed, so the message is abandoned until reset.
                result = ERROR_UNEXPECTED_PACKET;
            }
            else
            {
                if (!mFirstPacketProcessed)
                {
                    boolean firstPacketValid = parseFirstPacket(packet);
                    // Set even when the first packet is invalid, so later packets are never parsed
                    // as a new first packet.
                    mFirstPacketProcessed = true;
                    if (!firstPacketValid)
                    {
                        result = ERROR_INVALID_START_PACKET;
                        mError = result;
                    }
                    else
                    {
                        result = SUCCESS;
                    }
                }
                else
                {
                    if (expectsMoreData())
                    {
                        result = parseContinuationPacket(packet);
                    }
                    else
                    {
                        // The payload is already complete. This result is returned without being
                        // stored in mError, so decode still works.
                        result = ERROR_UNEXPECTED_PACKET;
                    }
                }
            }
            return result;
        }

        public long getExpectedDataLength()
        {
            return mDataLength;
        }

        public long getCurrentDataLength()
        {
            return mDataStream.size();
        }

        /**
         * True before any packet arrives, even for a message that will declare zero data, then
         * true only until the stream reaches the declared length.
         */
        public boolean expectsMoreData()
        {
            return !mFirstPacketProcessed || mDataStream.size() < mDataLength;
        }

        private boolean parseFirstPacket(byte[] packet)
        {
            boolean firstPacketValid;
            int packetFormat = getPacketFormat(packet);
            // A continuation packet cannot start a message.
            if (packetFormat == PACKET_FORMAT_CONTINUE)
            {
                firstPacketValid = false;
                Log.d(mDebugTag, "parseFirstPacket: ignoring continue data packet that I'm not interested in");
            }
            else
            {
                // This is recorded before validation, so it reflects the first packet even when
                // parsing fails.
                mPacketLength = packet.length;
                switch (packetFormat)
                {
                    case PACKET_FORMAT_GENERAL:
                        firstPacketValid = parseGeneralPacket(packet);
                        break;
                    case PACKET_FORMAT_EXTENDED:
                        firstPacketValid = parseExtendedPacket(packet);
                        break;
                    case PACKET_FORMAT_EXTENDED_16:
                        firstPacketValid = parseExtended16Packet(packet);
                        break;
                    default:
                        firstPacketValid = false;
                }
                if (!firstPacketValid)
                {
                    Log.d(mDebugTag, "parseFirstPacket: ignoring packet I don't understand with packet format " + packetFormat);
                    mError = ERROR_INVALID_START_PACKET;
                }
            }
            return firstPacketValid;
        }

        private boolean parseGeneralPacket(byte[] packet)
        {
            final int headerFieldLength = mUsesFeatureAndCommandId
                    ? GENERAL_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID
                    : GENERAL_PACKET_HEADER_LENGTH;
            mDataLength = 0;
            boolean valid;
            if (mUsesFeatureAndCommandId)
            {
                if (packet.length >= headerFieldLength)
                {
                    // The low five bits give the header length. With IDs, 2 is subtracted, so 0x0C
                    // means 10 data bytes.
                    mDataLength = (packet[0] & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE) - 2;
                    mFeatureId = ByteUtils.unsignedByteToInt(packet[1]);
                    mCommandId = ByteUtils.unsignedByteToInt(packet[2]);
                    valid = true;
                }
                else
                {
                    valid = false;
                }
            }
            else
            {
                if (packet.length >= headerFieldLength)
                {
                    mDataLength = packet[0] & GENERAL_PACKET_MAX_PAYLOAD_LENGTH_VALUE;
                    valid = true;
                }
                else
                {
                    valid = false;
                }
            }
            // A header length of 0 or 1 with IDs gives a negative data length and marks the packet
            // invalid.
            valid &= mDataLength >= 0;
            if (valid)
            {
                if (packet.length > headerFieldLength)
                {
                    // Every byte after the header is taken as payload. If the first packet alone
                    // carries more than the declared length, decode returns NULL because the sizes
                    // differ.
                    mDataStream.write(packet, headerFieldLength, packet.length - headerFieldLength);
                }
            }
            return valid;
        }

        private boolean parseExtendedPacket(byte[] packet)
        {
            final int headerFieldLength = mUsesFeatureAndCommandId
                    ? EXTENDED_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID
                    : EXTENDED_PACKET_HEADER_LENGTH;
            mDataLength = 0;
            boolean valid;
            if (mUsesFeatureAndCommandId)
            {
                if (packet.length >= headerFieldLength)
                {
                    // Same 13-bit layout as getPacketDataLength. With IDs, bytes 0x21 0x2C give
                    // 300 - 2 = 298.
                    mDataLength = ((packet[0] & 0x1F) << 8) + (packet[1] & 0xFF) - 2;
                    mFeatureId = ByteUtils.unsignedByteToInt(packet[2]);
                    mCommandId = ByteUtils.unsignedByteToInt(packet[3]);
                    valid = true;
                }
                else
                {
                    valid = false;
                }
            }
            else
            {
                if (packet.length >= headerFieldLength)
                {
                    mDataLength = ((packet[0] & 0x1F) << 8) + (packet[1] & 0xFF);
                    valid = true;
                }
                else
                {
                    valid = false;
                }
            }
            valid &= mDataLength >= 0;
            if (valid)
            {
                if (packet.length > headerFieldLength)
                {
                    mDataStream.write(packet, headerFieldLength, packet.length - headerFieldLength);
                }
            }
            return valid;
        }

        private boolean parseExtended16Packet(byte[] packet)
        {
            final int headerFieldLength = mUsesFeatureAndCommandId
                    ? EXTENDED_16_PACKET_HEADER_LENGTH_WITH_FEATURE_AND_COMMAND_ID
                    : EXTENDED_16_PACKET_HEADER_LENGTH;
            mDataLength = 0;
            boolean valid;
            if (mUsesFeatureAndCommandId)
            {
                if (packet.length >= headerFieldLength)
                {
                    // Bytes 1 and 2 form a 16-bit big-endian length, and the IDs sit in bytes 3
                    // and 4.
                    mDataLength = ((packet[1] & 0xFF) << 8) + (packet[2] & 0xFF) - 2;
                    mFeatureId = ByteUtils.unsignedByteToInt(packet[3]);
                    mCommandId = ByteUtils.unsignedByteToInt(packet[4]);
                    valid = true;
                }
                else
                {
                    valid = false;
                }
            }
            else
            {
                if (packet.length >= headerFieldLength)
                {
                    mDataLength = ((packet[1] & 0xFF) << 8) + (packet[2] & 0xFF);
                    valid = true;
                }
                else
                {
                    valid = false;
                }
            }
            valid &= mDataLength >= 0;
            if (valid)
            {
                if (packet.length > headerFieldLength)
                {
                    mDataStream.write(packet, headerFieldLength, packet.length - headerFieldLength);
                }
            }
            return valid;
        }

        private int parseContinuationPacket(byte[] packet)
        {
            int result;
            // Bit 7 must be set for a continuation packet.
            if ((packet[0] & PACKET_FORMAT_CONTINUE) == 0)
            {
                result = ERROR_INVALID_CONTINUE_PACKET;
                mError = result;
            }
            else
            {
                // The low five bits are compared in both counter modes. In 4-bit mode the expected
                // value never exceeds 15.
                int payloadCounter = packet[0] & 0x1F;
                int expectedCounter = mContinuationPacketCounter;

                if (payloadCounter != expectedCounter)
                {
                    result = ERROR_CONTINUE_PACKET_OUT_OF_SEQUENCE;
                    mError = result;
                }
                else
                {
                    // Advances the expected counter with the same wrap rule as the encoder's
                    // iterator, so 31 is followed by 0 in 5-bit mode.
                    mContinuationPacketCounter++;
                    if (mContinuationPacketCounter > mMaxPacketCounter)
                    {
                        // The counter wraps around; the next continuation packet starts again at 0.
                        mContinuationPacketCounter = 0;
                    }
                    // Rejects a packet that would overrun the declared length. With 50 expected
                    // and 35 held, a 20-byte packet adds 19 bytes, reaching 54, and is refused.
                    if (mDataStream.size() + (packet.length - CONTINUATION_PACKET_HEADER_LENGTH) > mDataLength)
                    {
                        result = ERROR_INVALID_CONTINUE_PACKET;
                        mError = result;
                    }
                    else
                    {
                        // Skip the counter byte
                        mDataStream.write(packet, CONTINUATION_PACKET_HEADER_LENGTH, packet.length - CONTINUATION_PACKET_HEADER_LENGTH);
                        result = SUCCESS;
                        mError = result;
                    }
                }
            }
            return result;
        }

        /**
         * Rebuilds a BlePacket from the gathered payload, reusing the first packet's length as the
         * maximum. The packet format is chosen again from those values rather than copied from the
         * received header.
         */
        public BlePacket decode()
        {
            BlePacket result;
            // An incomplete or overfull stream gives BlePacket.NULL.
            if ((mDataStream.size()) != mDataLength)
            {
                result = BlePacket.NULL;
            }
            else
            {
                // A maximum counter of 15 means the 4-bit mode, so the rebuilt packet keeps the
                // same counter width.
                if (mMaxPacketCounter == CONTINUATION_PACKET_MAX_COUNTER_VALUE_OLD)
                {
                    result = mUsesFeatureAndCommandId
                            ? new BlePacket(mDebugTag, mFeatureId, mCommandId, mPacketLength, true, mDataStream.toByteArray())
                            : new BlePacket(mDebugTag, mPacketLength, true, mDataStream.toByteArray());

                }
                else
                {
                    result = mUsesFeatureAndCommandId
                            ? new BlePacket(mDebugTag, mFeatureId, mCommandId, mPacketLength, false, mDataStream.toByteArray())
                            : new BlePacket(mDebugTag, mPacketLength, false, mDataStream.toByteArray());

                }
            }
            return result;
        }

        /**
         * Returns the bare header length for general and extended first packets, which does not
         * count ID bytes. Any other format gives -1.
         */
        public static int getFirstPacketFirstDataByteIndex(byte[] packet)
        {
            int packetStartIndex;
            switch (getPacketFormat(packet))
            {
                case PACKET_FORMAT_GENERAL:
                    packetStartIndex = GENERAL_PACKET_HEADER_LENGTH;
                    break;
                case PACKET_FORMAT_EXTENDED:
                    packetStartIndex = EXTENDED_PACKET_HEADER_LENGTH;
                    break;
                case PACKET_FORMAT_CONTINUE:
                default:
                    packetStartIndex = -1;
                    break;
            }
            return packetStartIndex;
        }
    }

    /**
     * Builder for outgoing packets; the setters return this so calls can be chained before encode.
     */
    public static class Encoder
    {
        public static final String TAG = BlePacket.class.getSimpleName() + "." + Encoder.class.getSimpleName();

        /**
         * Used as the maximum packet length, header included, unless setMaxPacketLength changes
         * it.
         */
        public static final int DEFAULT_MAX_PACKET_LENGTH_BYTES = 20;

        private final boolean mUsesFeatureAndCommandId;
        private int mFeatureId;
        private int mCommandId;
        private int mMaxPacketLength;
        private String mDebugTag = TAG;
        private byte[] mData;
        private boolean mUse4BitPacketCounter;

        public Encoder(boolean usesFeatureAndCommandId)
        {
            mUsesFeatureAndCommandId = usesFeatureAndCommandId;
            mMaxPacketLength = DEFAULT_MAX_PACKET_LENGTH_BYTES;
            mUse4BitPacketCounter = false;
        }

        public Encoder setDebugTag(String debugTag)
        {
            mDebugTag = debugTag;
            return this;
        }

        public Encoder setFeatureId(int featureId)
        {
            mFeatureId = featureId;
            return this;
        }

        public Encoder setCommandId(int commandId)
        {
            mCommandId = commandId;
            return this;
        }

        public Encoder setMaxPacketLength(int maxPacketLength)
        {
            mMaxPacketLength = maxPacketLength;
            return this;
        }

        public Encoder setData(byte[] data)
        {
            mData = data;
            return this;
        }

        public Encoder setUseOld4BitPacketCounter(boolean use4BitPacketCounter)
        {
            mUse4BitPacketCounter = use4BitPacketCounter;
            return this;
        }

        /**
         * Builds a new BlePacket from the current settings each time it is called; the settings
         * stay in place for reuse.
         */
        public BlePacket encode()
        {
            // Null data is encoded as an empty payload, which gives a header-only first packet.
            byte[] data = mData == null ? EMPTY : mData;
            BlePacket result = mUsesFeatureAndCommandId
                    ? new BlePacket(mDebugTag, mFeatureId, mCommandId, mMaxPacketLength, mUse4BitPacketCounter, data)
                    : new BlePacket(mDebugTag, mMaxPacketLength, mUse4BitPacketCounter, data);
            return result;
        }
    }
}
