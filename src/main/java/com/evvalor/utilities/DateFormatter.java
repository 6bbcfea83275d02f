package com.evvalor.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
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
     * A moment as a date in the user's date format, e.g. "12/31/2024".
     */
    public static String formatDate(final Context context, final long millis) {
        return DateFormat.getDateFormat(context).format(new Date(millis));
    }

    /**
     * When a cloud video was shared, from its cloud date: relative while recent ("5 minutes ago",
     * "Yesterday"), else the date. Empty for a missing or unreadable date.
     */
    public static CharSequence formatShareDate(final String cloudDate) {
        final long millis = com.evvalor.cloudsdk.CloudDates.parseTimestamp(cloudDate);
        if (millis < 0) {
            return "";
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * A title for a video that has none, from its cloud date, e.g. "2016-03-01 17:30" (in the
     * device's time zone). Empty for a missing or unreadable date.
     */
    public static String formatTitle(final String cloudDate) {
        final long millis = com.evvalor.cloudsdk.CloudDates.parseTimestamp(cloudDate);
        if (millis < 0) {
            return "";
        }
        return DateFormat.format("yyyy-MM-dd HH:mm", new Date(millis)).toString();
    }

    private DateFormatter() {
    }
}
