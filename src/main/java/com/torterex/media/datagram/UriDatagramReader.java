/*
 * Reads length-prefixed datagrams from a file URI into fixed-size slots of a caller's ByteBuffer,
 * one header plus payload per read call. read fills the header, parses it with LtpParser to get
 * the payload size, then fills the payload and moves the position one slot ahead. When a payload
 * would run past the buffer's capacity, the header is copied into mPreviousHeader and replayed at
 * the start of the next read instead of being read again from the channel. open must come before
 * read, and with looping on, the end of data rewinds the channel to its start.
 */
package com.torterex.media.datagram;

import android.net.Uri;
import android.text.TextUtils;

import com.torterex.common.Log;
import com.torterex.media.container.ltp.LtpConstants;
import com.torterex.media.container.ltp.LtpParser;
import com.torterex.media.loader.IChunkReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class UriDatagramReader implements IChunkReader {

    private static final String TAG = UriDatagramReader.class.getSimpleName();
    private final Uri mUri;
    private final int mMaxDatagramSize;
    private FileChannel mChannel;
    private final LtpParser.Header mLtpHeader = new LtpParser.Header();
    /**
     * Volatile so a value set from another thread is seen by the next read.
     */
    private volatile boolean mDoLooping;
    /**
     * Holds a header whose payload did not fit; bytes 10 and 11 double as the flag that one is
     * held.
     */
    private byte[] mPreviousHeader = new byte[LtpConstants.LTP_HEADER_SIZE];

    public UriDatagramReader(Uri uri, int maxDatagramSize) {
        mUri = uri;
        mMaxDatagramSize = maxDatagramSize;
    }

    @Override
    public void open() throws FileNotFoundException {
        // Only the file scheme opens a channel; every other scheme throws
        // IllegalArgumentException.
        if (TextUtils.equals(mUri.getScheme(), "file")) {
            mChannel = new FileInputStream(new File(mUri.getPath())).getChannel();
            resetPreviousHeader();
        } else if (TextUtils.equals(mUri.getScheme(), "android.resource")) {
            throw new IllegalArgumentException("unsupported scheme," + mUri.getScheme());
        } else {
            throw new IllegalArgumentException("unsupported scheme," + mUri.getScheme());
        }
    }

    @Override
    public void close() throws IOException {
        if (mChannel != null) {
            mChannel.close();
            // Cleared so a later read fails with IOException instead of touching a closed channel.
            mChannel = null;
        }
    }

    public void setLooping(boolean looping) {
        mDoLooping = looping;
    }

    private void resetPreviousHeader() {
        mPreviousHeader[10] = 0;
        mPreviousHeader[11] = 0;
    }

    /**
     * Big-endian 16-bit value, e.g. bytes 0x01 and 0x20 give 288; zero means no header is held.
     */
    private int getPreviousPayloadSize() {
        return ((mPreviousHeader[10] & 0xff) << 8) | (mPreviousHeader[11] & 0xff);
    }

    @Override
    public int read(ByteBuffer buf) throws IOException {
        if (mChannel == null) {
            throw new IOException("null channel");
        }
        int bufStart = buf.position();
        int oldLimit = buf.limit();
        // set only when the end of the channel is reached while looping
        boolean rewind = false;
        // set when the header is held over, so the same slot is refilled on the next call
        boolean keepSlot = false;
        try {
            // Shares content with buf but has its own position, marked at the slot start so the
            // header written through buf can be parsed and copied back from here.
            ByteBuffer byteBuf = buf.asReadOnlyBuffer();
            byteBuf.mark();
            // resume
            if (getPreviousPayloadSize() <= 0) {
                buf.limit(buf.position() + LtpConstants.LTP_HEADER_SIZE);
                while (buf.remaining() > 0) {
                    if (mChannel.read(buf) < 0) {
                        rewind = mDoLooping;
                        return 0;
                    }
                }
            } else {
                // Replays the held header; clearing its size bytes right after marks it as used.
                buf.put(mPreviousHeader);
                resetPreviousHeader();
            }
            LtpParser.parseHeader(byteBuf, mLtpHeader);
            int payloadType = mLtpHeader.payloadType;
            int payloadEnd = buf.position() + mLtpHeader.payloadSize;
            if (payloadEnd > buf.capacity()) {
                // keep the header for the next read
                byteBuf.reset();
                byteBuf.get(mPreviousHeader);
                // Steps back to the slot start; keepSlot stops the finally block from advancing
                // past it.
                buf.position(buf.position() - LtpConstants.LTP_HEADER_SIZE);
                keepSlot = true;
                return 0;
            }
            buf.limit(payloadEnd);
            while (buf.remaining() > 0) {
                if (mChannel.read(buf) < 0) {
                    rewind = mDoLooping;
                    return 0;
                }
            }
            // the buffer is advanced by one datagram slot
            return mMaxDatagramSize;
        } catch (IllegalArgumentException ex) {
            // Buffer.limit and position throw IllegalArgumentException when a header or payload
            // runs past capacity; it is reported as IOException.
            String msg = "buf pos/limit/cap," + buf.position() + "," + buf.limit() + ","
                       + buf.capacity();
            Log.w(TAG, msg);
            throw new IOException(msg, ex);
        } finally {
            buf.limit(oldLimit);
            // A looping end of data restarts the file and leaves this slot to be refilled.
            if (rewind) {
                mChannel.position(0);
                buf.position(bufStart);
            } else if (!keepSlot) {
                // Slots keep a fixed stride of mMaxDatagramSize no matter how many payload bytes
                // were read.
                buf.position(bufStart + mMaxDatagramSize);
            }
        }
    }

}
