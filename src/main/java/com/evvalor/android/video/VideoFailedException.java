package com.evvalor.android.video;

/**
 * A video could not be opened or read.
 */
public class VideoFailedException extends Exception {

    public VideoFailedException(String message) {
        super(message);
    }

    public VideoFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
