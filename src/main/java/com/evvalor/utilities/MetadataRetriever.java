/*
 * Adds typed reads of media metadata keys: a null or blank value gives defaultValue, otherwise the
 * text is parsed, and a value that isn't a decimal number makes the parse throw
 * NumberFormatException.
 */
package com.evvalor.utilities;

import android.media.MediaMetadataRetriever;

public class MetadataRetriever extends MediaMetadataRetriever {

    public int extractInt(final int key, final int defaultValue) {
        int result = defaultValue;
        final String valueStr = extractMetadata(key);
        if (!StringUtils.isBlank(valueStr)) {
            result = Integer.parseInt(valueStr);
        }
        return result;
    }

    public long extractLong(final int key, final long defaultValue) {
        long result = defaultValue;
        final String valueStr = extractMetadata(key);
        if (!StringUtils.isBlank(valueStr)) {
            result = Long.parseLong(valueStr);
        }
        return result;
    }

}
