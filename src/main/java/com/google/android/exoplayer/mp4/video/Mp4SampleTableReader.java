package com.google.android.exoplayer.mp4.video;

import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.mp4.Track;

import java.lang.reflect.Field;

/**
 * Reads the video track's sample table out of the extractor's private fields. Each field name must
 * match the extractor's own field names, or NoSuchFieldException is thrown.
 */
class Mp4SampleTableReader {

    private final Mp4Extractor extractor;


    public Mp4SampleTableReader(Mp4Extractor extractor) {
        this.extractor = extractor;
    }

    Mp4TrackSampleTable readVideoSampleTable() throws IllegalAccessException, NoSuchFieldException {
        Object[] tracks = getTracks();
        Object videoTrack = findVideoTrack(tracks);
        return getSampleTable(videoTrack);
    }

    private Object[] getTracks() throws IllegalAccessException, NoSuchFieldException {
        return (Object[]) getField(extractor, "tracks");
    }

    /**
     * Returns the first track whose type equals Track.TYPE_vide. An empty array or no match throws.
     */
    private Object findVideoTrack(Object[] tracks) throws IllegalAccessException, NoSuchFieldException {
        for (Object track : tracks) {
            if (isVideoTrack(track)) {
                return track;
            }
        }
        throw new RuntimeException("Could not find a Video Mp4Track");
    }

    private boolean isVideoTrack(Object track) throws IllegalAccessException, NoSuchFieldException {
        Track trackInfo = (Track) getField(track, "track");
        return trackInfo.type == Track.TYPE_vide;
    }

    private Mp4TrackSampleTable getSampleTable(Object track) throws IllegalAccessException, NoSuchFieldException {
        Object sampleTable = getField(track, "sampleTable");
        return copySampleTable(sampleTable);
    }

    private Mp4TrackSampleTable copySampleTable(Object sampleTable) throws IllegalAccessException, NoSuchFieldException {
        return new Mp4TrackSampleTable.Builder()
                .setTimestampsUs(getField(sampleTable, "timestampsUs"))
                .setFlags(getField(sampleTable, "flags"))
                .setOffsets(getField(sampleTable, "offsets"))
                .setMaximumSize(getField(sampleTable, "maximumSize"))
                .setSampleCount(getField(sampleTable, "sampleCount"))
                .setSizes(getField(sampleTable, "sizes"))
                .build();
    }

    // Reads a private field by reflection.
    private <T> T getField(Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong field type fails with ClassCastException at the
        // caller.
        return (T) field.get(target);
    }


}
