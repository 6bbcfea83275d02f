/*
 * Contract for a demuxer that consumes one segment per process call.
 */
package com.torterex.media.demux;

import com.torterex.media.util.Segment;

public interface IDemux {
    void process(Segment segment);
}
