package com.evvalor.utilities;

import java.io.Closeable;
import java.io.IOException;

public class Checks {

    /**
     * Closes the stream, if there is one, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
