/*
 * Base for parsers that read a media duration from a stream and return RESULT_FAIL on failure;
 * newInstance hands back the streaming JSON parser.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import java.io.InputStream;

abstract class DurationParserBase {
    public static final String TAG = DurationParserBase.class.getSimpleName();

    public static final int RESULT_FAIL = -1;
    protected static final String KEY_DURATION = "dur";

    public static DurationParserBase newInstance() {
        return new DurationStreamingParser();
    }

    public abstract int parse(InputStream is);

    protected final int parseDuration(double durationDouble) {
        // Rounds to the nearest whole number with a floor of 1: 0.4 gives 1, and 12.6 gives 13.
        return Math.max((int) Math.round(durationDouble), 1);
    }
}
