/*
 * Checks TimeUtil's parsing and formatting of "yyyy-MM-dd HH:mm:ss" style strings. Partial times
 * are padded, other formats fall back to "" or 0, differences are computed in a chosen unit, and
 * offsets are added across a leap day. The current-time and display-time cases depend on today's
 * date.
 */
package com.talvifen.library.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void partialTimesArePadded() {
        // A date alone is padded with a zero time and a ".00" fraction. A time without seconds
        // gets ":00.00".
        assertEquals("2024-01-02 00:00:00.00", TimeUtil.getFormatTimestamp("2024-01-02"));
        assertEquals("2024-01-02 08:30:00.00", TimeUtil.getFormatTimestamp("2024-01-02 08:30"));
        assertEquals("", TimeUtil.getFormatTimestamp("null"));
        assertEquals(TimeUtil.getTimeMillis("2024-01-02 08:30:00"),
                TimeUtil.stringTimeToLongTime("2024-01-02 08:30:00"));
        // Empty input and a slash-separated date both give 0 rather than throwing.
        assertEquals(0L, TimeUtil.stringTimeToLongTime(""));
        assertEquals(0L, TimeUtil.stringTimeToLongTime("02/01/2024"));
        assertEquals("2024-01-02", TimeUtil.getDayStrFromTime("2024-01-02 08:30:00"));
        assertEquals("01/02", TimeUtil.getDateToString("2024-01-02 08:30", "MM/dd"));
    }

    @Test
    public void differencesByUnit() {
        String start = "2024-03-01 10:00:00";
        String end = "2024-03-02 11:30:00";
        // From 10:00 to 11:30 the next day is 25.5 h, which is truncated to 25 hours, 1530 minutes
        // and 1 day. In milliseconds it is 1530 × 60000 = 91,800,000.
        assertEquals(25, TimeUtil.calculateDiffTime(start, end, "hour"));
        assertEquals(25, TimeUtil.calculateDiffTime(start, end, null)); // hours by default
        assertEquals(1530, TimeUtil.calculateDiffTime(start, end, "minute"));
        assertEquals(1, TimeUtil.calculateDiffTime(start, end, "day"));
        assertEquals(91800000, TimeUtil.calculateDiffTime(start, end, "millis"));
        // Swapping start and end gives a negative count. The unknown unit "week" gives 0.
        assertEquals(-1530 * 60, TimeUtil.calculateDiffTime(end, start, "second"));
        assertEquals(0, TimeUtil.calculateDiffTime(start, end, "week"));

        // 2024 is a leap year, so 23:00 on 29 Feb plus 2 h crosses into 1 March, and 1 March minus
        // one day lands on 29 Feb.
        assertEquals("2024-03-01 01:00:00", TimeUtil.getTimeWithDiff("2024-02-29 23:00:00", 2, TimeUtil.UNIT_HOUR));
        assertEquals("2024-02-29 00:00:00", TimeUtil.getTimeWithDiff("2024-03-01", -1, TimeUtil.UNIT_DAY));
        // The result is printed to the second, so 5 ms leave the time unchanged. The date-only
        // input is padded to midnight first.
        assertEquals("2024-03-01 00:00:00", TimeUtil.getTimeWithDiff("2024-03-01", 5, TimeUtil.UNIT_MILLIS));
    }

    @Test
    public void currentAndDisplayTimes() {
        String now = TimeUtil.getCurrentTime();
        assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(now.substring(0, 10), TimeUtil.getCurrentTime("yyyy-MM-dd"));

        // A time on another day keeps its date and drops the seconds. A time on today's date shows
        // only HH:mm.
        assertEquals("1999-05-06 07:08", TimeUtil.getDisplayTime("1999-05-06 07:08:09"));
        assertEquals("07:08", TimeUtil.getDisplayTime(now.substring(0, 10) + " 07:08:09"));
    }
}
