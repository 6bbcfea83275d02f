/*
 * Presents a locker recording as a media source that reports itself as not local and uses its
 * video URI as its thumbnail URI.
 */
package com.evvalor.androideye.critique.source;

import android.net.Uri;

import com.evvalor.androideye.data.LockerRecording;

public class LockerRecordingSource extends RecordingSource {

    public LockerRecordingSource(LockerRecording container) {
        super(container);
    }

    @Override
    public Uri getThumbnailUri() {
        return super.getVideoUri();
    }

    @Override
    public boolean isLocal() {
        return false;
    }
}
