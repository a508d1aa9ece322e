/*
 * Formats epoch milliseconds with the given pattern in the default time zone; null gives the epoch
 * instant.
 */
package com.dalralio.yinbiqing.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
    public static String transferLongToDate(String format, Long ms) {
        return new SimpleDateFormat(format).format(new Date(ms == null ? 0 : ms));
    }
}
