/*
 * Formats time gaps and the current date as display strings. The three relative formatters take
 * two epoch-second timestamps and split their difference into whole days, hours within the day and
 * minutes within the hour. Each shows only the largest non-zero unit, and the two date-aware ones
 * switch to absolute dates beyond 10 or 365 days. The remaining methods read the device clock in
 * the default time zone and return today's or yesterday's start in seconds, 12- or 24-hour clock
 * text, and the year, day and month.
 */
package com.dorrezo.reader.utils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String formatRelativeDate(long previousSecond, long currentSecond) {
        // Example: a gap of 93,780 s gives day 1, hour 2 and min 3, so the text is 1天前.
        long dateDiff = currentSecond - previousSecond;
        long day = dateDiff / (86400);
        long hour = (dateDiff % 86400) / 3600;
        long min = (dateDiff % 3600) / 60;
        String result = "";

        // Gaps of 366 days or more show year, month and day; 11 to 365 days show month, day and
        // time.
        if (day > 365) {
            Date date = new Date(previousSecond * 1000);
            SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd");
            result = format.format(date);
        } else if (day > 10) {
            Date date = new Date(previousSecond * 1000);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            result = format.format(date);
        } else {
            // A negative gap, where previousSecond is the later one, gives negative counts that
            // fail every test here, so it reads 刚刚.
            if (day > 0) {
                result = String.valueOf(day) + "天前";
            } else {
                if (hour > 0) {
                    result = String.valueOf(hour) + "小时前";
                } else {
                    if (min > 0) {
                        result = String.valueOf(min) + "分钟前";
                    } else {
                        result = "刚刚";
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same thresholds and wording as formatRelativeDate, but absolute dates leave out the time:
     * yyyy-MM-dd beyond 365 days and MM-dd beyond 10.
     */
    public static String formatRelativeDateShort(long previousSecond, long currentSecond) {
        long dateDiff = currentSecond - previousSecond;
        long day = dateDiff / (86400);
        long hour = (dateDiff % 86400) / 3600;
        long min = (dateDiff % 3600) / 60;
        String result = "";

        if (day > 365) {
            Date date = new Date(previousSecond * 1000);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            result = format.format(date);
        } else if (day > 10) {
            Date date = new Date(previousSecond * 1000);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            result = format.format(date);
        } else {
            if (day > 0) {
                result = String.valueOf(day) + "天前";
            } else {
                if (hour > 0) {
                    result = String.valueOf(hour) + "小时前";
                } else {
                    if (min > 0) {
                        result = String.valueOf(min) + "分钟前";
                    } else {
                        result = "刚刚";
                    }
                }
            }
        }

        return result;
    }

    public static long getTodayStartSeconds() {

        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, which gives local
            // midnight. If parsing fails, the current instant is kept.
            currentDate = formatter.parse(formatter.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate.getTime() / 1000;

    }

    public static String getCurrentTimeText() {
        Date currentDate = new Date();
        // hh is a 12-hour clock with no AM/PM marker, so 14:05 reads 02:05. The reader's 24-hour
        // setting switches it to HH.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
        boolean is24 = ChapterCache.getInstance().is24HourClock(App.getInstance());
        if (is24) {
            formatter = new SimpleDateFormat("HH:mm");
        }
        return formatter.format(currentDate);
    }

    public static long currentTimeSeconds(){
        return System.currentTimeMillis() / 1000;
    }

    public static String getDayOfMonth() {
        Date currentDate = new Date();
        // Two digits with a leading zero, for example 05.
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        return formatter.format(currentDate);
    }

    public static String getChineseMonth() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        String monthStr = formatter.format(currentDate);
        String month = monthStr;
        // Maps 01 to 12 onto Chinese numerals, so 03 yields 三月.
        switch (monthStr) {
            case "01":
                month = "一";
                break;
            case "02":
                month = "二";
                break;
            case "03":
                month = "三";
                break;
            case "04":
                month = "四";
                break;
            case "05":
                month = "五";
                break;
            case "06":
                month = "六";
                break;
            case "07":
                month = "七";
                break;
            case "08":
                month = "八";
                break;
            case "09":
                month = "九";
                break;
            case "10":
                month = "十";
                break;
            case "11":
                month = "十一";
                break;
            case "12":
                month = "十二";
                break;
        }
        return month + "月";
    }

    /**
     * Like formatRelativeDate but never switches to an absolute date, so a 400-day gap still reads
     * 400天前.
     */
    public static String formatRelativeTimeShort(long previousSecond, long currentSecond) {
        long dateDiff = currentSecond - previousSecond;
        long day = dateDiff / (86400);
        long hour = (dateDiff % 86400) / 3600;
        long min = (dateDiff % 3600) / 60;
        String result = "";

        if (day > 0) {
            result = String.valueOf(day) + "天前";
        } else {
            if (hour > 0) {
                result = String.valueOf(hour) + "小时前";
            } else {
                if (min > 0) {
                    result = String.valueOf(min) + "分钟前";
                } else {
                    result = "刚刚";
                }
            }
        }

        return result;
    }

    public static String getYear() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        return formatter.format(currentDate);
    }

    public static long getYesterdayStartSeconds() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            currentDate = formatter.parse(formatter.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Subtracts a fixed 86,400 s from today's local midnight.
        return currentDate.getTime() / 1000 - 60 * 60 * 24;
    }
}
