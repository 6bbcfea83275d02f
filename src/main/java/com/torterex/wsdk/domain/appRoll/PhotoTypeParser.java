/*
 * Reads a JSON object from a stream, looks inside its "exif" object for a "MakerNote" hex string,
 * and turns the first byte of that string into a PhotoType. The type is passed to a
 * caller-supplied factory, which builds the value parse returns. The type is also stored so
 * getPhotoType can report it after parse. A read error is printed, parse then returns null, and
 * the reader is closed whenever it was opened.
 */
package com.torterex.wsdk.domain.appRoll;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Create media using the media factory based on the maker note
 */
class PhotoTypeParser {
    public static final String TAG = PhotoTypeParser.class.getSimpleName();

    protected static final String KEY_MAKER_NOTE = "MakerNote";
    protected static final String KEY_EXIF = "exif";

    /**
     * Null until a parse reads the whole outer object without an IOException; it is not updated
     * when parse fails.
     */
    private PhotoType mPhotoType;

    public interface MediaFactory<T> {
        T createMedia(PhotoType type);
    }

    public enum PhotoType {
        NONE(0),
        NORMAL(13),
        PES(10),
        SPS(11),
        BURST(9);

        private final int mType;

        PhotoType(int type) {
            mType = type;
        }

        /**
         * Linear search of the constants; an unknown code falls back to NONE, e.g. 13 gives
         * NORMAL, 12 gives NONE.
         */
        public static PhotoType fromValue(int type) {
            for (PhotoType photoType : PhotoType.values()) {
                if (photoType.getType() == type) {
                    return photoType;
                }
            }
            return NONE;
        }

        public int getType() {
            return mType;
        }
    }

    public <TData> TData parse(InputStream inStream, MediaFactory<TData> factory) {

        JsonReader reader = null;
        // Stays NONE when the stream has no exif object or no MakerNote in it.
        PhotoType photoType = PhotoType.NONE;

        TData newMedia = null;
        try {
            reader = new JsonReader(new InputStreamReader(inStream));

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (KEY_EXIF.equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if (KEY_MAKER_NOTE.equals(name)) {
                            String data = reader.nextString();
                            // If MakerNote occurs more than once, the last value read wins.
                            photoType = parseMakerNote(data);
                        } else {
                            // Other exif entries are read with nextString rather than skipValue,
                            // so they are expected to be scalar values.
                            reader.nextString();
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            mPhotoType = photoType;
            newMedia = factory.createMedia(photoType);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    //do nothing
                }
            }
        }

        return newMedia;
    }

    public PhotoType getPhotoType() {
        return mPhotoType;
    }

    private PhotoType parseMakerNote(final String makerNote) {
        // Only the first decoded byte counts: "0B..." gives 11 and SPS. The byte is signed, so
        // first pairs 80 to FF give negative codes and NONE. An empty string gives an empty array,
        // and indexing [0] throws.
        return PhotoType.fromValue(hexStringToByteArray(makerNote)[0]);
    }

    private static byte[] hexStringToByteArray(final String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits becomes one byte, with the high digit shifted left by 4:
            // "1a" gives 1*16+10 = 26. With an odd length, charAt(i+1) runs past the end on the
            // last pair.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
