/*
 * Deprecated, package-private demux that parses all remaining bytes of a segment as TS, taking
 * DemuxFilter in place of IDemuxFilter.
 */
package com.torterex.media.container.ts;

import com.torterex.media.demux.BaseDemux;
import com.torterex.media.demux.DemuxFilter;
import com.torterex.media.util.Segment;

@Deprecated
class TsSegmentDemux extends BaseDemux {
	TsSegmentDemux(DemuxFilter[] filters) {
		super(filters);
	}

	@Override
	protected void parse(Segment segment) {
		parseTs(segment, segment.buffer().remaining());
	}
}
