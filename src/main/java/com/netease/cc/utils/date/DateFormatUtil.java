/*
 * Builds SimpleDateFormat instances fixed to the GMT+08 zone and the China locale, and makes a
 * fresh one for every parse or format call, so no formatter is shared between callers.
 */
package com.netease.cc.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 东八区(GMT+08)时间格式化
 */
public final class DateFormatUtil {

    public static SimpleDateFormat createFormat(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return formatter;
    }

    /** 解析失败时返回null */
    public static Date parseDate(String dateStr, String format) {
        SimpleDateFormat formatter = createFormat(format);
        Date date = null;
        try {
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them over; any parse failure leaves date null.
            formatter.setLenient(false);
            date = formatter.parse(dateStr);
        } catch (Exception e) {
        }
        return date;
    }

    public static String formatDate(Date date, String format) {
        return createFormat(format).format(date);
    }

    public static String formatNow(String format) {
        return formatDate(new Date(), format);
    }
}
