package com.evvalor.androideye.share;

import com.evvalor.androideye.data.Recording;

/**
 * What a recording is shared as: its id, its title and the text that goes with it.
 */
public class ShareModel
{
    public final long recordingId;
    public final String title;
    public final String description;

    public ShareModel(Recording recording)
    {
        recordingId = recording.getId();
        title = recording.getTitle();
        description = ShareText.describe(recording, "");
    }
}
