/*
 * Holds small number helpers: parsing with a fallback value, splitting seconds into hours, minutes
 * and seconds, rounding to decimals and a three-way int compare, plus a stopwatch class that keeps
 * a running average of measured durations. The parse helpers never throw for bad or null text;
 * they return the given default instead.
 */
package com.torterex.common;

import java.util.Locale;

public class GPNumberUtil {

    /**
     * Integer.parseInt and Long.parseLong throw NumberFormatException for null as well, so null
     * input also gets the default.
     */
    public static int tryParseInt(String value, int defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static long tryParseLong(String value, long defaultVal) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static double tryParseDouble(String value, double defaultVal) {
        try {
            // Double.parseDouble throws NullPointerException for null rather than
            // NumberFormatException, which is why both are caught; the float version works the
            // same way.
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultVal;
        }
    }

    public static float tryParseFloat(String value, float defaultVal) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultVal;
        }
    }

    /** Time converters */
    public static final int TIME_IDX_HOURS = 0;
    public static final int TIME_IDX_MINUTES = 1;
    public static final int TIME_IDX_SECONDS = 2;

    /**
     * Struct to keep track and calculate a time duration between an event
     * at time moment t0 and another event at time moment t1. The duration
     * is t1-t0.
     *
     * The duration can be averaged over a defined window.
     * Address time-critical functions...(latency instrumentation)
     *
     */
    public static class TimeDuration {
        /**
         * Averages are held in microseconds, while start times and raw durations are in
         * milliseconds.
         */
        public static final int DEFAULT_WINDOW = 8;

        String mPrefix;
        long mStart;

        int mWindow;
        long mAvg;
        long mMinAvg;
        long mMaxAvg;
        int counter;

        public TimeDuration() {
            this("");
        }

        public TimeDuration(String prefix) {
            this(prefix, DEFAULT_WINDOW);
        }

        public TimeDuration(String prefix, int window) {
            mPrefix = prefix;
            mWindow = window;
            mStart = System.currentTimeMillis();
            // The average starts at 1000 µs (1 ms), so the first updates pull it from that value
            // rather than from zero.
            mAvg = 1000L; //usec
            mMinAvg = Long.MAX_VALUE;
            mMaxAvg = 0; //usec
            counter = 0;
        }

        public void start() {
            mStart = System.currentTimeMillis();
        }

        public long getStartTime(){
            return mStart;
        }

        public long getDuration() {
            long duration = System.currentTimeMillis() - mStart;
            return duration;
        }

        public long updateAverage() {
            return updateAverage(0L);
        }

        /**
         * A duration of 0 means measure now from the start time, so a real zero cannot be
         * recorded. Example with window 8, average 1000 and duration 5 ms: (7*1000 + 5000) / 8 =
         * 1500 µs.
         */
        public long updateAverage(long duration) {
            if (duration == 0) duration = getDuration();
            //running average
            mAvg = mWindow*mAvg - mAvg + duration*1000;
            mAvg /= mWindow;
            // Min and max are only tracked after the first window of updates, so the seeded 1000
            // µs start does not set them.
            if (++counter > mWindow) {
                if (mAvg < mMinAvg) mMinAvg = mAvg;
                if (mAvg > mMaxAvg) mMaxAvg = mAvg;
            }
            return mAvg;
        }

        public long getAverageDuration() {
            return mAvg;
        }

        @Override
        public String toString() {
            long duration = getDuration();
            // Microseconds are printed as milliseconds with three decimals, so 1500 prints as
            // 1.500.
            String dur = String.format(Locale.US, "%s duration %d avg %d.%03d", mPrefix, duration, mAvg/1000, mAvg%1000);
            //minmax
            if (mMaxAvg > 0) {
                dur += String.format(Locale.US, " min/max %d.%03d/%d.%03d", mMinAvg/1000, mMinAvg%1000, mMaxAvg/1000, mMaxAvg%1000);
            }
            return dur;
        }

    }//TimeDuration

    /**
     * Get values in the array [hour, minute, seconds]
     */
    public static int[] getHhMmSs(int totalSeconds) {
        // Example: 3725 seconds gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, so [1,
        // 2, 5]; negative input is returned as seconds unchanged.
        int mins = 0;
        int hours = 0;

        if(totalSeconds >= 60) {
            mins = totalSeconds/60;
            totalSeconds %= 60;
        }

        if(mins >= 60) {
            hours = mins/60;
            mins %= 60;
        }

        int[] hhmmss = new int[3];
        hhmmss[TIME_IDX_HOURS] = hours;
        hhmmss[TIME_IDX_MINUTES] = mins;
        hhmmss[TIME_IDX_SECONDS] = totalSeconds;
        return hhmmss;
    }

    /**
     * Round a double to a fixed number of decimals behind the dot.
     */
    public static double roundDecimal(double number, int decimal) {
        // Example: 3.14159 with 2 decimals becomes round(314.159) = 314, then 3.14.
        double pow = Math.pow(10, decimal);
        number = Math.round(number * pow);
        number /= pow;
        return number;
    }

    public static int compare(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

}
