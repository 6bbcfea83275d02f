/*
 * Checks the shared text helpers: joining collections and arrays with a delimiter, joining while
 * dropping empty entries, splitting seconds into hours, minutes and seconds, and formatting
 * durations under each TimeFormat and under the default format.
 */
package com.torterex.common;

import static org.junit.Assert.assertEquals;

import com.torterex.common.GPTextUtil.TimeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPTextUtilTest {

    @Test
    public void joinPutsTheDelimiterOnlyBetweenItems() {
        assertEquals("1, 2, 3", GPTextUtil.join(List.of(1, 2, 3), ", "));
        assertEquals("", GPTextUtil.join(List.of(), ", "));
        assertEquals("a|b", GPTextUtil.join(new String[]{"a", "b"}, "|"));
        // Empty strings are dropped but null is kept and printed as "null", so only "" counts as
        // empty here.
        assertEquals("a,null,c", GPTextUtil.joinIgnoreEmpty(",", new Object[]{"", "a", "", null, "c"}));
    }

    @Test
    public void durationsAreSplitIntoHoursMinutesAndSecondsAndFormattedPerTimeFormat() {
        // 3725 s is 1 × 3600 + 2 × 60 + 5, giving [1, 2, 5].
        assertEquals("[1, 2, 5]", Arrays.toString(GPNumberUtil.getHhMmSs(3725)));

        assertEquals("00:01:05", GPTextUtil.getDurationString(65, TimeFormat.ALWAYS_INCLUDE_HOURS));
        assertEquals("01:05", GPTextUtil.getDurationString(65, TimeFormat.ALWAYS_INCLUDE_MINUTES));
        assertEquals("1:05", GPTextUtil.getDurationString(65, TimeFormat.ALWAYS_INCLUDE_MINUTES_ONE_ZERO));
        assertEquals("1:02:05", GPTextUtil.getDurationString(3725, TimeFormat.ALWAYS_INCLUDE_MINUTES));

        assertEquals("1:02:05", GPTextUtil.getDurationString(3725));
        assertEquals("1:05", GPTextUtil.getDurationString(65));
        // The default format drops zero leading units: 7 s keeps only the seconds after a colon,
        // and 0 s gives the empty string.
        assertEquals(":07", GPTextUtil.getDurationString(7));
        assertEquals("", GPTextUtil.getDurationString(0));
    }
}
