package com.mivorix.changehome.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the phone's time zone, in patterns such as "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

    public static long getCurTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getDateToString(long millis, String pattern) {
        return getDateToString(new Date(millis), pattern);
    }

    public static String getDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * @return the time in milliseconds, or 0 when text does not match pattern
     */
    public static long getStringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
