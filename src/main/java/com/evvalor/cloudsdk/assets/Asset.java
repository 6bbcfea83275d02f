package com.evvalor.cloudsdk.assets;

import com.evvalor.cloudsdk.CloudDates;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One named piece of content that the cloud serves to the app for a time: text (Content is the
 * text) or a file (Content is its URL), valid from Start to End.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset {
    public String AssetKey;
    public String Name;
    public String CollectionName;
    public boolean IsTextContent;
    public String Content;
    /**
     * Cloud dates (see CloudDates); either may be absent, which leaves that side open.
     */
    public String Start;
    public String End;

    /**
     * Start in milliseconds, or -1 when there is none.
     */
    @JsonIgnore
    public long getStartTime() {
        return CloudDates.parseTimestamp(Start);
    }

    /**
     * End in milliseconds, or -1 when there is none.
     */
    @JsonIgnore
    public long getEndTime() {
        return CloudDates.parseTimestamp(End);
    }

    /**
     * True when the time lies between Start and End; an absent side does not limit it.
     */
    public boolean isWithinValidTime(long millis) {
        long start = getStartTime();
        long end = getEndTime();
        return (start == -1 || millis >= start) && (end == -1 || millis <= end);
    }
}
