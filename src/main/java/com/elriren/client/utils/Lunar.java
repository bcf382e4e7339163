/*
 * Turns a Gregorian date into a Chinese lunar month-and-day string. It counts days from the start
 * of lunar year 2020, then walks INFO's month lengths year by year until the remaining count fits
 * inside a month. Dates before that start, or past the last table year, give "".
 */
package com.elriren.client.utils;

import java.util.Calendar;
import java.util.TimeZone;

/** Chinese lunar calendar for the lunar years 2020-2069. */
public class Lunar {

    // Per lunar year: bits 0-3 = leap month (0 = none); bit 4+i set = the i-th month of the
    // year (leap month included, in order) has 30 days, else 29.
    private static final int[] INFO = {
            0x152e4, 0x5560, 0xab50, 0x15b22, 0x6d20, 0xea56, 0xf250, 0x64a0, 0xc975, 0x4ab0,
            0x55b0, 0xad63, 0xb690, 0x1752b, 0xb520, 0xb250, 0x1a4b6, 0xa4b0, 0x4ab0, 0x55b5,
            0x5ad0, 0xb6a0, 0x1b522, 0xd920, 0x1d257, 0xd250, 0xa550, 0x14ad5, 0x4b60, 0x5b50,
            0xdaa3, 0xec90, 0x1e928, 0xe920, 0xd260, 0xa566, 0xa570, 0x4d60, 0x6d54, 0x7550,
            0x7490, 0xe933, 0x6930, 0x152b7, 0x52b0, 0xa5b0, 0x155a5, 0x56a0, 0xb650, 0x174a4};
    /**
     * Indexed by month number minus one; a leap month reuses the name of the month it repeats.
     */
    private static final String MONTHS = "正二三四五六七八九十冬腊";
    private static final String NUMS = "一二三四五六七八九十";
    /**
     * Gives the prefix for each block of ten days, chosen by (d - 1) / 10.
     */
    private static final String TENS = "初十廿三";

    /** Today's lunar date, e.g. "闰四月初五"; "" outside the table. */
    public static String getLunarDay() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is the form utc.set expects.
        return getLunarDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    static String getLunarDay(int year, int month, int day) {
        // Using UTC and clear() puts both instants at midnight with no daylight-saving shift, so
        // the difference divides exactly into days.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2020, Calendar.JANUARY, 25); // first day of lunar year 2020
        long base = utc.getTimeInMillis();
        utc.set(year, month, day);
        // Example: 27 January 2020 is 2 days after the base, so it falls in the first month and
        // gives dayName(3), "正月初三".
        long days = (utc.getTimeInMillis() - base) / 86400000L;
        if (days < 0) {
            return "";
        }
        for (int info : INFO) {
            int leap = info & 0xF;
            for (int i = 0; i < (leap == 0 ? 12 : 13); i++) {
                int len = (info >> (4 + i) & 1) == 1 ? 30 : 29;
                if (days < len) {
                    // In a year with leap month 4, index 3 is month 4, index 4 is the leap month 4
                    // (marked 闰), and index 5 is month 5.
                    int m = leap != 0 && i >= leap ? i : i + 1;
                    return (leap != 0 && i == leap ? "闰" : "") + MONTHS.charAt(m - 1) + "月" + dayName((int) days + 1);
                }
                days -= len;
            }
        }
        return "";
    }

    private static String dayName(int d) {
        // The general formula would give 十十 for 20 and 廿十 for 30, so these two are named directly.
        if (d == 20) {
            return "二十";
        }
        if (d == 30) {
            return "三十";
        }
        // Example: 21 gives TENS[2] + NUMS[0] = 廿一, and 10 gives 初十.
        return "" + TENS.charAt((d - 1) / 10) + NUMS.charAt((d - 1) % 10);
    }
}
