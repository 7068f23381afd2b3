/*
 * Date helpers built on shared static SimpleDateFormat patterns. Some format the current time, and
 * two turn a "yyyy-MM-dd HH:mm:ss" string into another display form. On empty, unparseable or
 * failing input both conversion methods return the input string unchanged.
 */
package com.hw.common.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    public static SimpleDateFormat sFormat2  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    private static final SimpleDateFormat sFormat3 = new SimpleDateFormat("HH:mm:ss");

    private static final SimpleDateFormat sFormat5 = new SimpleDateFormat("yyyy年MM月dd日");

    private static final SimpleDateFormat sFormat6 = new SimpleDateFormat("MM月dd日 HH:mm");

    private static final SimpleDateFormat sFormat7 = new SimpleDateFormat("HH:mm");

    private static final SimpleDateFormat sFormat4 = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * 获取当前格式化后的时间.
     */
    public static String getCurTimeString() {
        return sFormat.format(new Date());
    }

    public static String getDateString() {
        return sFormat5.format(new Date());
    }

    /**
     * 时分秒
     */
    public static String getTimeString() {
        return sFormat3.format(new Date());
    }

    /**
     * Reformats to the "yyyy.MM.dd HH:mm" pattern, dropping the seconds.
     */
    public static String getDateParesNew(String dateStr) {
        try {
            if (TextUtils.isEmpty(dateStr)){
                return dateStr;
            }
            Date parse = sFormat2.parse(dateStr);
            if (parse == null) {
                return dateStr;
            }
            return sFormat4.format(parse);
        }catch (Exception e) {
            e.printStackTrace();
            return dateStr;
        }

    }

    /**
     * Builds a relative label from the gap between now and the parsed time, checking thresholds
     * from largest down. Each test is strict, so a gap of exactly 60000 ms still gives 刚刚, as does
     * a time in the future.
     */
    public static String getDatePares(String dateStr) {
        try {
            if (TextUtils.isEmpty(dateStr)){
                return dateStr;
            }
            Date parse = sFormat2.parse(dateStr);
            if (parse == null) {
                return dateStr;
            }
            long value;

            value = System.currentTimeMillis() - parse.getTime();
            // 31536000000 ms is 365 days; 昨天 covers any gap between 24 and 48 hours rather than
            // the calendar day.
            if (value > 31536000000L) {
                return sFormat5.format(parse);
            } else if (value > 2 * 24 * 3600000L) {
                return sFormat6.format(parse);
            } else if (value > 24 * 3600000L) {
                return "昨天 " + sFormat7.format(parse);
            } else if (value > 3600000L) {
                // Minutes past the whole hours: a 90-minute gap of 5400000 ms gives 1 hour and mod
                // = 1800000 / 60000 = 30, which produces 1小时 30分钟前.
                int mod = (int) (value % 3600000L / 60000L);
                if (mod == 0) {
                    return value / 3600000L + "小时前";
                } else {
                    return value / 3600000L + "小时 " + mod + "分钟前";
                }

            } else if (value > 60000L) {
                return value / 60000L + "分钟前";
            } else {
                return "刚刚";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

}
