package com.evvalor.cloudsdk;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The cloud's dates: ISO 8601 text in UTC, e.g. "2016-03-01T17:30:00.000Z", to and from
 * milliseconds since the epoch.
 */
public class CloudDates {
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * The forms the server sends, most precise first; a numeric offset ("+02:00") is read too.
     */
    private static final String[] STRICT_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
    };

    /**
     * Also dates alone and dates with a space before the time.
     */
    private static final String[] LENIENT_FORMATS = {
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd",
    };

    /**
     * Formats the time as the cloud writes dates, in UTC.
     */
    public static String formatDate(long millis) {
        return newFormat(FORMAT).format(new Date(millis));
    }

    /**
     * Parses an ISO 8601 date-time as the server sends it. Times without a zone are UTC. Returns
     * -1 for null, blank or unreadable text.
     */
    public static long parseTimestamp(String date) {
        return parse(date, STRICT_FORMATS);
    }

    /**
     * Like parseTimestamp, but also reads a date alone ("2016-03-01") and a space in place of the
     * "T". Returns -1 when no form fits.
     */
    public static long parseLenient(String date) {
        long millis = parseTimestamp(date);
        return millis != -1 ? millis : parse(date, LENIENT_FORMATS);
    }

    private static long parse(String date, String[] formats) {
        if (date == null || date.trim().isEmpty()) {
            return -1;
        }
        String text = date.trim();
        for (String format : formats) {
            ParsePosition position = new ParsePosition(0);
            Date parsed = newFormat(format).parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) {
                return parsed.getTime();
            }
        }
        return -1;
    }

    private static SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
