package com.google.android.exoplayer.mp4.video;

import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.mp4.Track;

import java.lang.reflect.Field;

/**
 * Reads the video track's sample table out of the extractor's private fields. Each field name must
 * match the extractor's own field names, or NoSuchFieldException is thrown.
 */
class c {

    private final Mp4Extractor a;


    public c(Mp4Extractor extractor) {
        this.a = extractor;
    }

    Mp4TrackSampleTable a() throws IllegalAccessException, NoSuchFieldException {
        Object[] tracks = b();
        Object videoTrack = a(tracks);
        return b(videoTrack);
    }

    private Object[] b() throws IllegalAccessException, NoSuchFieldException {
        return (Object[]) a(a, "tracks");
    }

    /**
     * Returns the first track whose type equals Track.TYPE_vide. An empty array or no match throws.
     */
    private Object a(Object[] tracks) throws IllegalAccessException, NoSuchFieldException {
        for (Object track : tracks) {
            if (a(track)) {
                return track;
            }
        }
        throw new RuntimeException("Could not find a Video Mp4Track");
    }

    private boolean a(Object track) throws IllegalAccessException, NoSuchFieldException {
        Track trackInfo = (Track) a(track, "track");
        return trackInfo.type == Track.TYPE_vide;
    }

    private Mp4TrackSampleTable b(Object track) throws IllegalAccessException, NoSuchFieldException {
        Object sampleTable = a(track, "sampleTable");
        return c(sampleTable);
    }

    private Mp4TrackSampleTable c(Object sampleTable) throws IllegalAccessException, NoSuchFieldException {
        // Setters are overloaded by parameter type, so the cast picks the field: b(long[]) sets
        // timestamps, a(long[]) offsets.
        return new Mp4TrackSampleTable.a_2()
                .b((long[]) a(sampleTable, "timestampsUs"))
                .b((int[]) a(sampleTable, "flags"))
                .a((long[]) a(sampleTable, "offsets"))
                .b((Integer) a(sampleTable, "maximumSize"))
                .a((Integer) a(sampleTable, "sampleCount"))
                .a((int[]) a(sampleTable, "sizes"))
                .a();
    }

    // Reads a private field by reflection.
    private <T> T a(Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong field type fails with ClassCastException at the
        // caller's cast.
        return (T) field.get(target);
    }


}
