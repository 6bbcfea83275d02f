package com.evvalor.utilities;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats times for display.
 */
public class DateFormatter {

    /**
     * A duration as minutes and seconds, e.g. 65,000 ms is "1:05"; from an hour on the hours lead,
     * e.g. "1:01:05". Negative durations show as 0:00.
     */
    public static String formatMillis(final int millis) {
        final long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millis));
        final long hours = totalSeconds / 3600;
        final long minutes = (totalSeconds / 60) % 60;
        final long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A cloud date (see CloudDates) as a date in the user's format, e.g. "Mar 1, 2016"; text that
     * is not a cloud date comes back as it is, null as "".
     */
    public static String formatDate(final String cloudDate) {
        final long millis = com.evvalor.cloudsdk.CloudDates.parseLenient(cloudDate);
        if (millis == -1) {
            return cloudDate == null ? "" : cloudDate;
        }
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(millis));
    }

    /**
     * A time as a date in the device's short date format.
     */
    public static String formatDate(final android.content.Context context, final long millis) {
        return android.text.format.DateFormat.getDateFormat(context).format(new java.util.Date(millis));
    }

    private DateFormatter() {
    }
}
