/*
 * Demuxes one PID: for each transport packet it parses the TS and PES headers and queues a
 * CopyDescriptor naming the elementary-stream bytes, start flag and presentation time within the
 * segment. When a segment ends, its release pill is queued behind those descriptors, and
 * processSample, called from a consumer, hands descriptors to the sample extractor and releases
 * pills in queue order. The bounded queue is the only link between the producing and consuming
 * sides, and put blocks while it is full.
 */
package com.torterex.media.demux;

import android.util.Log;

import com.torterex.media.container.ts.PesHeader;
import com.torterex.media.container.ts.PesParser;
import com.torterex.media.container.ts.TsHeader;
import com.torterex.media.container.ts.TsParser;
import com.torterex.media.loader.ISampleExtractor;
import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.RefCountedBufferDescriptor;
import com.torterex.media.util.Segment;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class DemuxFilter implements IDemuxFilter {
    public static final String TAG = DemuxFilter.class.getSimpleName();
    private static final int PES_HEADER_FIELD_OFFSET_PTS_FLAG = 7;
    private final int mPid;

    /**
     * -1 until the first counter has been seen.
     */
    private int mContinuityCounter = -1;

    /**
     * Indexed by segment id, like mBuffers.
     */
    private final RefCountedBufferDescriptor[] mReleasePills;

    private final Segment[] mBuffers;
    /**
     * Holds at most 300 entries; producers block in put until processSample frees space.
     */
    private final BlockingQueue<CopyDescriptor> mCopyQueue =
            new ArrayBlockingQueue<>(300);

    /**
     * Overwritten by each parsed packet.
     */
    private final TsHeader mTsHeader = new TsHeader();
    private final PesHeader mPesHeader = new PesHeader();

    private final ISampleExtractor mSampleExtractor;

    public DemuxFilter(int pid, ISampleExtractor sampleExtractor, Segment[] buffers,
            RefCountedBufferDescriptor[] releasePills) {
        mPid = pid;
        mSampleExtractor = sampleExtractor;
        mBuffers = buffers;
        mReleasePills = releasePills;
    }

    @Override
    public int getPid() {
        return mPid;
    }

    @Override
    public void onTsBuffer(int bufferId, int offset, int size) {
        parseTs(bufferId, offset, size);
    }

    @Override
    public void onTsBufferFinished(int bufferId) throws InterruptedException {
        // Queued after the segment's descriptors, so the consumer releases the segment only once
        // those have been taken.
        mCopyQueue.put(mReleasePills[bufferId]);
    }

    @Override
    public void processSample() throws InterruptedException {
        CopyDescriptor desc = mCopyQueue.peek();
        // Releases pills waiting at the head without passing them to the extractor.
        while (desc != null && desc.isReleasePill()) {
            desc = mCopyQueue.take();
            desc.release();
            desc = mCopyQueue.peek();
        }
        boolean consumed = false;
        // Stops when the extractor accepts one descriptor, a pill is reached, or 5 ms pass with
        // nothing queued; a descriptor the extractor rejects is already removed and is not
        // retried.
        while (!consumed && (desc = mCopyQueue.poll(5, TimeUnit.MILLISECONDS)) != null) {
            if (desc.isReleasePill()) {
                desc.release();
                break;
            }
            consumed = mSampleExtractor.write(desc);
        }
    }

    /**
     * Checks that the counter follows the previous one, wrapping to 0 after 15.
     *
     * @param cc
     * @return false if a counter value was skipped
     */
    public boolean checkContinuityCounter(int cc) {
        // E.g. stored 15 expects 0 next; stored 3 with cc 5 returns false and keeps 5, so the next
        // check follows the new value.
        if (mContinuityCounter != -1) {
            if (++mContinuityCounter > 15) {
                mContinuityCounter = 0;
            }
            // continuity check
            if (mContinuityCounter != cc) {
                mContinuityCounter = cc;
                return false;
            }
        }
        mContinuityCounter = cc;
        return true;
    }

    private void parseTs(int segmentId, int offset, int size) {
        try {
            final ByteBuffer buffer = mBuffers[segmentId].buffer();
            // The limit keeps the header parsers from reading past the given range; a range past
            // capacity throws and is only logged.
            buffer.limit(offset + size);
            buffer.position(offset);
            int availBytes = size;
            while (availBytes >= TsParser.MPEG2_TS_PACKET_SIZE) {
                int pktStart = buffer.position();
                parseTsPacket(segmentId, buffer);
                // Repositions from the packet start, so header parsing may leave the position
                // anywhere.
                buffer.position(pktStart + TsParser.MPEG2_TS_PACKET_SIZE);
                availBytes -= TsParser.MPEG2_TS_PACKET_SIZE;
            }
            if (availBytes > 0) {
                Log.w(TAG, "malformed last packet segid/pos/rem, " + segmentId + ","
                           + buffer.position() + "," + buffer.remaining());
                buffer.position(buffer.limit());
            }
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "parseTs", ex);
        }
    }

    private void parseTsPacket(int segmentId, ByteBuffer buffer) {
        try {
            TsParser.parseHeader(buffer, mTsHeader);
            if (mTsHeader.hasPes) {
                PesParser.parseHeader(buffer, mTsHeader.pesSize, mTsHeader.startIndicator,
                                      mPesHeader);
                // PTS runs at 90 kHz; e.g. 90000 gives 1000000 microseconds, and multiplying
                // before dividing keeps microsecond precision.
                long presentationTimeUs = mPesHeader.pts * 1000L / 90L;
                CopyDescriptor copyDesc = new CopyDescriptor(segmentId, mPesHeader.esStart,
                                                             mPesHeader.esSize,
                                                             mTsHeader.startIndicator,
                                                             presentationTimeUs);
                feedCopyDescriptor(copyDesc);
            }
        } catch (InterruptedException | TsParser.ParseException | PesParser.ParseException e) {
            // The interrupt flag is restored so the caller can see it; this packet's descriptor is
            // dropped.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
    }

    private void feedCopyDescriptor(CopyDescriptor copyDesc) throws InterruptedException {
        // Blocks while 300 entries are waiting.
        mCopyQueue.put(copyDesc);
    }
}
