/*
 * Reports free space on the file system holding a path and watches it: MemoryMonitor, an Android
 * Handler, polls getAvailableBytes on its own message loop, maps free megabytes to a level through
 * a sorted set of Threshold values and tells a LevelListener when the level changes.
 */
package com.evvalor.utilities;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.evvalor.apps.coachseye.free.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

/**
 * {@link StatFs} related utilities
 */
public class MemoryUtils {

    public static long getAvailableBytes(final String path) {
        long bytesAvailable;
        try {
            final StatFs stat = new StatFs(path);

            // Older releases multiply blocks by block size, casting to long first so the int
            // product can't overflow: 3,000,000 blocks of 4096 bytes is about 12.3 GB, beyond int
            // range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = stat.getAvailableBytes();
            }
            else {
                bytesAvailable = ((long) stat.getAvailableBlocks() * stat.getBlockSize());
            }
        }

        /**
         * Invalid path: report nothing available
         */
        catch (final IllegalArgumentException e) {
            return 0;

        }
        return bytesAvailable;
    }

    public static class MemoryMonitor extends Handler {
        private static final int MSG_POLL = 0;
        private final String path;
        private final LevelListener listener;
        private final TreeSet<Threshold> thresholds;
        private long intervalMs;
        private int currentLevel;
        private boolean running;

        public MemoryMonitor(final LevelListener listener, final String path, final Threshold... thresholds) {
            this.thresholds = new TreeSet<Threshold>();
            this.intervalMs = 1000L;
            this.currentLevel = 0;
            this.path = path;
            // Sentinel added before the caller's thresholds so ceiling() always finds an entry; a
            // caller threshold with the same minMegabytes compares as a duplicate and is dropped.
            this.thresholds.add(new Threshold(Long.MAX_VALUE, 0));
            this.thresholds.addAll(Arrays.asList(thresholds));
            this.listener = listener;
        }

        @Override
        public void handleMessage(final Message msg) {
            if ((msg.what != MSG_POLL) || !this.running) {
                return;
            }

            // Thresholds are compared against megabytes, so minMegabytes values must be given in MB.
            // The listener's megabytes argument is also in MB.
            final long availableMB = MemoryUnit.BYTES.toMegabytes(getAvailableBytes(this.path));
            DebugLogger.logDebugIfEnabled(this, "%dMB available", availableMB);

            // Picks the threshold with the smallest minMegabytes not below availableMB: with (100,
            // level 2) and (500, level 1), 300 MB gives level 1, 50 MB gives 2 and 800 MB reaches
            // the sentinel's 0.
            final Threshold threshold = this.thresholds.ceiling(new Threshold(availableMB, 0));

            // currentLevel starts at 0, so the listener first hears of a nonzero level.
            if (threshold.level != this.currentLevel) {
                this.currentLevel = threshold.level;
                this.listener.onLevelChanged(this.currentLevel, availableMB);
            }

            // Each pass queues the next, so polling repeats every intervalMs until stop().
            this.sendEmptyMessageDelayed(MSG_POLL, this.intervalMs);
        }

        public void start() {
            // A poll already queued is not doubled, so calling start twice runs one loop.
            if (!this.hasMessages(MSG_POLL)) {
                this.sendEmptyMessage(MSG_POLL);
            }
            this.running = true;
        }

        public void stop() {
            this.running = false;
            this.removeMessages(MSG_POLL);
        }

        public boolean isRunning() {
            return this.running;
        }
    }

    public static class Threshold implements Comparable {
        public final long minMegabytes;
        public final int level;

        public Threshold(final long minMegabytes, final int level) {
            this.minMegabytes = minMegabytes;
            this.level = level;
        }

        @SuppressWarnings("unchecked")
        @Override
        public int compareTo(final Object another) {
            return this.compareToThreshold((Threshold)another);
        }

        public final int compareToThreshold(final Threshold another) {
            // minMegabytes must not be negative, since subtracting from the Long.MAX_VALUE sentinel
            // would then overflow and flip the sign.
            return Long.signum(this.minMegabytes - another.minMegabytes);
        }
    }

    public interface LevelListener {
        void onLevelChanged(int newLevel, long megabytes);
    }

    /**
     * Uses 1024-based units: 1,610,612,736 bytes is 1.5 and goes to format_gb, while 524,288,000
     * bytes is under 1 GB and formats 500.0 with format_mb; Locale.US fixes the decimal separator.
     */
    public static String formatBytes(final Context context, final long bytes) {
        final double gb = bytes / Math.pow(1024, 3);
        if (gb >= 1) {
            return String.format(Locale.US, context.getString(R.string.format_gb), gb);
        }

        final double mb = bytes / Math.pow(1024, 2);
        return String.format(Locale.US, context.getString(R.string.format_mb), mb);
    }
}
