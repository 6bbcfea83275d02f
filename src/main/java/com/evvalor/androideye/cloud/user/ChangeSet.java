package com.evvalor.androideye.cloud.user;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.cloudsdk.transport.Request;

import java.util.Map;

/**
 * The changes to a locker since a time, as the server lists them, with the server's time of the
 * answer (to ask for the next changes since).
 */
public class ChangeSet {
    /**
     * The response header in which the server sends its time, in milliseconds.
     */
    public static final String TIMESTAMP_HEADER = "X-Server-Timestamp";

    public final Long timestamp;
    /**
     * Cloud id to the changed item, or to null for an item removed on the server.
     */
    public final Map<String, VideoItem> changes;

    public ChangeSet(Long timestamp, Map<String, VideoItem> changes) {
        this.timestamp = timestamp;
        this.changes = changes;
    }

    /**
     * The server's time of an executed request's answer, or null when it sent none.
     */
    public static Long readTimestamp(Request request) {
        String value = request.getHeader(TIMESTAMP_HEADER);
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
