/*
 * Routes MPEG transport-stream packets in a segment to filters by PID, with subclasses deciding in
 * parse how the bytes are split up. process calls parse until the segment buffer is drained, then
 * tells the filters the segment is finished, also after a failure. parseTs hands each whole packet
 * to the filters whose PID equals the packet's, and hands the full byte range once to filters
 * registered with PID_MATCH_ALL. The filter arrays are filled at construction and reused for every
 * packet.
 */
package com.torterex.media.demux;

import android.util.Log;

import com.torterex.media.container.ts.TsParser;
import com.torterex.media.util.Segment;

import java.nio.ByteBuffer;

public abstract class BaseDemux implements IDemux {
    public static final String TAG = BaseDemux.class.getSimpleName();
    /**
     * Never contains null: missing filters become EMPTY.
     */
    private final IDemuxFilter[] mFilters;
    private final IDemuxFilter[] mMatchAllTsFilters;
    /**
     * Scratch array reused per packet, sized to the filter count, the most matches one packet can
     * have.
     */
    private final IDemuxFilter[] mMatchedPidFilters;

    public interface IParser {
        void parse(Segment segment);
    }

    public BaseDemux(IDemuxFilter[] filters) {
        mMatchedPidFilters = new IDemuxFilter[filters.length];
        mMatchAllTsFilters = new IDemuxFilter[filters.length];
        mFilters = new IDemuxFilter[filters.length];
        int matchAllCnt = 0;
        for (int ndx = 0; ndx < mFilters.length; ndx++) {
            IDemuxFilter filter = filters[ndx];
            mFilters[ndx] = (filter == null) ? IDemuxFilter.EMPTY : filter;
            // A null entry became EMPTY, whose INVALID_PID never equals PID_MATCH_ALL, so filter
            // is non-null here.
            if (mFilters[ndx].getPid() == DemuxConstants.PID_MATCH_ALL) {
                mMatchAllTsFilters[matchAllCnt++] = filter;
            }
        }
        // Pads with EMPTY so the dispatch loop needs no null checks.
        for (; matchAllCnt < mMatchAllTsFilters.length; matchAllCnt++) {
            mMatchAllTsFilters[matchAllCnt] = IDemuxFilter.EMPTY;
        }
    }

    @Override
    public void process(Segment segment) {
        try {
            while (true) {
                try {
                    if (segment.buffer().remaining() <= 0) {
                        return;
                    }
                    // parse must consume bytes from the buffer on each call, or this loop never
                    // ends.
                    parse(segment);
                } catch (Exception e) {
                    // an interrupt may be rethrown from parse without being declared
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    // Any other failure abandons the rest of the segment but still runs the finish
                    // callbacks.
                    Log.w(TAG, "process: segment id, " + segment.id(), e);
                    return;
                }
            }
        } finally {
            try {
                for (final IDemuxFilter filter : mFilters) {
                    // Once interrupted, the remaining filters are not told, since their finish
                    // callback may throw InterruptedException.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    filter.onTsBufferFinished(segment.id());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Hands each mpeg-ts transport stream packet of the segment to the filters matching its PID.
     * This method does not parse any PES or ES headers, as the mpeg-ts final payload depends on
     * the actual stream type.
     *
     * @param segment
     * @param availBytes
     */
    protected void parseTs(Segment segment, int availBytes) {
        ByteBuffer buffer = segment.buffer();
        int initialPosition = buffer.position();
        int remaining = availBytes;
        while (remaining >= TsParser.MPEG2_TS_PACKET_SIZE) {
            int pktStart = buffer.position();
            try {
                int pid = TsParser.parsePid(buffer);
                for (int ndx = 0; ndx < mMatchedPidFilters.length; ndx++) {
                    // Cleared first so filters matched by the previous packet are not called
                    // again.
                    mMatchedPidFilters[ndx] = IDemuxFilter.EMPTY;
                }
                int matchCnt = 0;
                for (final IDemuxFilter filter : mFilters) {
                    if (filter.getPid() == pid) {
                        mMatchedPidFilters[matchCnt++] = filter;
                    }
                }
                for (final IDemuxFilter filter : mMatchedPidFilters) {
                    filter.onTsBuffer(segment.id(), pktStart, TsParser.MPEG2_TS_PACKET_SIZE);
                }
            } catch (TsParser.ParseException e) {
                e.printStackTrace();
            } finally {
                // Always moves to the next packet boundary, so a packet that fails to parse is
                // skipped.
                buffer.position(pktStart + TsParser.MPEG2_TS_PACKET_SIZE);
            }
            remaining -= TsParser.MPEG2_TS_PACKET_SIZE;
        }
        // E.g. three packets plus ten bytes: three per-PID dispatches, then one call per match-all
        // filter covering all of availBytes.
        for (final IDemuxFilter filter : mMatchAllTsFilters) {
            filter.onTsBuffer(segment.id(), initialPosition, availBytes);
        }
        // Tests availBytes, not remaining, so only a call given less than one packet in total is
        // logged and skipped to the limit.
        if (availBytes > 0 && availBytes < TsParser.MPEG2_TS_PACKET_SIZE) {
            Log.w(TAG,
                    "malformed last packet segid/pos/rem, " + segment.id() + "," + buffer.position()
                    + "," + buffer.remaining());
            buffer.position(buffer.limit());
        }
    }

    protected abstract void parse(Segment segment);
}
