package com.evvalor.androideye.critique.source;

import android.net.Uri;

/** A video with its thumbnail and title. */
public interface MediaSource {
    Uri getVideoUri();
    Uri getThumbnailUri();
    String getTitle();
    /**
     * Among the sources here, only LockerRecordingSource returns false.
     */
    boolean isLocal();
}
