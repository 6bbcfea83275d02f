/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Selects a decoder for a MIME type. */
public interface MediaCodecSelector {

    /** Picks the first decoder of the platform that supports the MIME type. */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
        @Override
        public String getDecoderName(String mimeType) {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return info.getName();
                    }
                }
            }
            return null;
        }
    };

    /** Returns the name of the decoder to use for the MIME type, or null if there is none. */
    String getDecoderName(String mimeType);
}
