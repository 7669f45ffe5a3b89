/*
 * Formats dates as text in three ways: with a pattern, returning an empty string on a null date or
 * a bad pattern; as a Chinese relative-time label such as "3分钟前", which falls back to the pattern
 * formatter after 30 days; and as a minutes:seconds duration.
 */
package com.dorrezo.reader.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils
{
    static long minuteMillis = 60 * 1000;
    static long secondMillis = 1000;

    /**
     * 格式化时间
     */
    public static String formatDate(Date date, String format)
    {
        String formatDate = "";
        if (date != null)
        {
            try
            {
                // An invalid pattern throws here and is caught, so the result stays empty.
                SimpleDateFormat s = new SimpleDateFormat(format, Locale.CHINA);

                formatDate = s.format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return formatDate;
    }

    /**
     * 时间变换
     */
    public static String formatRelativeTime(Date date)
    {
        Date dateTemp = date;
        if (dateTemp == null)
            dateTemp = new Date();
        StringBuffer sb = new StringBuffer();

        // 计算时间差
        long msDiff = System.currentTimeMillis() - dateTemp.getTime();
        // msDiff / 1000 is integer division, so ceil has no effect and this is whole seconds
        // rounded down.
        long secondDiff = (long) Math.ceil(msDiff / 1000);
        // E.g. 90,000 ms: days ceil(0.001) - 1 = 0, hours ceil(0.025) = 1, minutes ceil(1.5) = 2,
        // so the result is "1分钟前".
        long minuteDiff = (long) Math.ceil(msDiff / 60 / 1000.f);
        long hourDiff = (long) Math.ceil(msDiff / 60 / 60 / 1000.f);
        long ceilDayDiff = (long)(Math.ceil(msDiff / 24 / 60 / 60 / 1000.f)) - 1;

        if (ceilDayDiff > 30)
            return sb.append(formatDate(dateTemp, "MM-dd HH:mm:ss")).toString();
        if (ceilDayDiff > 0)
            sb.append(ceilDayDiff + "天");
        else if (hourDiff - 1 > 0)
            if (hourDiff >= 24)
                sb.append("1天");
            else
                sb.append(hourDiff - 1 + "小时");
        else if (minuteDiff - 1 > 0)
            if (minuteDiff == 60)
                sb.append("1小时");
            else
                sb.append(minuteDiff - 1 + "分钟");
        else if (secondDiff - 1 > 0)
            if (secondDiff == 60)
                sb.append("1分钟");
            else
                sb.append("刚刚");
        else
            sb.append("刚刚");
        // Only "刚刚" skips the "前" suffix; a null or future date makes every difference
        // non-positive and lands there.
        if (!sb.toString().equals("刚刚"))
            sb.append("前");
        return sb.toString();
    }

    /**
     * 格式化时长（分:秒）
     *
     * @param millis 毫秒数
     * @return
     */
    public static String formatDuration(long millis)
    {
        // E.g. 125,000 ms gives "02:05"; minutes are not capped, so 6,000,000 ms gives "100:00".
        int minute = (int)(millis / minuteMillis);
        int second = (int)(millis % minuteMillis / secondMillis);
        return (minute < 10 ? "0" : "") + minute + (second < 10 ? ":0" : ":") + second;
    }
}
