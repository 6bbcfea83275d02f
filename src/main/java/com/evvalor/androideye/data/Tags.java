package com.evvalor.androideye.data;

import android.content.Context;

import com.evvalor.utilities.Resolution;

import java.util.Arrays;
import java.util.List;

/**
 * Tag labels the app itself gives recordings, and the two labels that stand for a kind of
 * recording rather than a tag.
 */
public class Tags {
    public static final String EXPORTED = "exported";
    public static final String IMPORTED = "imported";
    /**
     * Given to a critique made from two or more recordings.
     */
    public static final String MULTI_SOURCE = "side by side";
    public static final String HD = "HD";
    public static final String SD = "SD";
    public static final String FPS_30 = "30 fps";
    public static final String FPS_60 = "60 fps";
    public static final String FPS_120 = "120 fps";
    public static final String FPS_240 = "240 fps";

    /**
     * As a tag filter of LocalVideosProvider, selects the critiques (Type 2).
     */
    public static final String ANY = "critiques";
    /**
     * As a tag filter of LocalVideosProvider, selects the footage (Type 1).
     */
    public static final String PERSONAL = "footage";

    /**
     * The kind labels offered after the stored labels.
     */
    public static final String DEFAULT_LABEL = ANY;
    public static final String EXTRA_LABEL = PERSONAL;

    private static final List<String> RESERVED = Arrays.asList(
            EXPORTED, IMPORTED, MULTI_SOURCE, HD, SD, FPS_30, FPS_60, FPS_120, FPS_240, ANY, PERSONAL);

    /**
     * True for the labels the app manages; the user does not pick them.
     */
    public static boolean isReserved(String label) {
        for (String reserved : RESERVED) {
            if (reserved.equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives a recording whose file has just come in its quality tag: HD when the shorter side is
     * at least 720 pixels, SD otherwise. A file that cannot be read gets none.
     */
    public static void update(Context context, Recording recording) {
        final Resolution resolution = recording.getResolution(context);
        if (resolution != null) {
            Recording.addTag(context, recording.getId(),
                    Math.min(resolution.getWidth(), resolution.getHeight()) >= 720 ? HD : SD);
        }
    }
}
