/*
 * A new SimpleDateFormat per call keeps the non-thread-safe formatter unshared; Locale.US keeps
 * the digits ASCII.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * yyyyMMdd
     */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }
}
