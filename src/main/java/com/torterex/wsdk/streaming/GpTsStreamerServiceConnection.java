/*
 * Narrows the bound service's streamer to the transport-stream interface.
 */
package com.torterex.wsdk.streaming;

public class GpTsStreamerServiceConnection extends GpStreamerServiceConnection {
    public ITsStreamer getTsStreamer() throws InterruptedException {
        return (ITsStreamer)getStreamer();
    }
}
