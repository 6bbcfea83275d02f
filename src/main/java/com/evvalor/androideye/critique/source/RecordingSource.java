/*
 * Adapts a recording container to the MediaSource interface by reading the video URI, thumbnail
 * URI and title from the container's recording on every call, so nothing is cached here. Sources
 * built on any container report themselves as local unless a subclass overrides isLocal.
 */
package com.evvalor.androideye.critique.source;

import android.net.Uri;

import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingContainer;

public class RecordingSource implements MediaSource {

    private final RecordingContainer container;

    public RecordingSource(RecordingContainer recording) {
        this.container = recording;
    }

    public RecordingContainer getContainer() {
        return container;
    }

    @Override
    public Uri getVideoUri() {
        return container.getRecording().getUri();
    }

    @Override
    public Uri getThumbnailUri() {
        return container.getRecording().getThumbnailUri();
    }

    /**
     * Null for any container that is not a LockerRecording.
     */
    public String getLockerId() {
        return container instanceof LockerRecording
            ? ((LockerRecording)container).getLockerId()
            : null;
    }

    @Override
    public String getTitle() {
        return container.getRecording().getTitle();
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
