/*
 * Static formatters for epoch milliseconds and for counts of seconds.
 */
package com.framework.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateStrFromMillions(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 秒数转成 "HH:mm:ss"
     */
    public static String secondToHHmmss(int second) {
        // For example, 3725 gives 1 hour, 125 / 60 = 2 minutes and 5 seconds, so "01:02:05"; hours
        // are not capped at 24.
        return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }
}
