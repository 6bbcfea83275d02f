/*
 * Callbacks a demuxer uses to route transport-stream byte ranges by PID, signal that a segment is
 * finished, and let a consumer pull samples.
 */
package com.torterex.media.demux;

import android.util.Log;

public interface IDemuxFilter {
    int getPid();

    void onTsBuffer(int bufferId, int offset, int size);

    void onTsBufferFinished(int bufferId) throws InterruptedException;

    void processSample() throws InterruptedException;

    /**
     * Returns INVALID_PID so it matches no packet; BaseDemux fills unused slots with it to avoid
     * null checks, and its finish callback only logs a warning.
     */
    public IDemuxFilter EMPTY = new IDemuxFilter() {
        @Override
        public int getPid() {
            return DemuxConstants.INVALID_PID;
        }

        @Override
        public void onTsBuffer(int bufferId, int offset, int size) {
        }

        @Override
        public void onTsBufferFinished(int bufferId) {
            Log.w("IDemuxFilter", "onTsBufferFinished: EMPTY");
        }

        @Override
        public void processSample() {
        }
    };
}
