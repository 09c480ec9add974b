/*
 * Splits a millisecond timestamp into year, 1-based month and day in the device's default time
 * zone, and formats the current date with a pattern.
 */
package com.nortatra.familytree.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：取时间戳的年、月（1-12）、日，按格式取当前日期
 */
public class DateUtils {

    public static int getYear(long millis) {
        return calendarOf(millis).get(Calendar.YEAR);
    }

    public static int getMonth(long millis) {
        // Calendar months start at 0, so January comes back as 0 + 1 = 1.
        return calendarOf(millis).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long millis) {
        return calendarOf(millis).get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    private static Calendar calendarOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
