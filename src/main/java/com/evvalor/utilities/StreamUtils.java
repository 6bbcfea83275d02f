package com.evvalor.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class StreamUtils {
    /**
     * A separator is appended after every line, including the last. Input endings of \n, \r\n or
     * \r all become this platform separator.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Read a gzipped stream into a String.
     *
     * @param stream The stream that will be gunzipped and converted to a string.
     * @return The uncompressed contents as a string.
     * @throws IOException if the stream is not valid gzip data or cannot be read.
     */
    public static String readGzipString(final InputStream stream) throws IOException {
        // The constructor reads the gzip header immediately, so non-gzip data fails here with an
        // IOException.
        final GZIPInputStream gZIPInputStream = new GZIPInputStream(stream);
        return readString(gZIPInputStream);
    }

    /**
     * Read an InputStream line by line into a String.
     *
     * @param stream The stream that will be converted into a string.
     * @return The contents of the stream as a string.
     * @throws IOException if the stream cannot be read.
     */
    public static String readString(final InputStream stream) throws IOException {
        final StringBuilder contentBuilder = new StringBuilder();
        // No charset is given, so the platform default is used. The caller keeps the stream; it is
        // read to the end but not closed.
        final InputStreamReader inputStreamReader = new InputStreamReader(stream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            contentBuilder.append(line);
            contentBuilder.append(LINE_SEPARATOR);
        }
        final String decodedString = contentBuilder.toString();
        return decodedString;
    }
}
