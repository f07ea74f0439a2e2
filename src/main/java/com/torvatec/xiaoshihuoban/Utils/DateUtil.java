package com.torvatec.xiaoshihuoban.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Formats a time with the pattern. A pattern with a year, month or day ("yyyy-MM-dd") formats
     * a calendar date in the device's zone; any other ("mm:ss", "ss:SS") formats a duration in
     * milliseconds, so it is counted in UTC and no zone offset shifts it.
     */
    public static String getTime(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!pattern.contains("y") && !pattern.contains("M") && !pattern.contains("d")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(new Date(time));
    }
}
