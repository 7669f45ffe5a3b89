/*
 * Pins how the formatting helpers render times, read-time day bounds, the reader's clock, parsed
 * numbers and file sizes. Each test runs with the default time zone set to Asia/Shanghai by
 * chinaTime, and restoreTime puts the saved zone back afterwards, so local-time outputs are fixed.
 * The relative-date cases take explicit seconds and so do not depend on the clock. The
 * message-time, day-start and clock cases compare against the current time.
 */
package com.dorrezo.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Numbers, times and sizes as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {
    /**
     * The default zone saved before each test and restored after it.
     */
    private TimeZone zone;

    @Before
    public void chinaTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void relativeDatesOfCommentsAndShelfEntries() {
        // Times are in seconds; the second argument is "now".
        long then = 1700000000L; // 2023-11-15 06:13:20 in Shanghai
        long day = 86400L;
        assertEquals("刚刚", TimeUtils.formatRelativeDate(then, then + 59));
        assertEquals("刚刚", TimeUtils.formatRelativeDate(then, then - 3600)); // a time ahead of now
        // Examples: 150 s is 2.5 minutes and reads 2分钟前, 3725 s is just over an hour and reads
        // 1小时前, and 90061 s (1 day 1 h 1 min 1 s) reads 1天前.
        assertEquals("2分钟前", TimeUtils.formatRelativeDate(then, then + 150));
        assertEquals("1小时前", TimeUtils.formatRelativeDate(then, then + 3725));
        assertEquals("23小时前", TimeUtils.formatRelativeDate(then, then + day - 1));
        assertEquals("1天前", TimeUtils.formatRelativeDate(then, then + 90061));
        // Day counts run up to 10; at 11 days the date shows as month-day and time, and from 366
        // days on it shows year, month and day separated by spaces.
        assertEquals("10天前", TimeUtils.formatRelativeDate(then, then + 11 * day - 1));
        assertEquals("11-15 06:13", TimeUtils.formatRelativeDate(then, then + 11 * day));
        assertEquals("11-15 06:13", TimeUtils.formatRelativeDate(then, then + 366 * day - 1));
        assertEquals("2023 11 15", TimeUtils.formatRelativeDate(then, then + 366 * day));

        // 3 h 59 min still reads 3小时前; the short form drops the time of day and uses dashes.
        assertEquals("3小时前", TimeUtils.formatRelativeDateShort(then, then + 3 * 3600 + 59 * 60));
        assertEquals("11-15", TimeUtils.formatRelativeDateShort(then, then + 11 * day));
        assertEquals("2023-11-15", TimeUtils.formatRelativeDateShort(then, then + 366 * day));

        // This variant never switches to a date: 400 days still reads 400天前.
        assertEquals("400天前", TimeUtils.formatRelativeTimeShort(then, then + 400 * day));
        assertEquals("5分钟前", TimeUtils.formatRelativeTimeShort(then, then + 300));
        assertEquals("刚刚", TimeUtils.formatRelativeTimeShort(then, then + 59));
    }

    @Test
    public void messageTimesCountFromNow() {
        long now = System.currentTimeMillis();
        // A time under a minute ago, a future time and null all read 刚刚.
        assertEquals("刚刚", TimeFormatUtils.formatRelativeTime(new Date(now - 30_000)));
        assertEquals("刚刚", TimeFormatUtils.formatRelativeTime(new Date(now + 3_600_000)));
        assertEquals("刚刚", TimeFormatUtils.formatRelativeTime(null));
        // 330 s (5.5 min) reads 5分钟前 and 12,600 s (3.5 h) reads 3小时前; 23.5 h already reads 1天前 and
        // 60 h reads 2天前.
        assertEquals("5分钟前", TimeFormatUtils.formatRelativeTime(new Date(now - 330_000)));
        assertEquals("3小时前", TimeFormatUtils.formatRelativeTime(new Date(now - 12_600_000)));
        assertEquals("1天前", TimeFormatUtils.formatRelativeTime(new Date(now - 84_600_000)));
        assertEquals("2天前", TimeFormatUtils.formatRelativeTime(new Date(now - 216_000_000)));
        Date old = new Date(now - 40L * 86_400_000);
        // Forty days back the full month-day and time with seconds is shown, in the default zone.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(old), TimeFormatUtils.formatRelativeTime(old));

        // audio durations and count-downs, minutes not wrapped at the hour
        assertEquals("00:00", TimeFormatUtils.formatDuration(999));
        // 65,000 ms is 1 min 5 s; 999 ms has no full second and shows 00:00.
        assertEquals("01:05", TimeFormatUtils.formatDuration(65_000));
        // 3,725,000 ms is 3725 s = 62 × 60 + 5.
        assertEquals("62:05", TimeFormatUtils.formatDuration(3_725_000));
    }

    @Test
    public void readTimeIsCountedPerLocalDay() {
        // The day start is local midnight in seconds: it is at most now, less than a day before
        // it, and formats as 00:00:00 in the default zone.
        long today = TimeUtils.getTodayStartSeconds();
        long now = TimeUtils.currentTimeSeconds();
        assertTrue(today <= now && now < today + 86400);
        assertEquals("00:00:00", new SimpleDateFormat("HH:mm:ss").format(new Date(today * 1000)));
        assertEquals(today - 86400, TimeUtils.getYesterdayStartSeconds());
    }

    @Test
    public void theReadersClockFollowsThe12Or24HourSetting() {
        // The reader's clock follows the system 12/24-hour setting, written here through
        // Settings.System.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        assertClock("HH:mm");
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        assertClock("hh:mm");
    }

    /**
     * The clock text is checked against the pattern both before and after the call, so a minute
     * changing during the call cannot fail the test.
     */
    private static void assertClock(String pattern) {
        String before = new SimpleDateFormat(pattern).format(new Date());
        String shown = TimeUtils.getCurrentTimeText();
        String after = new SimpleDateFormat(pattern).format(new Date());
        assertTrue(shown + " as " + pattern, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void numbersFromServerAndDatabase() {
        // toInt accepts a Long, trims spaces, drops the decimal part of "3.9", keeps the sign of
        // "-4" and returns 0 for text, an empty string or null.
        assertEquals(7, NumberUtils.toInt(7L));
        assertEquals(12, NumberUtils.toInt(" 12 "));
        assertEquals(3, NumberUtils.toInt("3.9"));
        assertEquals(-4, NumberUtils.toInt("-4"));
        assertEquals(0, NumberUtils.toInt("abc"));
        assertEquals(0, NumberUtils.toInt(""));
        assertEquals(0, NumberUtils.toInt(null));
    }

    @Test
    public void fileSizesForDownloadsAndCache() {
        // Zero and negative sizes both show 0B.
        assertEquals("0B", FileUtils.formatSize(0));
        assertEquals("0B", FileUtils.formatSize(-5));
        assertEquals("1B", FileUtils.formatSize(1));
        assertEquals("1023B", FileUtils.formatSize(1023));
        assertEquals("1KB", FileUtils.formatSize(1024));
        // 1536 = 1.5 × 1024; 2359296 = 2.25 × 1048576, and whole values lose the decimal part.
        assertEquals("1.5KB", FileUtils.formatSize(1536));
        assertEquals("1MB", FileUtils.formatSize(1024 * 1024));
        assertEquals("2.25MB", FileUtils.formatSize(2359296));
        assertEquals("1GB", FileUtils.formatSize(1L << 30));
        assertEquals("1TB", FileUtils.formatSize(1L << 40));
        // TB is the largest unit, so 2^50 bytes reads 1024TB rather than moving on.
        assertEquals("1024TB", FileUtils.formatSize(1L << 50));
    }
}
