/*
 * Formats epoch milliseconds as year-month-day hour:minute in the default time zone, using a new
 * formatter on each call.
 */
package com.online.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /** For example "2026-12-16 19:51". */
    public static String convertTimeMillis2String(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }
}
