/*
 * Sentinel PID values compared against IDemuxFilter.getPid.
 */
package com.torterex.media.demux;

public class DemuxConstants {
    public static final int INVALID_PID = -1;
    public static final int PID_MATCH_ALL = -2;
}
