package com.lormevio.accounting.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date patterns of the database and the server, and day arithmetic. */
public final class DateFormats {

    /** Days of charges and budgets, e.g. "2020-01-05". */
    public static final String DAY_PATTERN = "yyyy-MM-dd";
    /** Write times (cwritedate) of all synced rows. */
    public static final String WRITE_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MILLIS = 86400000L;

    private DateFormats() {
    }

    public static DateFormat dayFormat() {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US);
    }

    public static DateFormat writeDateFormat() {
        return new SimpleDateFormat(WRITE_DATE_PATTERN, Locale.US);
    }

    /** Null when the text doesn't match the pattern. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A day as "yyyy-MM-dd"; null when it isn't one. */
    public static Date parseDate(String text) {
        return parse(text, DAY_PATTERN);
    }

    public static String format(Date date) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(date);
    }

    public static void toStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Whole calendar days from {@code from} to {@code to}: 1 for yesterday to today. */
    public static int daysBetween(Date to, Date from) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        toStartOfDay(calendar);
        return calendar.getTimeInMillis();
    }
}
