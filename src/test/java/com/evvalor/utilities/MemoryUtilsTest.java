/*
 * Tests MemoryUtils' size formatting and its MemoryMonitor, using Robolectric's ShadowStatFs to
 * set the free space at a path and the main Looper to run the monitor's checks. The monitor is
 * given thresholds and a callback; after start() it reports the level the free space falls in, and
 * after that only changes of level, until stop().
 */
package com.evvalor.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evvalor.utilities.MemoryUtils.MemoryMonitor;
import com.evvalor.utilities.MemoryUtils.Threshold;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilsTest {
    private static final String PATH = "/sdcard";
    private static final long MB = 1024 * 1024;

    @Test
    public void bytesAreShownInGigabytesFromOneGigabyteAndInMegabytesBelow() {
        Context context = RuntimeEnvironment.getApplication();
        // At 1024 MB and above the value is shown in GB with one decimal, so 1536 MB is 1.5 GB and
        // exactly 1024 MB is 1.0 GB; below that it is shown in whole MB.
        assertEquals("1.5 GB", MemoryUtils.formatBytes(context, 1536 * MB));
        assertEquals("1.0 GB", MemoryUtils.formatBytes(context, 1024 * MB));
        assertEquals("500 MB", MemoryUtils.formatBytes(context, 500 * MB));
    }

    private static void setAvailableMegabytes(long megabytes) {
        // Converts megabytes into a number of StatFs blocks and sets total, free and available to
        // that same count; the int cast holds for the small sizes used here.
        int blocks = (int) (megabytes * MB / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(PATH, blocks, blocks, blocks);
    }

    @Test
    public void monitorReportsOnlyChangesOfTheLevelTheFreeSpaceFallsIn() {
        List<String> changes = new ArrayList<>();
        // The thresholds read as: under 100 MB free is level 2, under 500 MB is level 1, and
        // otherwise level 0, as the 80, 300 and 600 MB steps below show.
        MemoryMonitor monitor = new MemoryMonitor((level, megabytes) -> changes.add(level + ":" + megabytes),
                PATH, new Threshold(100, 2), new Threshold(500, 1));

        setAvailableMegabytes(80);
        monitor.start();
        // The first check runs on the main Looper, so idling it delivers the starting level 2 at
        // 80 MB.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("2:80"), changes);

        setAvailableMegabytes(90);
        // At 90 MB the level is still 2, so no callback follows; each second of idling lets a
        // check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        setAvailableMegabytes(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        setAvailableMegabytes(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("2:80", "1:300", "0:600"), changes);

        monitor.stop();
        setAvailableMegabytes(10);
        // After stop() no check runs, even over five seconds and with only 10 MB left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, changes.size());
    }
}
