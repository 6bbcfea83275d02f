/*
 * Binds to StreamPlayerService through the synchronous base connection and returns the streamer
 * from the service's local binder.
 */
package com.torterex.wsdk.streaming;

import com.torterex.common.SynchronousServiceConnection;
import com.torterex.wsdk.service.streaming.StreamPlayerService;

public class GpStreamerServiceConnection extends SynchronousServiceConnection<StreamPlayerService, StreamPlayerService.LocalBinder> {
    public GpStreamerServiceConnection() {
        super(StreamPlayerService.class);
    }

    public IStreamer getStreamer() throws InterruptedException {
        // getBinder may throw InterruptedException, which is passed on to the caller.
        return getBinder().getStreamer();
    }
}
