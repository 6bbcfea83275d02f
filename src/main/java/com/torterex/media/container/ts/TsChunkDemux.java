/*
 * Demultiplexes a segment of raw TS packets by passing all of its remaining bytes to parseTs.
 */
package com.torterex.media.container.ts;

import com.torterex.media.demux.BaseDemux;
import com.torterex.media.demux.IDemuxFilter;
import com.torterex.media.util.Segment;

public class TsChunkDemux extends BaseDemux {
	public TsChunkDemux(IDemuxFilter[] filters) {
		super(filters);
	}

	@Override
	protected void parse(Segment segment) {
		parseTs(segment, segment.buffer().remaining());
	}
}
