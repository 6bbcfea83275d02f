package com.evvalor.androideye.data;

/**
 * Stores with a recording what its upload describes of it and that is read from the video file:
 * the video's length. A recording that has it stored already is left as it is.
 */
public class MetadataWriter {

    public void write(Recording recording) {
        if (recording != null && recording.getMetadata("duration", null) == null) {
            final long duration = recording.getMediaDuration();
            if (duration > 0) {
                recording.setDuration(duration);
            }
        }
    }
}
