/*
 * Reads one JSON object from the stream and returns the rounded value of its top-level "dur" key.
 * It returns RESULT_FAIL when the key is absent or an IOException occurs. The reader is closed in
 * the finally block.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.util.JsonReader;

import com.torterex.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class DurationStreamingParser extends DurationParserBase {
    @Override
    public int parse(InputStream is) {
        int duration = RESULT_FAIL;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(is));
            reader.beginObject();
            while (reader.hasNext()) {
                if (KEY_DURATION.equals(reader.nextName())) {
                    // If "dur" appears more than once, the last value wins.
                    duration = parseDuration(reader.nextDouble());
                    Log.i(TAG, "duration " + duration);
                } else {
                    // Skips every other key, including nested objects or arrays.
                    reader.skipValue(); // consume
                }
            }
            reader.endObject();
            return duration;
        } catch (IOException e) {
            e.printStackTrace();
            return RESULT_FAIL;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
